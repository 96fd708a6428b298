/*
 * Dialog button handler that places a call to the number it was built with, through an ACTION_CALL
 * intent on a tel: URI, then dismisses the dialog.
 */
package com.raltalia.MayiSeller.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallClickListener implements android.content.DialogInterface.OnClickListener {

	final NewWebViewActivity activity;
	private final String tel;

	CallClickListener(NewWebViewActivity a, String t) {
		activity = a;
		tel = t;
	}

	@Override
	public void onClick(DialogInterface di, int i) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ tel));
		activity.startActivity(intent);
		di.dismiss();
	}
}
