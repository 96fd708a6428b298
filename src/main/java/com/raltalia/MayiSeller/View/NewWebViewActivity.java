package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * 网页 (skeleton: written in the web page issue)
 */
public class NewWebViewActivity extends Activity {

	public static WebView webview;
	public static Activity ActivityA;
	String url;
	String from;
	String protocolId;
	PullToRefreshWebView mPullRefreshScrollView;

	void showDialog(String tel) {
	}

	void showBackDialog() {
	}

	void showDistriDialog() {
	}
}
