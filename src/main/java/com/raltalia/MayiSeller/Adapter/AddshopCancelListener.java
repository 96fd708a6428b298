/*
 * Dialog button handler that closes the clicked dialog and leaves the adapter, its list and the
 * screen's shared data untouched.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.DialogInterface;

class AddshopCancelListener implements DialogInterface.OnClickListener {
	final AddshopAdapter adapter;

	AddshopCancelListener(AddshopAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
