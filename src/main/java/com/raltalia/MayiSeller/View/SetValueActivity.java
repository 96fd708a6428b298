/*
 * Edits the ValueBean rows of AddCommodityActivity.valuelist in a ListView stretched to show every
 * row without scrolling. The add button calls adapter.getAllBody, appends an empty ValueBean,
 * refreshes the adapter and re-measures the list height. onDestroy calls getAllBody again and
 * stores the list back into AddCommodityActivity.valuelist.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Adapter.ValueAdapter;
import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.R;

import java.util.ArrayList;

public class SetValueActivity extends Activity {
	private RelativeLayout backRl;
	ValueAdapter adapter;
	private RelativeLayout commitRl;
	private RelativeLayout addRl;
	private ListView listview;
	/**
	 * Set in setViews to the very list held in AddCommodityActivity.valuelist, so rows added here
	 * change that list too.
	 */
	public static ArrayList list;

	private void setListeners() {
		commitRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAllBody is called before every refresh and in onDestroy, ahead of any change
				// to the rows.
				adapter.getAllBody();
				list.add(new ValueBean());
				adapter.setDateChange(list);
				// A new row changes the content height, so the ListView is resized again.
				setlistView();
			}
		});
		backRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setViews() {
		backRl = (RelativeLayout) findViewById(R.id.setvalue_back_rl);
		commitRl = (RelativeLayout) findViewById(R.id.setvalue_commit_rl);
		addRl = (RelativeLayout) findViewById(R.id.setvalue_add_rl);
		listview = (ListView) findViewById(R.id.setvalue_lv);
		list =  AddCommodityActivity.valuelist;
		adapter = new ValueAdapter(list, this, listview);
		listview.setAdapter(adapter);
		adapter.getAllBody();
		adapter.setDateChange(list);
		setlistView();
	}

	
	/**
	 * 改变高度，显示所有的ListView
	 */
	final void setlistView() {
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listview);
			// Both specs 0 mean UNSPECIFIED, so each row measures at its natural size.
			listItem.measure(0, 0);// 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (adapter.getCount() - 1));
		// setMargins(left, top, right, bottom);
		((MarginLayoutParams) params).setMargins(0, 10, 0, 10);
		listview.setLayoutParams(params);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setvalue);
		setViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.getAllBody();
		// Hands the edited list back for AddCommodityActivity to read.
		AddCommodityActivity.valuelist = list;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
