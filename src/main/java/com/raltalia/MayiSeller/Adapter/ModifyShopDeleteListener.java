/*
 * Delete-button handler for a row on the modify screen. It calls adapter.getAllBody() first, then
 * removes the row at its position from ModifyCommodityActivity.list, passes the list back to the
 * adapter and resizes the list view.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.ModifyCommodityActivity;

class ModifyShopDeleteListener implements View.OnClickListener {
	
	private final int position;
	final ModifyshopAdapter adapter;

	ModifyShopDeleteListener(ModifyshopAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.getAllBody();
		AppUtil.logInfo("更改后长度", adapter.list.size()+"");
		// Rows that already have a productGoodsId are flagged "isDelete" and kept in dellist
		// before removal; rows without one are simply dropped.
		if(((AddShopBean) ModifyCommodityActivity.list.get(position)).getProductGoodsId()!=null){
			((AddShopBean) ModifyCommodityActivity.list.get(position)).setFlag("isDelete");
			ModifyCommodityActivity.dellist.add(ModifyCommodityActivity.list.get(position));
		}
		ModifyCommodityActivity.list.remove(position);
		adapter.setDateChange(ModifyCommodityActivity.list);
		adapter.setlistView();

	}
}
