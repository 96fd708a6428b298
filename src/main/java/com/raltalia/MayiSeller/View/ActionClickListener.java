/*
 * Handles the page's action button by matching substrings of the activity's url: three pages get a
 * JavaScript function called in the shared static webview, the settings page opens a recharge page
 * in a new NewWebViewActivity, and any other page closes the activity.
 */
package com.raltalia.MayiSeller.View;

import android.content.Intent;
import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final NewWebViewActivity activity;

	ActionClickListener(NewWebViewActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (activity.url.contains("transfer/to_transfer")) {
			// 调拨
			NewWebViewActivity.webview.loadUrl("javascript:confirm()", null);
		} else if (activity.url.contains("to_create_dtbt_page")) {
			NewWebViewActivity.webview.loadUrl("javascript:getSubmitParamIfValid()", null);
		} else if (activity.url.contains("distribution/add_protocol_success.htm")) {
			NewWebViewActivity.webview.loadUrl("javascript:complete()", null);
		} else if (activity.url.contains("/set/my_set.htm")) {
			// The recharge page is stacked on top, so the settings page stays open behind it.
			Intent intent = new Intent(activity,
					NewWebViewActivity.class);
			intent.putExtra("url",
					"https://s.shop.example/set/account_recharge.htm");
			intent.putExtra("title", "充值");

			activity.startActivity(intent);
		} else {
			activity.finish();
		}
	}
}
