/*
 * Click handler for the drawer: closes the home screen's left drawer if it is open, then starts
 * the distribution activity with a fixed page url and the title as extras.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.raltalia.MayiSeller.View.DistributionActivity;
import com.raltalia.MayiSeller.View.NewHome;

class DistributionClickListener implements View.OnClickListener {
	final MainDrawerAdapter adapter;

	DistributionClickListener(MainDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// NewHome.drawerlayout is static, so the home screen must have set it before any click.
		if (NewHome.drawerlayout.isDrawerOpen(Gravity.LEFT)) {
			NewHome.drawerlayout.closeDrawer(Gravity.LEFT);
		}
		Intent intent = new Intent(adapter.context, DistributionActivity.class);
		intent.putExtra("url", "https://s.shop.example/distribution/distribution_protocol.htm");
		intent.putExtra("title", "我的分销");
		adapter.context.startActivity(intent);
	}
}
