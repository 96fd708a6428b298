/*
 * Binds the editable spec rows of a product being added: each row is a freshly inflated view whose
 * four fields are filled from an AddShopBean. The row's holder is kept in vhs at the row's
 * position. getAllBody later reads those holders back into AddCommodityActivity.list by index, so
 * the two lists must line up. A row's remove area leads to showQuitDialog, whose confirm and
 * cancel listeners are given this adapter. setDateChange swaps the list and drops the holders, and
 * setlistView resizes the ListView to fit all rows.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.SelfView.DialogBuilder;
import com.raltalia.MayiSeller.View.AddCommodityActivity;

import java.util.ArrayList;

/**
 * @description :添加商品规格适配器 (color, size, price and stock rows of AddCommodityActivity.list)
 **/
public class AddshopAdapter extends BaseAdapter {

	private ArrayList vhs;											//规格集合
	private LayoutInflater inflater;
	private Context context;
	public ArrayList list;
	private ListView listview;

	public AddshopAdapter(ArrayList list, Context context, ListView listview) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.list = list != null ? list : new ArrayList();
		this.listview = listview;
		vhs = new ArrayList();
	}

	/**
	 * @description :ListView高度设置
	 **/
	final void setlistView() {
		// Sums each row's measured height plus one divider between each pair of rows, so the
		// ListView is tall enough to show every row at once. For example, 3 rows of 100 px with a
		// 2 px divider give 300 + 4 = 304 px. Each getView call here also replaces the holder
		// stored for that position.
		int totalHeight = 0;
		for (int i = 0; i < this.getCount(); i++) {
			View listItem = this.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (this.getCount() - 1));
		listview.setLayoutParams(params);
	}

	/**
	 * Copies the typed text of each bound row into AddCommodityActivity.list by index.
	 */
	public ArrayList getAllBody() {
		// Holders and beans are matched by index only. AddCommodityActivity.list needs at least
		// vhs.size() entries, and beans past vhs.size() stay unchanged.
		for (int i = 0; i < vhs.size(); i++) {
			ViewHolder body = (ViewHolder) vhs.get(i);
			AddShopBean addshopbean = (AddShopBean) AddCommodityActivity.list.get(i);
			addshopbean.setColor(body.colorEt.getText().toString());
			addshopbean.setSize(body.sizeEt.getText().toString());
			addshopbean.setReferencePrice(body.saleEt.getText().toString());
			addshopbean.setQty(body.countEt.getText().toString());
		}
		// The result is the activity's static list, which is the same object as this.list only
		// when that list was given to the constructor or to setDateChange.
		return AddCommodityActivity.list;
	}

	public int getCount() {
		return list.size();
	}

	public AddShopBean getItem(int position) {
		return (AddShopBean) list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so the watcher and
		// listener added below never pile up on a reused view.
		convertView = inflater.inflate(R.layout.addshop_item, null);
		ViewHolder holder = new ViewHolder();
		AddShopBean bean = getItem(position);
		holder.colorEt = (EditText) convertView.findViewById(R.id.addshop_color_et);
		holder.colorEt.setText(bean.getColor());
		holder.sizeEt = (EditText) convertView.findViewById(R.id.addshop_size_et);
		holder.sizeEt.setText(bean.getSize());
		holder.saleEt = (EditText) convertView.findViewById(R.id.addshop_sale_et);
		holder.saleEt.setText(bean.getReferencePrice());
		ModifyshopAdapter.setPricePoint(holder.saleEt);
		holder.countEt = (EditText) convertView.findViewById(R.id.addshop_count_et);
		holder.countEt.setText(bean.getQty());
		holder.countEt.addTextChangedListener(new QuantityTextWatcher(holder.countEt));
		// When this position is new, the add grows vhs by one, and set then stores the holder.
		// Positions must be bound in order from 0, or set throws past the end.
		if (vhs.size() <= position) {
			vhs.add(holder);
		}
		vhs.set(position, holder);
		//删除条目
		RelativeLayout remove = (RelativeLayout) convertView.findViewById(R.id.addshop_remove_rl);
		// The listener keeps the position this row was bound at; setDateChange rebinds every row,
		// so positions stay current after a change.
		remove.setOnClickListener(new AddshopDeleteListener(this, position));
		return convertView;
	}

	/**
	 * 删除规格前确认
	 */
	void showQuitDialog(int position) {
		new DialogBuilder(context).setMessage("删除该规格")
				.setPositiveButton("确定", new AddshopConfirmListener(this, position))
				.setNegativeButton("取消", new AddshopCancelListener(this)).create().show();
	}

	/**
	 * @description :数据更新
	 **/
	public void setDateChange(ArrayList list) {
		this.list = list;
		// Old holders are dropped so that getAllBody reads only rows bound after the change.
		vhs = new ArrayList();
		this.notifyDataSetChanged();
	}
}
