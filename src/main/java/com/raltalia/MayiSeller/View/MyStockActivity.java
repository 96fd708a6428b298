/*
 * Shows a stock page in a pull-to-refresh WebView and routes certain page links to native screens.
 * onCreate reads the required url and title extras. setViews then binds the views, sets the title,
 * installs the JavaScript bridge and link router, and loads the URL; setListeners afterwards adds
 * the back, pull-to-refresh and progress handlers. When the starting page is the mayi transfer
 * page, a toggle switches the WebView between the mayi and wms pages. The router's to_transfer
 * branch stores type, and the bridge's sendJson reads it to build the transfer URL.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class MyStockActivity extends Activity{

	private WebSettings webSettings;
	private RelativeLayout backRl;
	private RelativeLayout changeRl;
	private String url;
	private String title;

	/**
	 * Static and shared by every instance of this class; a newer instance's setViews replaces it,
	 * and this class's onResume does not restore it.
	 */
	public static WebView webview;
	TextView changeTv;
	int changetype;

	public static TextView headTv;
	String type;
	PullToRefreshWebView mPullRefreshScrollView;

	/**
	 * Relies on setViews having assigned backRl, mPullRefreshScrollView and webview, so onCreate
	 * calls it second.
	 */
	private void setListeners() {
		backRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshBase refreshView) {
						webview.reload();
					}
				});

		// Overrides the plain WebChromeClient installed in setViews; when a load reaches 100
		// percent, a RefreshTask is started on the pull-to-refresh view.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}

		});
	}

	private void setViews() {
		mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
		backRl = (RelativeLayout) findViewById(R.id.addshop_back_rl);
		webview = mPullRefreshScrollView.getRefreshableView();
        new MobclickAgentJSInterface(this, webview, new WebChromeClient());
        // Page scripts reach WebAppInterface as Android, for example Android.sendJson(...).
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		headTv = (TextView) findViewById(R.id.myshop_head_tv);
		// title comes from the launching intent's extras and is read in onCreate before setViews
		// runs; a missing title extra gives null.
		headTv.setText(title);
		AppUtil.logInfo("屏幕高度",dm.heightPixels+"");
		webSettings = webview.getSettings();
		// Replaces the user-agent string with MyApplication.appInfoJson for every request from
		// this WebView.
		this.webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);

		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// scroll by one pixel and back
					int scrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(), webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), scrollY);
					break;
				}
				// Returns false so the WebView still handles the touch itself.
				return false;
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		// 打开新页面的接口
		webview.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtil.logInfo("拦截Url",url);
				if (url.contains("new_page?")) {
					try {
						String decoded = URLDecoder.decode(url, "UTF-8");
						String[] urlParts = decoded.split("url=");
						String[] urlAndTitle = urlParts[1].split("&title=");
						Intent intent = new Intent(MyStockActivity.this, NewWebViewActivity.class);
						intent.putExtra("url", "https://s.warehouse.example" + urlAndTitle[0]);
						intent.putExtra("title", urlAndTitle[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url", urlAndTitle[0]);
						AppUtil.logInfo("拦截Url", "https://s.warehouse.example" + urlAndTitle[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}else if(url.contains("to_in_out")){//查看明细
					try {
						String decoded = URLDecoder.decode(url, "UTF-8");
						String[] idParts = decoded.split("productGoodsId=");
						Intent intent = new Intent(MyStockActivity.this, NewWebViewActivity.class);
						intent.putExtra("url", "https://s.warehouse.example/transfer/to_in_out_" + idParts[1] + ".htm");
						intent.putExtra("title", "出入库明细");
						startActivity(intent);
						AppUtil.logInfo("拦截Url", "https://s.warehouse.example/transfer/to_in_out_" + idParts[1] + ".htm");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if(url.contains("to_transfer")){// 批量转移
					// The separator is a regex in which ? makes the last r optional. For
					// to_transfer?type=2&x=1 the remainder is ?type=2&x=1, and type keeps the
					// leading ?, ready to follow to_transfer.htm in sendJson. The page's getJson
					// is then run, and the transfer screen opens from sendJson.
					String[] urlParts = url.split("to_transfer?");
					String[] params = urlParts[1].split("&");
					if (params[0].contains("type")) {
						type = params[0];
					}
					webview.loadUrl("javascript:getJson()");
				}else if (url.contains("/login.htm")) {
					AppUtil.showToast(MyStockActivity.this, "登陆已过期,请重新登陆");
					Intent intent = new Intent(MyStockActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}else if(url.contains("mobile_action/view_mayi_location")){// 查看货位
					// The location view is MyMayiStockActivity opened on the mayi page.
					Intent intent = new Intent(MyStockActivity.this,MyMayiStockActivity.class);
					intent.putExtra("url", "https://s.warehouse.example/transfer/my_transfer_mayi.htm");
					startActivity(intent);
				}else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Handled links return true so the WebView stays on its current page.
				return true;
			}
		});

		webview.loadUrl(url);
		// The toggle appears only when the screen started on the mayi page. changetype records
		// which page is showing, 0 for mayi and 1 for wms. Each tap flips it, swaps the label
		// between the two display-mode texts and loads the other page.
		if (url.contains("my_transfer_mayi.htm")) {
			changeRl = (RelativeLayout) findViewById(R.id.mystoke_add_rl);
			changeTv = (TextView) findViewById(R.id.mystoke_add_tv);
			changeRl.setVisibility(View.VISIBLE);
			changetype = 0;
			changeRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changetype == 0) {
						changetype = 1;
						changeTv.setText("按商品显示");

						webview.loadUrl("https://s.warehouse.example/transfer/my_transfer_wms.htm");
					} else {
						changetype = 0;
						changeTv.setText("按货位显示");

						webview.loadUrl("https://s.warehouse.example/transfer/my_transfer_mayi.htm");
					}

				}
			});
		}

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystokefragment);
		// Both extras are read before setViews, which needs url and title; getExtras() must not be
		// null.
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}



	@Override
	protected void onPause () {
		super.onPause();
		MobclickAgent.onPause(this);
	}

    @Override
    protected void onResume () {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	/**
	 * An instance is registered as Android on this activity's WebView in setViews.
	 */
	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Runs on a WebView background thread. The page's JSON is URL-encoded and appended after
		 * type: type ?type=2 and json [1] give .../to_transfer.htm?type=2&json=%5B1%5D.
		 * NewWebViewActivity then opens with the order-tracking title, and this screen finishes.
		 */
		@JavascriptInterface
		public void sendJson(String json) {
			AppUtil.logInfo("json", json);
			try {
				json = URLEncoder.encode(json, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (json != null) {
				Intent intent = new Intent(MyStockActivity.this,NewWebViewActivity.class);
				intent.putExtra("url","https://s.warehouse.example/transfer/to_transfer.htm"+ type + "&json=" + json);
				intent.putExtra("title", "订单追踪");
				startActivity(intent);
				finish();
				AppUtil.logInfo("拦截Url", "https://s.warehouse.example/transfer/to_transfer.htm"+ type + "&json=" + json);
			}
		}
	}
}
