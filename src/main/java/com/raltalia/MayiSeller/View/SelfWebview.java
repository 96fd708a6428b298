/*
 * Plain web page screen. onCreate reads the "url" extra and setViews loads it with JavaScript
 * enabled, MyApplication.appInfoJson as the user agent and a single-column layout, while onPause
 * and onResume report to MobclickAgent.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;

@SuppressLint("SetJavaScriptEnabled")
public class SelfWebview extends Activity {

	WebView webview;
	private String url;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfwebview);

		// The extras are read without a hasExtra check, so callers must always supply "url", as
		// SearchActivity does.
		url = getIntent().getExtras().getString("url");

		setViews();

	}

	private void setViews() {
		webview = (WebView) findViewById(R.id.selfwebview_wv);
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		webSettings = webview.getSettings();
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setNeedInitialFocus(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and uses the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webview.requestFocus();
		// Each press scrolls the page one pixel down and straight back, so its position is
		// unchanged; returning false keeps the WebView's own touch handling.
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
		webview.setWebChromeClient(new WebChromeClient());
		AppUtil.logInfo("url", url);
		webview.loadUrl(url);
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
