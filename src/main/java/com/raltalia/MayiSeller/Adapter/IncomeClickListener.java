/*
 * Click handler for the drawer: closes the home screen's left drawer if it is open, then opens the
 * web view activity on the income page with its url and title as extras.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.raltalia.MayiSeller.View.NewHome;
import com.raltalia.MayiSeller.View.NewWebViewActivity;

class IncomeClickListener implements View.OnClickListener {
	final MainDrawerAdapter adapter;

	IncomeClickListener(MainDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (NewHome.drawerlayout.isDrawerOpen(Gravity.LEFT)) {
			NewHome.drawerlayout.closeDrawer(Gravity.LEFT);
		}
		Intent intent = new Intent(adapter.context, NewWebViewActivity.class);
		intent.putExtra("url", "https://s.shop.example/set/my_set.htm");
		intent.putExtra("title", "我的收入");
		adapter.context.startActivity(intent);
	}

}
