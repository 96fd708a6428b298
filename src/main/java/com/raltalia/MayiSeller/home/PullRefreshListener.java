/*
 * Reloads the home fragment's web view when the user pulls the scroll view down. HomeChromeClient
 * then runs RefreshTask on that view once the reload reaches 100 percent.
 */
package com.raltalia.MayiSeller.home;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final HomeFragment fragment;

    PullRefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        fragment.webView.reload();
    }
}
