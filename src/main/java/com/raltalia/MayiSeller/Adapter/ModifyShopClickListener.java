/*
 * Click handler for the drawer: closes the home screen's left drawer if it is open, then starts
 * the shop editing activity with the from extra set to main.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.raltalia.MayiSeller.View.ModifyShopActivity;
import com.raltalia.MayiSeller.View.NewHome;

class ModifyShopClickListener implements View.OnClickListener {
	final MainDrawerAdapter adapter;

	ModifyShopClickListener(MainDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (NewHome.drawerlayout.isDrawerOpen(Gravity.LEFT)) {
			NewHome.drawerlayout.closeDrawer(Gravity.LEFT);
		}
		Intent intent = new Intent(adapter.context, ModifyShopActivity.class);
		intent.putExtra("from", "main");
		adapter.context.startActivity(intent);

	}
}
