/*
 * Watches page load progress and, once it reaches exactly 100, runs a new RefreshTask on the
 * activity's pull-to-refresh scroll view; lower progress values do nothing.
 */
package com.raltalia.MayiSeller.View;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.raltalia.MayiSeller.SelfView.RefreshTask;

class ProgressChromeClient extends WebChromeClient{
	final NewWebViewActivity activity;
	ProgressChromeClient(NewWebViewActivity a){
		activity = a;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100) {
			// 网页加载完成
			RefreshTask rt = new RefreshTask(activity.mPullRefreshScrollView);
			rt.execute();
		}
	}
}
