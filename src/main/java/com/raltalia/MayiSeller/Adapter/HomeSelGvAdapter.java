/*
 * Grid adapter over HomeIconBean items. Each cell shows the icon's title and one of two drawables:
 * home_selitem2 when isSelect is true, home_selitem otherwise. Cells are inflated fresh on every
 * call and never reused. The list is held by reference, so changes to the beans show after
 * notifyDataSetChanged.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.R;

import java.util.ArrayList;

/**
 * 首页图标选择: every icon with its title and a mark for whether it shows on the home grid.
 */
public class HomeSelGvAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HomeIconBean> list;

	public HomeSelGvAdapter(Context context, ArrayList<HomeIconBean> list) {
		inflater = LayoutInflater.from(context);
		// The list must not be null, because getCount reads its size.
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public HomeIconBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.homesel_gvitem, null);
		((TextView) view.findViewById(R.id.homesel_tv)).setText(getItem(position).getTitle());
		((ImageView) view.findViewById(R.id.homesel_iv)).setImageResource(
				getItem(position).isSelect() ? R.drawable.home_selitem2 : R.drawable.home_selitem);
		return view;
	}
}
