/*
 * Hosts a web page with a head title and an action button, and carries results from native screens
 * back into that page. onCreate reads url, from and title from the extras, builds the WebView with
 * a JavaScript bridge named Android and the helper listener and client objects, then loads the
 * url. Results reach the page through javascript: urls. A scan arrives through onActivityResult.
 * Picks that other screens leave in MyApplication fields are delivered in onResume and then
 * cleared. The static webview and ActivityA are reassigned on every resume to the instance in
 * front.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.analysis.MobclickAgent;
import cn.sharesdk.analysis.MobclickAgentJSInterface;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.Util.UrlUtil;

import org.json.JSONObject;

/**
 * 网页: shows url with title; UrlOverrideClient handles the page's mobile_action links.
 */
public class NewWebViewActivity extends Activity {

	/**
	 * Because it is static, it is shared by all instances. onCreate and onResume both set it, so
	 * it holds the WebView of whichever instance last ran either method.
	 */
	public static WebView webview;
	/**
	 * Assigned only in onResume.
	 */
	public static Activity ActivityA;
	String url;
	String from;
	/**
	 * Set from the url query when protocolId= appears in the url, otherwise left null. Example:
	 * ...?protocolId=7&x=1 stores "7".
	 */
	String protocolId;
	PullToRefreshWebView mPullRefreshScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newwebview);
		// getExtras returns null when the intent has no extras, and url must be non-null for the
		// contains calls below, so callers must always pass a url.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		from = bundle.getString("from");
		if (url.contains("protocolId=")) {
			protocolId = (String) UrlUtil.parseQuery(url).get("protocolId");
		}
		((TextView) findViewById(R.id.newwebview_title_tv)).setText(bundle.getString("title"));
		// 充值 on the account page, 确定 on the pages whose action runs a page function
		((TextView) findViewById(R.id.newwebview_action_tv))
				.setText(url.contains("/set/my_set.htm") ? "充值" : "确定");
		findViewById(R.id.newwebview_back_rl).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.newwebview_action_tv).setOnClickListener(new ActionClickListener(this));

		mPullRefreshScrollView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullRefreshListener(this));
		webview = mPullRefreshScrollView.getRefreshableView();
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		WebSettings webSettings = webview.getSettings();
		webSettings.setUserAgentString(MyApplication.appInfoJson);
		webSettings.setJavaScriptEnabled(true);
		// The page's script can reach WebAppInterface's exposed methods under the global name
		// Android.
		webview.addJavascriptInterface(new WebAppInterface(this, this), "Android");
		webview.setWebViewClient(new UrlOverrideClient(this));
		webview.setWebChromeClient(new ProgressChromeClient(this));
		webview.loadUrl(url);
	}

	/**
	 * 扫一扫 (request 0) returns a barcode for the page's carrier number field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled scan and any other request code are ignored. On RESULT_OK, saoyisaoActivity
		// always puts the "result" extra.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			String scanResult = result.getExtras().getString("result");
			// Only text that OrderDetailsActivity.isNumeric accepts is sent to updateCarrierNum;
			// anything else is reported with a toast and dropped.
			if (OrderDetailsActivity.isNumeric(scanResult)) {
				// passed as a string, so leading zeros and long numbers stay as scanned
				webview.loadUrl("javascript:updateCarrierNum(" + JSONObject.quote(scanResult) + ")");
			} else {
				AppUtil.showToast(this, "不是条形码");
			}
		}
	}

	/**
	 * Asks before calling tel. What happens on 确定 is left to CallClickListener.
	 */
	void showDialog(String tel) {
		new DialogBuilder(this).setMessage("是否拨打电话")
				.setPositiveButton("确定", new CallClickListener(this, tel))
				.setNegativeButton("取消", new CancelClickListener(this)).create().show();
	}

	void showBackDialog() {
		new DialogBuilder(this).setMessage("是否放弃本次调拨")
				.setPositiveButton("确定", new ExitClickListener(this))
				.setNegativeButton("取消", new CancelClickListener(this)).create().show();
	}

	/**
	 * 邀请朋友分销: picks the person from the user list (UserSearchActivity's invite mode).
	 */
	void showDistriDialog() {
		// Kept in a final local because inside the anonymous listener, this would refer to the
		// listener, not the activity.
		final Context context = this;
		new DialogBuilder(this).setMessage("邀请朋友分销")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, UserSearchActivity.class);
						intent.putExtra("from", "invite");
						startActivity(intent);
					}
				}).setNegativeButton("取消", new CancelClickListener(this)).create().show();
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

	/**
	 * The page in front is the one that scans, the head button and a pick (SearchActivity's
	 * selected_goods, UserSearchActivity's selected_user) reach.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both static fields are reassigned here, so after returning from another instance of this
		// screen they point back at this one.
		ActivityA = this;
		webview = mPullRefreshScrollView.getRefreshableView();
		// Each pick is delivered once: the fields are cleared right after the call, so a later
		// resume does not send it again. JSONObject.quote escapes quotes and line breaks, so both
		// strings arrive whole as string arguments.
		if (MyApplication.selectedGoodsParams != null) {
			webview.loadUrl("javascript:selectedGoods(" + JSONObject.quote(MyApplication.selectedGoodsParams)
					+ "," + JSONObject.quote(MyApplication.selectedGoodsJson) + ")");
			MyApplication.selectedGoodsParams = MyApplication.selectedGoodsJson = null;
		}
		// Goods and user picks are checked separately, so both can reach the page on the same
		// resume.
		if (MyApplication.selectedUserParams != null) {
			webview.loadUrl("javascript:selectedUser(" + JSONObject.quote(MyApplication.selectedUserParams)
					+ "," + JSONObject.quote(MyApplication.selectedUserJson) + ")");
			MyApplication.selectedUserParams = MyApplication.selectedUserJson = null;
		}
	}

	/** The back key does what the head 返回 does (a transfer asks first). */
	@Override
	public void onBackPressed() {
		// onClick receives a null view here, so BackClickListener must not use its argument. super
		// is not called, so the back key never closes the screen by itself.
		new BackClickListener(this).onClick(null);
	}
}
