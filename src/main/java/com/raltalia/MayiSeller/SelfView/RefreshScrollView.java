/*
 * An AsyncTask that does no background work. Its only effect is to call onRefreshComplete on the
 * pull-to-refresh view it was built with, on the UI thread, once the empty background step has
 * run. Each constructor sets exactly one of the two fields, and the other stays null.
 */
package com.raltalia.MayiSeller.SelfView;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

public class RefreshScrollView extends AsyncTask<Void, Void, Void>{

	private PullToRefreshScrollView mPullRefreshScrollView;
	private PullToRefreshWebView mPullRefreshWebView;

	public RefreshScrollView(PullToRefreshScrollView refreshView) {
		mPullRefreshScrollView = refreshView;
	}

	public RefreshScrollView(PullToRefreshWebView refreshView) {
		mPullRefreshWebView = refreshView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The scroll view is checked first. The web-view constructor leaves it null, so a task
		// built with a web view falls through to the else branch.
		if (mPullRefreshScrollView != null) {
			mPullRefreshScrollView.onRefreshComplete();
		} else {
			mPullRefreshWebView.onRefreshComplete();
		}
	}

}
