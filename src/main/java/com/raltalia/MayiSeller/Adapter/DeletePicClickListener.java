/*
 * Removes the picture at the position fixed at construction from the static detail picture list
 * shared with the commodity editing screen, then refreshes the adapter.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;

class DeletePicClickListener implements View.OnClickListener {
	final ModifyUseProductsAdapter adapter;
	private final int position;

	DeletePicClickListener(ModifyUseProductsAdapter modifyUseProductsAdapter,
			int position) {
		this.adapter = modifyUseProductsAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AppUtil.logInfo("删除", position + "");
		// Only a picture with a non-null picId is also added to the static deletion list; a
		// picture without one is simply dropped from the list.
		if (((CommodityPicBean) ModifyCommodityActivity.detailPicList.get(position)).getPicId() != null) {
			ModifyCommodityActivity.deldetailPicList.add(ModifyCommodityActivity.detailPicList
					.get(position));
		}
		ModifyCommodityActivity.detailPicList.remove(position);
		adapter.notifyDataSetChanged();
	}
}
