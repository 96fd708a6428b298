/*
 * Click handler for one attribute row's remove area. It saves every row's text, drops the bean at
 * the stored position from ModifyValueActivity.list, rebinds the adapter to that list and then
 * resizes the ListView, so the new height counts one row fewer.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyValueActivity;

class DistributionValueDeleteListener implements View.OnClickListener {
	
	private final int position;
	final DistributionValueAdapter adapter;

	DistributionValueDeleteListener(DistributionValueAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Saves the typed text of all rows first, so the rebuild after the removal keeps other
		// rows' edits.
		adapter.getAllBody();
		AppUtil.logInfo("更改后长度", adapter.list.size()+"");
		ModifyValueActivity.list.remove(position);
		adapter.setDateChange(ModifyValueActivity.list);
		adapter.setlistView();
	}
}
