/*
 * Shows a receipt or transfer page in a pull-to-refresh WebView and completes it from the header
 * button. onCreate wires the header, the pull refresh and the WebView, then either calls show with
 * the intent's url or, when there is none, calls saveNew. saveNew's server answer leads back into
 * show. show sets no and isExchange, which complete later reads, so complete does nothing until a
 * url carrying a number in its query has been shown.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.RefreshTask;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;
import com.raltalia.MayiSeller.request.AcceptCompleteRequest;
import com.raltalia.MayiSeller.request.ProductCompleteListener;
import com.raltalia.MayiSeller.request.ProductCompleteRequest;
import com.raltalia.MayiSeller.request.SuccessCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货: shows the receipt page (url …/goods/go_next.htm?acceptNo= or a transfer's ?tn=) and
 * completes it with the header's 完成. Opened without a url (新建收货), it first saves a new receipt
 * and shows the page of the acceptNo the server gives it.
 */
public class NewReceipt extends Activity {

	PullToRefreshWebView mPullRefreshScrollView;
	WebView webview;
	String url;
	/** acceptNo of a receipt, or tn of a transfer (isExchange false) */
	String no;
	/**
	 * Stays true for acceptNo urls and for urls without a query. show sets it false only when the
	 * url carries tn, and complete passes it to completeOrder unchanged.
	 */
	boolean isExchange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newreceipt);
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.newreceipt_title_tv)).setText(title != null ? title : "收货汇总");
		findViewById(R.id.newreceipt_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.newreceipt_complete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete();
			}
		});

		mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
		// A pull reloads the current page. When that reload reports progress 100,
		// onProgressChanged starts a RefreshTask on the pull view.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				webview.reload();
			}
		});
		webview = mPullRefreshScrollView.getRefreshableView();
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		WebSettings webSettings = webview.getSettings();
		// The user agent becomes the MyApplication.appInfoJson string, so the page receives that
		// string in place of the WebView's default agent.
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		// Setting a plain WebViewClient makes links load inside this WebView instead of being
		// handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Every load that reaches 100 starts a new RefreshTask, including the first load
				// and loads that no pull started.
				if (newProgress == 100) {
					new RefreshTask(mPullRefreshScrollView).execute();
				}
			}
		});

		// A url from the caller opens an existing page. Without one, a new receipt is created
		// first and nothing loads until the server answers.
		if (url != null) {
			show(url);
		} else {
			saveNew();
		}
	}

	/** Loads the receipt page and takes its acceptNo (or a transfer's tn) from the url. */
	void show(String pageUrl) {
		// Kept in url so the field always names the page actually shown, including one that
		// saveNew built.
		url = pageUrl;
		// Without a query, no keeps its old value, which is null on the first show, so complete
		// returns at once. Example: ...?tn=T1 gives no "T1" and isExchange false, while
		// ...?acceptNo=A9 gives no "A9" and leaves isExchange true.
		if (url.contains("?")) {
			HashMap query = UrlUtil.parseQuery(url);
			if (query.get("tn") != null) {
				no = (String) query.get("tn");
				isExchange = false;
			} else {
				// If the query has neither key, no becomes null here.
				no = (String) query.get("acceptNo");
			}
		}
		AppUtil.logInfo("收货URL", url);
		webview.loadUrl(url);
	}

	/** 新建收货: saves an empty receipt; the answer is its acceptNo. */
	void saveNew() {
		String json;
		try {
			// The body is the JSON {"acceptNo":""}. If building it throws, nothing is sent and the
			// WebView stays empty.
			json = new JSONObject().put("acceptNo", "").toString();
		} catch (JSONException e) {
			return;
		}
		new AcceptCompleteRequest(this).submitAcceptComplete(json, new SuccessCallback() {
			@Override
			public void isSuccess(boolean success, String acceptNo) {
				// On failure the WebView stays blank and the activity stays open.
				if (success) {
					// The answer's data string is the new acceptNo. Example: A9 loads
					// Receipt_Url?acceptNo=A9, and show then sets no to "A9".
					show(GlobalConsts.Receipt_Url + "?acceptNo=" + acceptNo);
				}
			}
		});
	}

	/**
	 * Sends the completion for no with the session id and isExchange; the third argument is always
	 * null here. Only a true answer toasts and closes the screen, and a false answer leaves it
	 * open.
	 */
	void complete() {
		// Covers a press before show found a number, for example while saveNew is still waiting
		// for its answer.
		if (no == null) {
			return;
		}
		new ProductCompleteRequest(this).completeOrder(MyApplication.sessionId, no, null, isExchange,
				new ProductCompleteListener() {
					@Override
					public void isSuccess(boolean isSuccess) {
						if (isSuccess) {
							AppUtil.showToast(NewReceipt.this, "提交成功");
							finish();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpUtil.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
