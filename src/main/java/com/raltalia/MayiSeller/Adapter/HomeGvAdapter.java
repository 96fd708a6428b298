/*
 * Grid adapter for the home screen. Each HomeIconBean becomes a titled cell, followed by one
 * trailing "add" cell. A dot on cells with id "0" or "2" follows the unShippment or unAnswered
 * flag, which callers change through dataChange to redraw the grid. Every cell is sized from
 * MyApplication's window dimensions and gets a click listener holding this adapter. showDialog
 * builds a confirm/cancel dialog whose button listeners also hold it.
 */
package com.raltalia.MayiSeller.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.HomeIconBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;

import java.util.ArrayList;

public class HomeGvAdapter extends BaseAdapter {
	Activity context;
	/**
	 * Raw list of HomeIconBean; a null argument is swapped for an empty list so getCount and
	 * getView never see null.
	 */
	ArrayList list;
	private LayoutInflater inflater;
	private TextView tv;
	private boolean unShippment;
	private boolean unAnswered;
	private boolean receive;

	public HomeGvAdapter(Activity context, ArrayList list,boolean unShippment, boolean unAnswered,boolean receive) {
		super();
		this.context = context;
		this.unShippment = unShippment;
		this.unAnswered = unAnswered;
		this.receive = receive;
		
		if (list!= null) {
			this.list = list;
		} else {
			this.list = new ArrayList<HomeIconBean>();
		}
		inflater = LayoutInflater.from(context);
	}
	
	public void dataChange(boolean unShippment, boolean unAnswered, boolean receive) {
		this.unShippment = unShippment;
		this.unAnswered = unAnswered;
		this.receive = receive;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the list so the add cell comes last; for example, 5 icons give 6 cells.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated fresh on each call and convertView is ignored, so every cell gets a
		// new listener and layout.
		View view = null;
		// the extra last cell is the "add" button
		if (position == list.size()) {
			view = inflater.inflate(R.layout.home_add_gvitem, null);
			view.setOnClickListener(new HomeSelClickListener(this));
		} else {
			view = inflater.inflate(R.layout.home_gvitem, null);
			tv = (TextView) view.findViewById(R.id.home_gv_tv);
			tv.setText(((HomeIconBean) list.get(position)).getTitle());

			ImageView iv = (ImageView) view.findViewById(R.id.home_gv_tishi_iv);
			// Id "0" follows unShippment and "2" follows unAnswered; any other id always hides the
			// dot.
			if ("0".equals(((HomeIconBean) list.get(position)).getId())) {
				if (unShippment) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			} else if ("2".equals(((HomeIconBean) list.get(position)).getId())) {
				if (unAnswered) {
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
			} else {
				iv.setVisibility(View.GONE);
			}

			// The position is captured so the listener can tell which icon was tapped.
			view.setOnClickListener(new HomeGvItemClickListener(this, position));
		}

		// Three cells fit across with some margin and the height is about 2/9 of the window; for
		// example, 1080 by 1920 gives 342 by 426 after truncation.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				(int) (MyApplication.windowWidth / 3.15),
				(int) (MyApplication.windowHeight / 4.5));
		view.setLayoutParams(lp);
		AppUtil.logInfo("creatPosition", position+"");
		AppUtil.logInfo("GV:"+(int) (MyApplication.windowWidth / 3.15), (int) (MyApplication.windowHeight / 4.5)+"");
		return view;
	}

	/**
	 * Both button listeners receive this adapter, so the dialog's outcome is handled through it.
	 */
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("尚未加入蚂蚁仓库,确认加入?");
		builder.setPositiveButton("确定", new WarehouseDialogListener(this));
		builder.setNegativeButton("取消", new DismissDialogListener(this));
		builder.show();
	}
}
