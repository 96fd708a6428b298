/*
 * Confirm-button handler for a row-removal dialog. It removes the row at the captured position
 * from AddCommodityActivity.list, passes that list back to the adapter, resizes the list view and
 * then closes the dialog.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.DialogInterface;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.AddCommodityActivity;

class AddshopConfirmListener implements DialogInterface.OnClickListener {
	private final int position;
	final AddshopAdapter adapter;

	AddshopConfirmListener(AddshopAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This runs while the row is still in the list, before the removal below.
		adapter.getAllBody();
		AppUtil.logInfo("更改后长度", adapter.list.size()+"");
		AddCommodityActivity.list.remove(position);
		adapter.setDateChange(AddCommodityActivity.list);
		adapter.setlistView();
		dialog.dismiss();
	}
}
