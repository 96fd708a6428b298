/*
 * Shows the distribution-agreement page from the "url" extra in a pull-to-refresh WebView and maps
 * its action links to native screens. A JavaScript bridge named "Android" lets the page report
 * through hasJoin whether the seller has joined an agreement. A true answer is stored as 1 under
 * "isDistribution" in default shared preferences and reveals the create-agreement button. Each
 * resume shows or hides that button from the stored flag, and while the flag is 0 every finished
 * load asks the page again through getIsDistribution(). onCreate reads the extras, then runs
 * setViews and setListeners in that order.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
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
import com.raltalia.MayiSeller.Util.UrlUtil;

import java.util.HashMap;

public class DistributionActivity extends Activity {

	WebView webview;
	private RelativeLayout backRl;
	private TextView headtv;
	private WebSettings webSettings;
	PullToRefreshWebView mPullRefreshScrollView;
	private String title;
	private String url;
	private Intent intent;
	String protocolId;
	RelativeLayout commit;
	/**
	 * Default shared preferences; the "isDistribution" int reads 0 until hasJoin(true) writes 1,
	 * and no code here writes it back to 0.
	 */
	SharedPreferences pref;

	private void setListeners() {

		// setViews has already installed a plain chrome client, so this one, set afterwards, is
		// the one in effect.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					// Hands the pull-to-refresh view to RefreshTask once a load, including one
					// started by the pull-down below, reaches 100.
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}
		});

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<WebView> refreshView) {

						webview.reload();

					}
				});

		backRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		// Opens the agreement-creation page; the button is visible only while the stored
		// isDistribution flag is 1.
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DistributionActivity.this,
						NewWebViewActivity.class);
				intent.putExtra("url",
						"https://s.shop.example/distribution/to_create_dtbt_page.htm");
				intent.putExtra("title", "新建分销协议");
				startActivity(intent);
			}
		});

	}

	private void setViews() {
		commit = (RelativeLayout) findViewById(R.id.commit_rl);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		backRl = (RelativeLayout) findViewById(R.id.setshop_back_rl);
		headtv = (TextView) findViewById(R.id.head_tv);
		headtv.setText(title);
		mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
		webview = mPullRefreshScrollView.getRefreshableView();
		new MobclickAgentJSInterface(
				this, webview, new WebChromeClient());
		// Exposes WebAppInterface to page scripts under the name Android, so the page can call
		// Android.hasJoin(...).
		webview.addJavascriptInterface(new WebAppInterface(this),
				"Android");
		webSettings = webview.getSettings();
		// The whole user agent is replaced by MyApplication.appInfoJson; scripts may also open
		// windows without a user gesture.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webview.requestFocusFromTouch();
		webview.requestFocus();

		webview.setWebChromeClient(new WebChromeClient());

		webview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// On touch down the page is scrolled one pixel and straight back, so its position
				// is unchanged; returning false lets the WebView still handle the touch.
				case MotionEvent.ACTION_DOWN:
					int scrollY = webview.getScrollY();
					webview.scrollTo(webview.getScrollX(),
							webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), scrollY);
					break;
				}

				return false;
			}

		});

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppUtil.logInfo("分销列表", "加载完成" + pref.getInt("isDistribution", 0));
				// While the stored flag is still 0, each finished load calls the page's
				// getIsDistribution function; once hasJoin(true) stores 1, the query stops.
				if (pref.getInt("isDistribution", 0) == 0) {
					webview.loadUrl("javascript:getIsDistribution()", null);
				}
			}

			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtil.logInfo("拦截Url", url);
				// Branches are tested in order with contains, so the first matching fragment wins;
				// handled links return true and are not loaded here, and others get the default
				// handling.
				if (url.contains("mobile_action/distribution_detail")) {
					HashMap hashMap = UrlUtil.parseQuery(url);
					// The protocolId query parameter is copied into the detail page URL; the field
					// keeps the last value parsed.
					protocolId = (String) hashMap.get("protocolId");
					Intent intent = new Intent(DistributionActivity.this,
							NewWebViewActivity.class);
					intent.putExtra(
							"url",
							"https://s.shop.example/distribution/my_distribution_detail.htm?protocolId="
									+ protocolId);
					intent.putExtra("title", "分销协议");
					startActivity(intent);
				} else if (url.contains("mobile_action/my_join_protocol")) {
					HashMap hashMap = UrlUtil.parseQuery(url);
					protocolId = (String) hashMap.get("protocolId");
					Intent intent = new Intent(DistributionActivity.this,
							NewWebViewActivity.class);
					intent.putExtra("url",
							"https://s.shop.example/distribution/my_join_protocol.htm?protocolId="
									+ protocolId);
					intent.putExtra("title", "分销协议");
					startActivity(intent);
				} else if (url.contains("mobile_action/distribution_orders")) {
					HashMap hashMap = UrlUtil.parseQuery(url);
					// orderSn from the query string is forwarded to the distribution-orders page.
					String orderSn = (String) hashMap.get("orderSn");
					AppUtil.logInfo("orderSn", orderSn);

					Intent intent = new Intent(DistributionActivity.this,
							NewWebViewActivity.class);
					intent.putExtra(
							"url",
							"https://s.shop.example/order/distribution_orders.htm?orderSn="
									+ orderSn);
					intent.putExtra("title", "分销单");
					startActivity(intent);
				} else if (url.contains("mobile_action/order_detail")) {
					// split takes a regex in which "?" makes the final "l" optional; for
					// .../order_detail?orderSn=123 the tail is "?orderSn=123", splitting that on
					// "=" gives "123", and the page URL becomes .../order/123.htm?.
					String[] strings = url.split("order_detail?");
					String str[] = strings[1].split("=");
					String orderSn = str[1];
					Intent intent = new Intent(DistributionActivity.this,
							OrderDetailsActivity.class);
					intent.putExtra("url", "https://s.shop.example/order/" + orderSn
							+ ".htm?");
					AppUtil.logInfo("url", "https://s.shop.example/order/" + orderSn
							+ ".htm?");
					startActivity(intent);
				} else if (url.contains("user_info")) {
					// The text between the first and any second "id=" is used as the user id:
					// user_info?id=42 gives 42.
					String[] ids = url.split("id=");

					Intent intent = new Intent(DistributionActivity.this,
							NewWebViewActivity.class);
					intent.putExtra("url",
							"https://s.shop.example/user/basic_info.htm?userId="
									+ ids[1]);
					intent.putExtra("title", "用户基本资料");
					startActivity(intent);

				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				return true;
			}
		});

		AppUtil.logInfo("loadUrl", url);

		// Loaded last, after the clients and the bridge are in place, so the first page already
		// goes through them.
		webview.loadUrl(url);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden, and when it opens the window resizes instead of being
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.distribution);
		intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras;
		// setViews then uses both url and title.
		url = intent.getExtras().getString("url");
		title = intent.getExtras().getString("title");
		setViews();
		setListeners();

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
		// Sets the button from the stored flag each time the screen returns; hasJoin also changes
		// it directly while the page is shown.
		if (pref.getInt("isDistribution", 0) == 0) {
			commit.setVisibility(View.GONE);
		} else {
			commit.setVisibility(View.VISIBLE);
		}
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Called from the web page with whether the seller joined a distribution agreement */
		@JavascriptInterface
		public void hasJoin(final boolean flag) {
			AppUtil.logInfo("是否加入分销协议", flag + "");
			// the page calls this on the WebView's own thread; views change on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					if (flag) {
						// Only a true answer is stored; false hides the button for now but leaves
						// a stored 1 in place, so the next onResume shows it again.
						pref.edit().putInt("isDistribution", 1).commit();
						commit.setVisibility(View.VISIBLE);
					} else {
						commit.setVisibility(View.GONE);
					}
				}
			});
		}
	}
}
