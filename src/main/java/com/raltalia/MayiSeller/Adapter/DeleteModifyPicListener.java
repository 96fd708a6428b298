/*
 * Delete-button handler for a detail picture on the modify screen. It removes the picture at its
 * position from ModifyCommodityActivity.detailPicList and refreshes the adapter.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;

class DeleteModifyPicListener implements View.OnClickListener {
	
	private final int position;
	final DistributionUseProductsAdapter adapter;

	DeleteModifyPicListener(DistributionUseProductsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AppUtil.logInfo("删除", position+"");
		// Only pictures with a picId are queued in deldetailPicList; pictures with a null id are
		// just dropped from the list.
		if(((CommodityPicBean) ModifyCommodityActivity.detailPicList.get(position)).getPicId()!=null){
			ModifyCommodityActivity.deldetailPicList.add(ModifyCommodityActivity.detailPicList.get(position));
		}
		// position is fixed when the listener is built, so it must still match the list index at
		// click time.
		ModifyCommodityActivity.detailPicList.remove(position);
		adapter.notifyDataSetChanged();
	}
}
