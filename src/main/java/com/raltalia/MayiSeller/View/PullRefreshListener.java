/*
 * Pull-to-refresh handler that reloads the current page through the static
 * NewWebViewActivity.webview rather than through its own activity reference.
 */
package com.raltalia.MayiSeller.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final NewWebViewActivity activity;

	PullRefreshListener(NewWebViewActivity a) {
		activity = a;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		NewWebViewActivity.webview.reload();
	}
}
