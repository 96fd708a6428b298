/*
 * On a transfer page the back button shows the activity's back dialog instead of leaving; on every
 * other page it simply closes the activity.
 */
package com.raltalia.MayiSeller.View;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final NewWebViewActivity activity;

	BackClickListener(NewWebViewActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		if (activity.url.contains("transfer/to_transfer")) {
			// 调拨
			activity.showBackDialog();
		} else {
			activity.finish();
		}
	}
}
