/*
 * Shows a shipping page in a pull-to-refresh WebView, loaded from the intent's "url" extra with
 * the "title" extra as its heading, and turns certain page links into native actions. onCreate
 * reads both extras, setViews builds and loads the WebView, then setListeners installs the link
 * handling and a progress client that replaces the plain chrome client set earlier. A "/scan" link
 * opens saoyisaoActivity for a result, and onActivityResult passes an all-digit scan back to the
 * page through its updateCarrierNum function. A shipment-confirmed link reloads
 * OrderformActivity's static webview before this screen closes.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import org.json.JSONObject;

public class DelivergoodsActivity extends Activity {

    /**
     * Inner WebView of mPullRefreshScrollView, taken in setViews; link handling, reloads and the
     * scan injection all act on it.
     */
    WebView webview;
    PullToRefreshWebView mPullRefreshScrollView;
    private RelativeLayout backRl;
    private TextView headTv;
    private WebSettings webSettings;
    private String url;
    private String title;


    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumeric(String str) {
        // Walks from the last character to the first and fails on the first non-digit; an empty
        // string returns true because the loop never runs, and Character.isDigit also accepts
        // non-ASCII Unicode digits.
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Must run after setViews, because every view it wires is looked up there.
     */
    private void setListeners() {
        backRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Checks run in order and the first substring match wins; intercepted links return
                // true so the WebView does not load them, and anything else gets the default
                // handling.
                if (url.contains("/scan")) {
                    Intent intent = new Intent(DelivergoodsActivity.this,
                            saoyisaoActivity.class);
                    // onActivityResult does not check request code 0, so any RESULT_OK reply is
                    // treated as a scan.
                    startActivityForResult(intent, 0);
                } else if (url.contains("mobile_action/shipment_ok")) {

                    // OrderformActivity.webview is a static field, so this line needs that
                    // activity to have set it already.
                    OrderformActivity.webview.reload();
                    AppUtil.showToast(DelivergoodsActivity.this, "提交成功");
                    finish();

                } else if (url.contains("go_back")) {
                    finish();
                } else if (url.contains("/login.htm")) {
                    AppUtil.showToast(DelivergoodsActivity.this, "登陆已过期,请重新登陆");
                    // An expired session opens LoginActivity and finishes this screen, so Back
                    // does not return to it.
                    Intent intent = new Intent(DelivergoodsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return true;
            }
        });

        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<WebView> refreshView) {

                        // A pull-down reloads the current page; the progress client below acts
                        // once that load reaches 100.
                        webview.reload();
                    }
                });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    // Hands the pull-to-refresh view to RefreshTask when loading completes; this
                    // client is the one in effect because setListeners runs after setViews.
                    new RefreshTask(mPullRefreshScrollView).execute();
                }

            }
        });
    }

    private void setViews() {
        backRl = (RelativeLayout) findViewById(R.id.useproducts_back_Rl);

        headTv = (TextView) findViewById(R.id.head_tv);
        headTv.setText(title);
        mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
        webview = mPullRefreshScrollView.getRefreshableView();
        new MobclickAgentJSInterface(this, webview, new WebChromeClient());

        webSettings = webview.getSettings();

        // The whole user agent is replaced by MyApplication.appInfoJson, so pages receive that
        // value instead of the WebView default.
        webSettings.setUserAgentString(MyApplication.appInfoJson);
        webSettings.setJavaScriptEnabled(true);
        webview.requestFocus();
        webview.requestFocusFromTouch();

        webview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // On touch down the page is scrolled one pixel and straight back, so its
                    // position is unchanged; returning false lets the WebView still handle the
                    // touch.
                    case MotionEvent.ACTION_DOWN:
                        int scrollY = webview.getScrollY();
                        webview.scrollTo(webview.getScrollX(),
                                webview.getScrollY() + 1);
                        webview.scrollTo(webview.getScrollX(), scrollY);
                        break;
                }
                return false;
            }
        });

        // Replaced afterwards by the progress-watching client in setListeners.
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored, and results other than RESULT_OK are dropped without a message.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // Only all-digit results reach the page: "0012345" becomes
            // updateCarrierNum("0012345"), while text containing letters shows the not-a-barcode
            // toast instead.
            if (isNumeric(scanResult)) {
                // passed as a string, so leading zeros and long numbers stay as scanned
                webview.loadUrl("javascript:updateCarrierNum(" + JSONObject.quote(scanResult) + ")");
            } else {
                AppUtil.showToast(DelivergoodsActivity.this, "不是条形码");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setshop);

        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // setViews then uses both title and url.
        url = getIntent().getExtras().getString("url");
        title = getIntent().getExtras().getString("title");

        setViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HttpUtil.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics agent sees this screen leave and
        // return to the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // no view holds focus: no keyboard to hide
        if (getCurrentFocus() == null) {
            return super.onTouchEvent(event);
        }
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard; the return value reports whether it was hidden.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
    }
    
}
