/*
 * On a click, it removes the picture by the position saved at bind time and calls
 * notifyDataSetChanged. The row disappears from the screen only when the adapter's list is
 * MyApplication.detailPictures, as it is after setDateChange.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;

/**
 * Deletes a picked product image from MyApplication.detailPictures.
 */
class UseProductsDeleteListener implements View.OnClickListener {
	
	private final int position;
	final UseProductsAdapter adapter;

	UseProductsDeleteListener(UseProductsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AppUtil.logInfo("删除", position+"");
		MyApplication.detailPictures.remove(position);
		adapter.notifyDataSetChanged();
	}
}
