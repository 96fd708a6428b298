/*
 * Dialog button handler that dismisses its dialog and leaves the activity and its page as they
 * are.
 */
package com.raltalia.MayiSeller.View;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final NewWebViewActivity activity;

	CancelClickListener(NewWebViewActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
