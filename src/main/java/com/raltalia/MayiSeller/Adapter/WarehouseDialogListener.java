/*
 * Dialog button handler that opens NewWebViewActivity on the shop warehouse page with a title
 * extra, using the held HomeGvAdapter's context. It does not dismiss the dialog itself.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.raltalia.MayiSeller.View.NewWebViewActivity;

class WarehouseDialogListener implements DialogInterface.OnClickListener {
	final HomeGvAdapter adapter;

	WarehouseDialogListener(HomeGvAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent it = new Intent(adapter.context, NewWebViewActivity.class);
		it.putExtra("url", "https://s.shop.example/set/my_shop_warehouse.htm");
		it.putExtra("title", "小店仓库");
		adapter.context.startActivity(it);
	}

}
