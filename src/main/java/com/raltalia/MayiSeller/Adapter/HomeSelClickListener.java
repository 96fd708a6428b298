/*
 * Click handler that opens HomeSelActivity from the adapter's context, with no extras, whichever
 * view was clicked.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.View;

import com.raltalia.MayiSeller.View.HomeSelActivity;

class HomeSelClickListener implements View.OnClickListener {
	final HomeGvAdapter adapter;

	HomeSelClickListener(HomeGvAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(adapter.context, HomeSelActivity.class);
		adapter.context.startActivity(it);
	}
}
