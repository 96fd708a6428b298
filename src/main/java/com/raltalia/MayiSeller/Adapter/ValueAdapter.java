/*
 * Edits ValueBean rows, each with a name and a description EditText and a remove button, in a
 * ListView sized to show every row. getView records each row's holder in vhs by position, and
 * getAllBody copies the typed text from those holders back into SetValueActivity.list. A delete
 * runs getAllBody, removes the row, then setDateChange clears vhs and setlistView remeasures the
 * list; the getView calls made while measuring refill vhs.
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

import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.View.SetValueActivity;

import java.util.ArrayList;

public class ValueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public ArrayList list;
	/**
	 * Row holders indexed by position; getView fills this list and setDateChange resets it.
	 */
	private ArrayList vhs;
	private RelativeLayout remveIv;
	private ListView listview;

	public ValueAdapter(ArrayList list, Context context, ListView listview) {
		if (list != null) {
			this.list = list;
		} else
			this.list = new ArrayList();
		inflater = LayoutInflater.from(context);
		this.listview = listview;
		vhs = new ArrayList();
	}

	/**
	 * 设置listview指定高度
	 */
	final void setlistView() {
		// Height is the sum of the measured row heights plus dividers between rows: three rows of
		// 100 with a divider of 2 give 300 + 2*2 = 304.
		int totalHeight = 0;
		for (int i = 0; i < getCount(); i++) {
			View listViewItem = getView(i, null, listview);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
		layoutParams.height = totalHeight + (listview.getDividerHeight() * (getCount() - 1));
		// The cast requires the list view's layout params to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
		marginParams.setMargins(0, 10, 0, 10);
		listview.setLayoutParams(layoutParams);
	}

	public ArrayList getAllBody() {
		// Holder i is paired with SetValueActivity.list entry i, so vhs must not hold more entries
		// than that list.
		for (int i = 0; i < vhs.size(); i++) {
			AppUtil.logInfo("listsize",SetValueActivity.list.size()+"");
			ValueViewHolder viewholder = (ValueViewHolder) vhs.get(i);
			ValueBean body = (ValueBean) SetValueActivity.list.get(i);
			body.setAttrName(viewholder.nameEdit.getText().toString());
			body.setValueName(viewholder.descEdit.getText().toString());
			SetValueActivity.list.set(i, body);
		}
		return SetValueActivity.list;
	}

	public int getCount() {
		return list.size();
	}

	public ValueBean getItem(int position) {
		return (ValueBean) list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ValueViewHolder vh = null;
		// A new row is inflated on every call and convertView is never reused, so each holder owns
		// fresh EditTexts.
		convertView = inflater.inflate(R.layout.setvalue_item, null);
		vh = new ValueViewHolder();
		AppUtil.logInfo("ValueBean+"+position, vhs.size()+"");
		vh.nameEdit = (EditText) convertView.findViewById(R.id.setvalue_name_et);
		vh.nameEdit.setText(getItem(position).getAttrName());
		vh.descEdit = (EditText) convertView.findViewById(R.id.setvalue_Description_et);
		vh.descEdit.setText(getItem(position).getValueName());
		// add grows vhs by just one, so positions must arrive in order from 0; set then stores the
		// holder at its index, replacing an older holder for a repeated position.
		if (vhs.size() <= position) {
			vhs.add(vh);
		}
		vhs.set(position, vh);

		remveIv = (RelativeLayout) convertView.findViewById(R.id.setvalue_remove_rl);
		remveIv.setOnClickListener(new ValueDeleteListener(this, position));

		return convertView;
	}

	/**
	 * 刷新当前list
	 * @param list
	 */
	public void setDateChange(ArrayList list) {
		// The given list is stored as is, with no copy made here.
		this.list = list;
		AppUtil.logInfo("更改后长度", list.size()+"");
		// vhs is emptied so that holders from the longer list are not paired with shifted rows.
		vhs = new ArrayList();
		notifyDataSetChanged();
	}
}
