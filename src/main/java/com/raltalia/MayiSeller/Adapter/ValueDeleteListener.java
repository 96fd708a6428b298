/*
 * Delete-button handler for a value row. It saves the typed text with getAllBody before removing
 * the row, so edits in the other rows survive the rebuild, then refreshes and resizes through the
 * adapter.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.SetValueActivity;

class ValueDeleteListener implements View.OnClickListener {
	
	private final int position;
	final ValueAdapter adapter;

	ValueDeleteListener(ValueAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.getAllBody();
		AppUtil.logInfo("更改后长度", adapter.list.size()+"");
		SetValueActivity.list.remove(position);
		adapter.setDateChange(SetValueActivity.list);
		adapter.setlistView();
	}
}
