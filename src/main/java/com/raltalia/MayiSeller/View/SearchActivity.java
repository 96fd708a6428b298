/*
 * Search screen built on a WebView. onCreate assembles the page address from the "url" extra and
 * the optional "params" extra. Text typed in the field, or a numeric barcode returned by
 * saoyisaoActivity, is appended to that address as searchVal and loaded. A WebViewClient
 * intercepts marked links to open NewWebViewActivity or NewReceipt, go to login, close the screen,
 * or hand selected goods back through MyApplication fields. Pull-to-refresh reloads the page, and
 * the chrome client's full-progress callback runs RefreshTask and re-arms the single-submit guard
 * count.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class SearchActivity extends Activity {

	WebView webview;
	private RelativeLayout backRl;
	private RelativeLayout saoyisaoRl;
	EditText et;
	/**
	 * Set to 1 when a search is sent and back to 0 only when a page load reaches 100 percent, so
	 * editor actions in between are ignored.
	 */
	int count = 0; // 防止搜索时提交两次
	private WebSettings webSettings;
	String url;
	String searchUrl;
	private String params;
	private String acceptNo = "";
	private boolean canrefrash = false;


	PullToRefreshScrollView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		if (getIntent().hasExtra("url")) {
			url = getIntent().getExtras().getString("url");
		}

		if (getIntent().hasExtra("params")) {
			params = getIntent().getExtras().getString("params");
			// The query string begun here is what later "&searchVal=" additions extend.
			url += "?params=" + params;
		}
		AppUtil.logInfo("搜索页面URL", url);

		setViews();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();

	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.setshop_back_rl);
		saoyisaoRl = (RelativeLayout) findViewById(R.id.search_saomiao_rl);
		et = (EditText) findViewById(R.id.search_et);
		webview = (WebView) findViewById(R.id.search_wv);
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		webSettings = webview.getSettings();
		// Pages loaded here see MyApplication.appInfoJson as the user agent string.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);

		webview.requestFocus();
		webview.requestFocusFromTouch();
		// On each press the page is scrolled one pixel down and straight back, which leaves its
		// position unchanged; returning false still lets the WebView handle the touch.
		webview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int scrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(), webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), scrollY);
					break;
				}
				return false;
			}
		});
		// This client is replaced later in this method by the one that watches progress, because
		// only the last client set stays active.
		webview.setWebChromeClient(new WebChromeClient());
		webview.loadUrl(url);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtil.logInfo("拦截URL", url);
				// Markers are tested in this order and the first match wins; a link that matches
				// none falls through to the default handling.
				if (url.contains("new_page?")) {
					try {
						String decoded = URLDecoder.decode(url, "UTF-8");
						// The whole link is decoded first and then cut at the markers; for
						// example, "new_page?url=/a.htm&title=T" gives split[0] "/a.htm" and
						// split[1] "T".
						String[] split = decoded.split("url=")[1].split("&title=");
						Intent intent = new Intent(SearchActivity.this, NewWebViewActivity.class);
						intent.putExtra("url", "https://s.seller.example" + split[0]);
						intent.putExtra("title", split[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url", split[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.contains("go_back")) {
					finish();
					return true;
				} else if (url.contains("/mobile_action/check_goods")) {
					try {
						HashMap<String, String> parseQuery = UrlUtil.parseQuery(url);
						// The path value is decoded once more before it is joined to the host.
						String decode = URLDecoder.decode(parseQuery.get("path"), "UTF-8");
						
						AppUtil.logInfo("decoderPath", decode);
						
						Intent intent = new Intent(SearchActivity.this, NewReceipt.class);
						intent.putExtra("url", "https://s.seller.example" + decode);
						AppUtil.logInfo("跳转URL", "https://s.seller.example" + decode);
						
						// A type of "0" gives the receipt-summary title; any other value,
						// including a missing one, gives the transfer-summary title.
						if ("0".equals(parseQuery.get("type"))) {
							intent.putExtra("title", "收货汇总");
						} else {
							intent.putExtra("title", "调拨汇总");
						}
						startActivity(intent);
						// This screen closes after the hand-off, so going back from NewReceipt
						// skips the search page.
						finish();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.contains("/login.htm")) {
					AppUtil.showToast(SearchActivity.this, "登陆已过期,请重新登陆");

					Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					return true;
				} else if (url.contains("/selected_goods?")) {
					HashMap<String, String> parseQuery = UrlUtil.parseQuery(url);
					// The selection goes back through static MyApplication fields, not a result
					// intent; finish() then returns to the screen that opened this one.
					MyApplication.selectedGoodsParams = parseQuery.get("params");
					MyApplication.selectedGoodsJson = parseQuery.get("goodsJson");
					
					finish();

					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
		});

		/*
		 * 下拉刷新
		 */
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				webview.reload();
			}
		});
		// Fires on every completed load, including the first page and each search, not only on
		// pull-triggered reloads. Resetting count there re-enables the search field.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
					count = 0;
				}
			}
		});
	}

	private void setListeners() {

		backRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Runs for each editor action the field reports, and any that arrive while count
				// is 1 are skipped.
				if (count == 0) {
					count = 1;
					String searchStr = et.getText().toString();
					try {
						// Encoded twice, so "a b" becomes "a+b" after the first pass and "a%2Bb"
						// after the second.
						searchStr = URLEncoder.encode(searchStr, "UTF-8");
						searchStr = URLEncoder.encode(searchStr, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Joined with "&", so it relies on url already holding a query string, as it
					// does after the ?params= step in onCreate.
					searchUrl = url + "&searchVal=" + searchStr;

					AppUtil.logInfo("搜索URL", searchUrl);
					webview.loadUrl(searchUrl);
				}

				// Returning false lets the field's default action handling run as well.
				return false;
			}
		});

		saoyisaoRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SearchActivity.this, saoyisaoActivity.class);
				// Request code 0 is never checked; onActivityResult branches on resultCode alone.
				startActivityForResult(intent, 0);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only resultCode is examined. A cancelled scan goes to default, and its intent is never
		// read.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = intent.getExtras();
			String barId = bundle.getString("result");
			// A numeric result is put in the field and searched at once; it is encoded only once
			// here, and count is neither checked nor set.
			if (isNumeric(barId)) {
				et.setText(barId);
				String searchStr = et.getText().toString();
				try {
					searchStr = URLEncoder.encode(searchStr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				searchUrl = url + "&searchVal=" + searchStr;

				AppUtil.logInfo("搜索URL", searchUrl);
				webview.loadUrl(searchUrl);
			} else {
				AppUtil.showToast(SearchActivity.this, "不是条形码");
				// Every non-numeric result gets the toast, and only those with an http or https
				// scheme are also opened in SelfWebview.
				if (isWebUrl(barId)) {
					Intent pageIntent = new Intent(SearchActivity.this, SelfWebview.class);
					pageIntent.putExtra("url", barId);
					
					startActivity(pageIntent);
				}
				
			}
			break;
		default:
			break;
		}
	}

	private static boolean isWebUrl(String str) {
		String scheme = Uri.parse(str).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Walks backward from the last character and returns false at the first non-digit, or true
	 * once the index drops below 0. "123" is true and "12a" is false at 'a'. An empty string is
	 * true because the first decrement already gives -1. Character.isDigit also accepts Unicode
	 * digits.
	 */
	public static boolean isNumeric(String str) { // 校验是否为数字
		int i = str.length();
		do {
			if (--i < 0)
				return true;

		} while (Character.isDigit(str.charAt(i)));
		return false;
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

}
