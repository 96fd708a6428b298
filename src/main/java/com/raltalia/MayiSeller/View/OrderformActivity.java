/*
 * Shows the seller's order list as a web page inside a pull-to-refresh scroll view and turns
 * certain links clicked in that page into native screens. onCreate loads the two fade animations,
 * then setViews sets up the WebView and loads the start page, then setListeners wires refresh,
 * scroll and click handling. A pull runs the page's reloadData() script, and RefreshTask is
 * started with the pull view both then and when page loading reaches 100. The scroll listener
 * keeps topisshow in step with a back-to-top button that fades in when scrolling up and out near
 * the top or when scrolling down.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled") public class OrderformActivity extends Activity {

	TextView headTv;
	private RelativeLayout backRl;
	RelativeLayout searchRl;
	/**
	 * Being static, this holds the WebView of the most recently created instance of this activity
	 * and can be reached from other classes.
	 */
	public static WebView webview;
	private WebSettings webSettings;
	ScrollView scrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
	ImageView toTopIv;
	Animation fromAlpha, toAlpha;
	/**
	 * Tracks whether the back-to-top button is shown, so each fade animation runs only when the
	 * state actually changes.
	 */
	boolean topisshow = false;

	@SuppressWarnings("deprecation") @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderformfragment);
		fromAlpha = AnimationUtils.loadAnimation(this, R.anim.alphafrom);
		toAlpha = AnimationUtils.loadAnimation(this, R.anim.alphato);
		// setViews must run first, because the listeners use toTopIv, webview, backRl and
		// searchRl, which it looks up.
		setViews();
		setListeners();
	}

	private void setListeners() {
		// 返回监听
		backRl.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				finish();
			}
		});
		searchRl.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				Intent intent = new Intent(OrderformActivity.this, OrderSearchActivity.class);
				startActivity(intent);
			}
		});

		mPullRefreshScrollView = (PullToRefreshScrollView)OrderformActivity.this.findViewById(R.id.pull_refresh_scrollview);

		// 刷新
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page must define reloadData(); the data is reloaded by the page's own script
				// rather than by reloading the URL.
				webview.loadUrl("javascript:reloadData()");
				new RefreshTask(mPullRefreshScrollView).execute();
			}
		});

		scrollView = mPullRefreshScrollView.getRefreshableView();

		// 监听
		scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

			// t and oldt are the new and previous vertical offsets. For example, with the button
			// hidden, moving from 300 to 280 shows it; moving on from 280 to 290 (past 200 and
			// downward) hides it; moving down at 150 leaves it shown; reaching 0 always hides it.
			@Override public void onScrollChange(View v, int l, int t, int oldl, int oldt) {
				if (t == 0 && topisshow) {
					toTopIv.startAnimation(toAlpha);
					toTopIv.setVisibility(View.GONE);
					toTopIv.setClickable(true);
					topisshow = false;
					AppUtil.logInfo("顶部", t + "");
				} else if (t < oldt && !topisshow) {
					toTopIv.startAnimation(fromAlpha);
					toTopIv.setVisibility(View.VISIBLE);
					toTopIv.setClickable(true);
					topisshow = true;
					AppUtil.logInfo("弹出", (downY - 50) + "，" + t);
				} else if (t > 200 && t > oldt && topisshow) {
					toTopIv.startAnimation(toAlpha);
					toTopIv.setVisibility(View.GONE);
					toTopIv.setClickable(false);
					topisshow = false;
					AppUtil.logInfo("收起", downY + "，" + t);
				}
			}

		});
		mPullRefreshScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// downY records the scroll offset during drags and is only used in log
					// messages.
					downY = scrollView.getScrollY();
					AppUtil.logInfo("按下", downY + "");
					break;

				}
				// Returning false leaves the touch to the pull-to-refresh view, so pulling still
				// works.
				return false;
			}
		});

		// Because setViews runs first, this replaces the plain WebChromeClient set there, so
		// progress callbacks arrive here.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				AppUtil.logInfo("进度", newProgress + "");
				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}

		});

		toTopIv.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	int downY;
	private void setViews() {

		toTopIv = (ImageView)this.findViewById(R.id.myshop_toTop_iv);

		backRl = (RelativeLayout)findViewById(R.id.addshop_back_rl);

		headTv = (TextView)findViewById(R.id.orderform_head_tv);

		searchRl = (RelativeLayout)findViewById(R.id.orderform_search_rl);
		webview = (WebView)this.findViewById(R.id.orderform_wv);
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppUtil.logInfo("屏幕高度", dm.heightPixels + "");

		// init webview
		webSettings = webview.getSettings();
		// The User-Agent string is replaced with MyApplication.appInfoJson, so every page request
		// carries that value in place of the browser's own.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();

		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// scroll down by one pixel and back again
					int scrollY = webview.getScrollY();
					// The offset is restored on the next line, so each touch-down leaves the
					// position unchanged; returning false lets the WebView handle the touch
					// normally.
					webview.scrollTo(webview.getScrollX(), webview.getScrollY() + 1);
					webview.scrollTo(webview.getScrollX(), scrollY);

					break;
				}
				return false;
			}

		});

		webview.setWebChromeClient(new WebChromeClient()
				);

		webview.setWebViewClient(new WebViewClient() {

			// Returns true for the URLs handled here, so the WebView does not navigate to them;
			// any other URL gets the default decision.
			@Override public boolean shouldOverrideUrlLoading(WebView webView, String url) {

				boolean isOverrided = true;
				AppUtil.logInfo("拦截Url", url);
				if (url.contains("mobile_action/order_detail")) {
					// Example: ".../mobile_action/order_detail?id=42" gives the query "?id=42",
					// and the text after the first "=" is "42", which becomes the order page
					// opened in OrderDetailsActivity.
					String query = url.split("order_detail?")[1];
					String orderId = query.split("=")[1];
					Intent intent = new Intent(OrderformActivity.this, OrderDetailsActivity.class);
					intent.putExtra("url", "https://s.seller.example/order/" + orderId + ".htm?");
					AppUtil.logInfo("url", "https://s.seller.example/order/" + orderId + ".htm?");
					startActivity(intent);
				} else if (url.contains("new_page?")) {
					try {
						String decoded = URLDecoder.decode(url,"UTF-8");
						// Example: a decoded URL ending in "new_page?url=/a/b.htm&title=Help"
						// gives target "/a/b.htm&title=Help", split into path "/a/b.htm" and title
						// "Help". If either part is missing, the exception is caught and the URL
						// still counts as handled.
						String target = decoded.split("url=")[1];
						String[] urlAndTitle = target.split("&title=");
						Intent intent = new Intent(OrderformActivity.this, NewWebViewActivity.class);
						intent.putExtra("url", "https://s.seller.example" + urlAndTitle[0]);
						intent.putExtra("title", urlAndTitle[1]);
						startActivity(intent);
						AppUtil.logInfo("拦截Url", urlAndTitle[0]);
						AppUtil.logInfo("拦截Url", "https://s.seller.example" + urlAndTitle[0]);
					} catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}

				} else if(url.contains("mobile_action/navi_title?")){
					try {
						String decoded = URLDecoder.decode(url,"UTF-8");
						// The header title is the decoded text after the first "title=".
						String[] titleParts = decoded.split("title=");
						headTv.setText(titleParts[1]);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				} else if (url.contains("/login.htm")) {
					// Reaching the login page is treated as an expired session: LoginActivity
					// opens and this screen closes.
					AppUtil.showToast(OrderformActivity.this, "登陆已过期,请重新登陆");
					Intent intent = new Intent(OrderformActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					isOverrided = super.shouldOverrideUrlLoading(webView, url);
				}

				return isOverrided;
			}

		});

		Intent intent = getIntent();
		// A caller that sets "from" must also supply "url" and "title"; otherwise the default
		// order page loads and the header keeps its layout text.
		if (intent.hasExtra("from")) {
			Bundle bundle = intent.getExtras();
			String url = bundle.getString("url");
			String title = bundle.getString("title");
			headTv.setText(title);
			webview.loadUrl(url);
		} else {
			webview.loadUrl("https://s.seller.example/order/my_order.htm");
		}
		
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}
	
	@Override 
	 
	protected void onResume() { 
	    super.onResume(); 
	    // The analytics agent is told about each resume here and each pause in onPause, so the two
	    // calls stay paired.
	    MobclickAgent.onResume(this); 
	} 
	 
	@Override 
	protected void onPause() { 
	    super.onPause(); 
	    MobclickAgent.onPause(this); 
	} 

}
