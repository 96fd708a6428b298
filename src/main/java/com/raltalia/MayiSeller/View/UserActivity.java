/*
 * Shows the seller's user list as a web page inside a pull-to-refresh scroll view. setViews
 * configures the static webview, installs a client that intercepts link URLs, and starts loading
 * the list page; setListeners then adds pull-to-refresh, back and search. Pulling reloads the
 * page, and whenever a load reaches 100 percent a RefreshTask is started with the scroll view.
 * Comment, user-info and user-order links open NewWebViewActivity on fixed pages, and a redirect
 * to the login page sends the user to LoginActivity.
 */
package com.raltalia.MayiSeller.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

@SuppressLint("SetJavaScriptEnabled")
public class UserActivity extends Activity {
    private RelativeLayout searchRl,backRl;
    /**
     * Static, so the field belongs to the class rather than one instance and is reassigned by
     * every setViews; other code can reach the current page through UserActivity.webview.
     */
    public static WebView webview;
    private WebSettings webSettings;
    /**
     * Assigned in setListeners rather than setViews.
     */
    PullToRefreshScrollView mPullRefreshScrollView;

    private void setListeners() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Reload repeats the current URL; its completion is detected by the chrome client
                // installed below.
                webview.reload();
            }
        });
        // Replaces the plain chrome client set in setViews, because onCreate calls setListeners
        // after setViews.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Fires for every load that reaches 100, so both the first load and each
                // pull-to-refresh reload start a RefreshTask.
                if (newProgress == 100) {
                    //finished load page url
                    new RefreshTask(mPullRefreshScrollView).execute();
                }
            }
        });
        backRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               finish();
            }
        });
        searchRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, UserSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setViews() {
        searchRl = (RelativeLayout) findViewById(R.id.user_search_rl);
        backRl = (RelativeLayout) findViewById(R.id.addshop_back_rl);
        webview = (WebView) findViewById(R.id.user_wv);
        // Constructed with the webview and its own chrome client; the returned object is not kept.
        new MobclickAgentJSInterface(this, webview, new WebChromeClient());
        // The display height is read only to be logged.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppUtil.logInfo("屏幕高度", dm.heightPixels + "");
        webSettings = webview.getSettings();
        // Replaces the entire user agent with MyApplication.appInfoJson, so the server sees that
        // value instead of the default browser agent.
        webSettings.setUserAgentString(MyApplication.appInfoJson);
        // 设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webview.requestFocus();
        webview.requestFocusFromTouch();
        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // scroll down by one pixel and back to the original position
                        int scrollY = webview.getScrollY();
                        // scrollY is captured before this nudge so the next scrollTo returns to
                        // the exact original offset.
                        webview.scrollTo(webview.getScrollX(), webview.getScrollY() + 1);
                        webview.scrollTo(webview.getScrollX(), scrollY);
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // follows links itself.
                return false;
            }
        });
        webview.setWebChromeClient(new WebChromeClient());
        // 当加载的网页需要重定向的时候就需要shouldOverrideUrlLoading() 这个函数会被调用，
        // 如果不设置则由系统处理点击网页里面的链接，否则由程序处理
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtil.logInfo("拦截", url);
                // The checks run in order and the first match wins; for example, a URL containing
                // both "user_info" and "user_order?" opens the basic-info page.
                if (url.contains("recent_comment")) {
                    Intent intent = new Intent(UserActivity.this, NewWebViewActivity.class);
                    intent.putExtra("url", "https://s.seller.example/comment/my_comment.htm");
                    intent.putExtra("title", "评论");
                    UserActivity.this.startActivity(intent);
                } else if (url.contains("user_info")) {
                    // Splitting on "id=" gives the text after the first occurrence, up to any
                    // later one. For example, a URL ending "user_info?id=42" gives ids[1] = "42",
                    // which is appended as userId.
                    String[] ids = url.split("id=");
                    Intent intent = new Intent(UserActivity.this, NewWebViewActivity.class);
                    intent.putExtra("url", "https://s.seller.example/user/basic_info.htm?userId=" + ids[1]);
                    intent.putExtra("title", "用户基本资料");
                    UserActivity.this.startActivity(intent);
                } else if (url.contains("user_order?")) {
                    String[] ids = url.split("id=");
                    Intent intent = new Intent(UserActivity.this, NewWebViewActivity.class);
                    intent.putExtra("url", "https://s.seller.example/user/user_order.htm?userId=" + ids[1]);
                    intent.putExtra("title", "我的用户");
                    UserActivity.this.startActivity(intent);
                } else if (url.contains("/login.htm")) {
                    AppUtil.showToast(UserActivity.this, "登陆已过期,请重新登陆");
                    Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes the expired page from the back stack, so Back does not
                    // return to it.
                    finish();
                } else {
                    // Unmatched URLs fall through to the default handling, which lets the WebView
                    // load them itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // True tells the WebView not to load the intercepted URL, since a native screen
                // has handled it.
                return true;
            }
        });
        // The page is loaded only after the WebViewClient is installed, so links on the first page
        // are already intercepted.
        webview.loadUrl("https://s.seller.example/user/my_user.htm");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(UserActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(UserActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userfragment);
        setViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same reset on destroy as the settings screen.
        HttpUtil.reset();
    }

}
