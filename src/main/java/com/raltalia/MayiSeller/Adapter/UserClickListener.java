/*
 * Click handler for the drawer: closes the home screen's left drawer if it is open, then starts
 * the user activity from the adapter's context with no extras.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.raltalia.MayiSeller.View.NewHome;
import com.raltalia.MayiSeller.View.UserActivity;

class UserClickListener implements View.OnClickListener {
	final MainDrawerAdapter adapter;

	UserClickListener(MainDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (NewHome.drawerlayout.isDrawerOpen(Gravity.LEFT)) {
			NewHome.drawerlayout.closeDrawer(Gravity.LEFT);
		}
		Intent intent = new Intent(adapter.context, UserActivity.class);
		adapter.context.startActivity(intent);
	}
}
