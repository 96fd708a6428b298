/*
 * Dialog button handler that dismisses the dialog first and then finishes the activity it was
 * built with.
 */
package com.raltalia.MayiSeller.View;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final NewWebViewActivity activity;

	ExitClickListener(NewWebViewActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
