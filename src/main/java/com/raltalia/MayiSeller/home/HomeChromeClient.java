/*
 * Runs a RefreshTask on the home fragment's pull-to-refresh view each time the web view reports
 * that page loading has reached 100 percent.
 */
package com.raltalia.MayiSeller.home;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.raltalia.MayiSeller.SelfView.RefreshTask;

class HomeChromeClient extends WebChromeClient {
    final HomeFragment fragment;

    HomeChromeClient(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress == 100) {
            // refreshView is assigned in HomeFragment.initListeners before this client is
            // installed there, so it is already set when progress arrives.
            new RefreshTask(fragment.refreshView).execute();
        }
    }

}
