/*
 * Row delete-button handler that removes nothing itself: it asks the adapter to show its removal
 * dialog for the row's captured position.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

class AddshopDeleteListener implements View.OnClickListener {
	private final int position;
	final AddshopAdapter adapter;

	AddshopDeleteListener(AddshopAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.showQuitDialog(position);
	}
}
