/*
 * Shows the seller site in a web view inside a pull-to-refresh scroll view. onCreateView inflates
 * the layout, then onActivityCreated runs initWebView before initListeners, because both read
 * rootView and initListeners needs webView already found. Pulling down reloads the page through
 * PullRefreshListener, a finished load runs RefreshTask through HomeChromeClient, and link taps
 * are routed by HomeWebViewClient. webView and refreshView are package-visible so these helper
 * classes can reach them.
 */
package com.raltalia.MayiSeller.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;

/**
 * 首页
 */
public class HomeFragment extends Fragment {
    public WebView webView;
    private WebSettings webSettings;            // 设置WebView属性
    private View rootView = null;
    PullToRefreshScrollView refreshView;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView = (WebView) rootView.findViewById(R.id.home_wv);

        DisplayMetrics dm = new DisplayMetrics();          // 获取屏幕分辨率
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        AppUtil.logInfo("屏幕高度", dm.heightPixels + "");


        webSettings = webView.getSettings();    // 设置WebView属性
        // The whole user agent is replaced by MyApplication.appInfoJson, so pages see that string
        // instead of the WebView's default agent.
        webSettings.setUserAgentString(MyApplication.appInfoJson);
        webSettings.setJavaScriptEnabled(true);   // 设置WebView属性，能够执行Javascript脚本
        webView.requestFocus();
        webView.requestFocusFromTouch();

        webView.setOnTouchListener(new WebViewTouchListener(this));

        // initListeners runs right after in the same call and replaces this plain client with
        // HomeChromeClient, so load progress goes to HomeChromeClient.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://seller.example");
    }

    private void initListeners() {
        webView.setWebViewClient(new HomeWebViewClient(this));
        //下拉刷新
        refreshView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
        refreshView.setOnRefreshListener(new PullRefreshListener(this));

        webView.setWebChromeClient(new HomeChromeClient(this));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView();
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params on the root tag are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.homefragment, null);
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppUtil.logInfo("fragment", "ishint");
    }
}
