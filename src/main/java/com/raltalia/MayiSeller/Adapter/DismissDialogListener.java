/*
 * Dialog button handler that only dismisses the clicked dialog and does not touch the
 * HomeGvAdapter it holds.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final HomeGvAdapter adapter;

	DismissDialogListener(HomeGvAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
