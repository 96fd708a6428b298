/*
 * Shows one order page in a pull-to-refresh WebView and turns certain links the page opens into
 * native actions: other web screens, payment confirmation, code scanning, phone calls, going back
 * or a new login. onCreate reads the page address from the intent, setViews configures the WebView
 * and starts loading it, and setListeners then installs the back button, refresh and WebView
 * clients. The plain WebChromeClient set in setViews is replaced in setListeners by one that runs
 * RefreshTask when progress reaches 100. A scan started from a "/scan" link comes back through
 * onActivityResult, which passes a numeric result to the page's updateCarrierNum function.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;
import com.raltalia.MayiSeller.request.ConfirmPayRequest;
import com.raltalia.MayiSeller.request.PayResultListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailsActivity extends Activity {
	/** 返回 */
	private RelativeLayout backRl;
	private WebSettings webSettings;
	PullToRefreshWebView mPullRefreshScrollView;
	WebView webview;
	private String url;
	private Dialog dialog;
	private String[] items = { "拨打电话" };

	// 判断字符串是否是数字
	public static boolean isNumeric(String str) {
		// Checks characters from the last one back and stops at the first non-digit, e.g. "0123"
		// gives true and "12a" gives false; an empty string gives true because the loop never
		// runs.
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private void setListeners() {
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<WebView> refreshView) {
				// A reload drives progress up again, so the chrome client below runs RefreshTask
				// when the reloaded page reaches 100.
				webview.reload();	
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				AppUtil.logInfo("拦截URL", newUrl);
				// Branches are tested in order with contains, so a URL matching several keys takes
				// the first one; every handled branch returns true so the WebView does not load
				// the link itself.
				if (newUrl.contains("new_page?")) {// 覆写跳转页面方法
					try {
						// The link is decoded first so that the embedded "url=" and "&title="
						// separators appear literally, e.g.
						// "new_page?url=%2Forder%2Fx.htm&title=T" yields the path "/order/x.htm",
						// which is appended to the fixed host, and the title "T"; if either part
						// is missing, the index error is caught and the link is still swallowed.
						String newPageUrl = URLDecoder.decode(newUrl, "UTF-8");
						String[] arr = newPageUrl.split("url=");
						String[] urlAndTitle = arr[1].split("&title=");
						Intent intent = new Intent(OrderDetailsActivity.this,
								NewWebViewActivity.class);
						intent.putExtra("url", "https://s.seller.example" + urlAndTitle[0]);
						intent.putExtra("title", urlAndTitle[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url", urlAndTitle[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					return true;
				}				
				else if(newUrl.contains("mobile_action/carrier_track?"))
				{
					try {						
						newUrl = URLDecoder.decode(newUrl, "UTF-8");						
						String[] urlParts = newUrl.split("url=");						
						// Only http or https targets open a tracking screen; any other scheme is
						// dropped, but the link is still consumed.
						String trackScheme = Uri.parse(urlParts[1]).getScheme();
						if ("http".equalsIgnoreCase(trackScheme)
								|| "https".equalsIgnoreCase(trackScheme)) {
							Intent intent = new Intent(OrderDetailsActivity.this,
									NewWebViewActivity.class);
							intent.putExtra("url", urlParts[1]);
							intent.putExtra("title", "订单追踪");
							startActivity(intent);
						}
						AppUtil.logInfo("拦截Url", urlParts[0]);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				}
				else if(newUrl.contains("mobile_action/distribution_orders?"))
				{
					Map<String,String> map = UrlUtil.parseQuery(newUrl);
					String orderSn = map.get("orderSn");
					AppUtil.logInfo("orderSn", orderSn);
					Intent intent = new Intent(OrderDetailsActivity.this,
							NewWebViewActivity.class);
					intent.putExtra("url", "https://s.seller.example/order/distribution_orders.htm?orderSn="+orderSn);
					intent.putExtra("title", "分销单");
					startActivity(intent);
					return true;
				}
				else if (newUrl.contains("confirm_payment")) {
					// Everything after the first "orderSn=" is passed on as the order number, so
					// any parameters that follow it go along with it.
					String[] arr=newUrl.split("orderSn=");
					ConfirmPayRequest request=new ConfirmPayRequest(OrderDetailsActivity.this);
					request.confirm(arr[1], new PayResultListener() {
						
						@Override
						public void isSuccess(boolean shuchu) {
							if (shuchu) {
								// On success, the order list's static WebView is reloaded, if it
								// exists, before this screen closes, so the list shows the new
								// payment state.
								if (OrderformActivity.webview != null) {
									OrderformActivity.webview.reload();
								}
								finish();
							}
						}
					});
					
					return true;
				} else if (newUrl.contains("/scan")) {// 二维码扫描
					Intent intent = new Intent(OrderDetailsActivity.this,
							saoyisaoActivity.class);
					// Request code 0 is not checked later; onActivityResult acts on the result
					// code only.
					startActivityForResult(intent, 0);
					return true;
				} else if (newUrl.contains("tel:")) {
					// Drops the first four characters, e.g. "tel:10086" gives "10086", which is
					// then shown in a confirmation dialog before dialing.
					String tel = newUrl.substring(4);
					AppUtil.logInfo("tel", tel);
					showDialog(tel);
					return true;
				} else if (newUrl.contains("go_back")) {
					finish();
					return true;
				}
				else if(newUrl.contains("/login.htm"))
				{
					AppUtil.showToast(OrderDetailsActivity.this, "登陆已过期,请重新登陆");
					Intent intent=new Intent(OrderDetailsActivity.this,LoginActivity.class);
					startActivity(intent);
					// Closes this screen so that going back from the login screen does not return
					// to the expired page.
					finish();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, newUrl);
				
			}
			
		});
	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.setshop_back_rl);
		mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
		// The WebView belongs to the pull-to-refresh wrapper; all settings and clients are applied
		// to this inner view.
		webview = mPullRefreshScrollView.getRefreshableView();
		new MobclickAgentJSInterface(
				OrderDetailsActivity.this, webview, new WebChromeClient());
		webSettings = webview.getSettings();
		// The server receives the app's info string from MyApplication in place of the browser's
		// usual user agent.
		webSettings.setUserAgentString(MyApplication.appInfoJson);// 设置Agent
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();// 获得焦点
		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// On touch down, the view is scrolled one pixel and then back to where it was;
					// returning false still lets the WebView handle the touch itself.
					int oldScrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(),
							webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), oldScrollY);
					break;
				}
				return false;
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Only RESULT_OK is handled; a scan that is cancelled or fails leaves the page unchanged.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = result.getExtras();
			String scanResult = bundle.getString("result");
			// 返回的条形码
			if (isNumeric(scanResult)) {
				// passed as a string, so leading zeros and long numbers stay as scanned
				webview.loadUrl("javascript:updateCarrierNum(" + JSONObject.quote(scanResult)
						+ ")");
			} else {
				AppUtil.showToast(OrderDetailsActivity.this, "不是条形码");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry the page address under "url"; it is stored here before
		// setViews loads it.
		url =bundle.getString("url");
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// no view holds focus: no keyboard to hide
		if (getCurrentFocus() == null) {
			return super.onTouchEvent(event);
		}
		// 点击空白位置，隐藏软键盘
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The touch result is whatever hideSoftInputFromWindow reports, not the default handling.
		return mInputMethodManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), 0);
	}

	protected void showDialog(final String tel) {
		dialog = new DialogBuilder(OrderDetailsActivity.this)
				.setMessage("是否拨打电话")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL places the call directly without opening the dialer,
								// which requires the CALL_PHONE permission.
								Intent i = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + tel));
								dialog.dismiss();
								startActivity(i);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
}
