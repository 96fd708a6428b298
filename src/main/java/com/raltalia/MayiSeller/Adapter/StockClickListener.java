/*
 * Click handler for the drawer: closes the home screen's left drawer if it is open, then starts
 * the stock activity with a transfer page url, a title and the from extra set to home.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.raltalia.MayiSeller.View.MyStockActivity;
import com.raltalia.MayiSeller.View.NewHome;

class StockClickListener implements View.OnClickListener {
	final MainDrawerAdapter adapter;

	StockClickListener(MainDrawerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (NewHome.drawerlayout.isDrawerOpen(Gravity.LEFT)) {
			NewHome.drawerlayout.closeDrawer(Gravity.LEFT);
		}
		Intent intent = new Intent(adapter.context, MyStockActivity.class);
		intent.putExtra("url", "https://s.shop.example/transfer/my_transfer_all.htm");
		intent.putExtra("title", "商品库存");
		intent.putExtra("from", "home");
		adapter.context.startActivity(intent);

	}

}
