package com.raltalia.MayiSeller.home;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.k;

class PullRefreshListener implements k {
    final HomeFragment fragment;

    PullRefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        fragment.webView.reload();
    }
}
