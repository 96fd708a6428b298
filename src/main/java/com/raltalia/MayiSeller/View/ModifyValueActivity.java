/*
 * Edits the product attributes held in the static list, which ModifyCommodityActivity fills and
 * later sends. It reads ModifyCommodityActivity.shopbean to choose between the editable adapter
 * and the locked distribution adapter, so it must be opened from that screen after the product has
 * loaded. Text typed into the rows is copied back into the list when a row is added and in
 * onDestroy, and both the back and commit rows simply finish.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.sharesdk.analysis.MobclickAgent;

import com.raltalia.MayiSeller.Adapter.ModifyValueAdapter;
import com.raltalia.MayiSeller.Adapter.DistributionValueAdapter;
import com.raltalia.MayiSeller.Bean.ValueBean;
import com.raltalia.MayiSeller.R;

import java.util.ArrayList;

/**
 * 修改商品属性: edits ModifyValueActivity.list, which ModifyCommodityActivity fills from the loaded
 * product and sends on commit. Distribution goods get DistributionValueAdapter (rows locked).
 */
public class ModifyValueActivity extends Activity {

	public static ArrayList list;
	private ListView listview;
	private ModifyValueAdapter adapter;
	private DistributionValueAdapter adapter2;

	private boolean locked() {
		// Distribution goods (isDistribution 1) get the locked adapter and no add row.
		return ModifyCommodityActivity.shopbean.getIsDistribution() == 1;
	}

	/** 保存输入的属性 */
	private void getAllBody() {
		// Calls whichever adapter setViews created, using the same locked() test.
		if (locked()) {
			adapter2.getAllBody();
		} else {
			adapter.getAllBody();
		}
	}

	private void setViews() {
		listview = (ListView) findViewById(R.id.setvalue_lv);
		if (locked()) {
			adapter2 = new DistributionValueAdapter(list, this, listview);
			listview.setAdapter(adapter2);
			// Distribution goods keep their attributes: no rows are added.
			findViewById(R.id.setvalue_add_rl).setVisibility(View.GONE);
		} else {
			adapter = new ModifyValueAdapter(list, this, listview);
			listview.setAdapter(adapter);
		}
		setlistView();
	}

	private void setListeners() {
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.setvalue_back_rl).setOnClickListener(close);
		findViewById(R.id.setvalue_commit_rl).setOnClickListener(close);
		// Reachable only for editable goods, since the add row is hidden when locked; typed text
		// is saved first so rebuilding the rows does not lose it.
		findViewById(R.id.setvalue_add_rl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.getAllBody();
				list.add(new ValueBean());
				adapter.setDateChange(list);
				setlistView();
			}
		});
	}

	/**
	 * 改变高度，显示所有的ListView
	 */
	final void setlistView() {
		// Same height sum as ModifyCommodityActivity.setlistView, applied to whichever adapter is
		// active.
		BaseAdapter a = locked() ? adapter2 : adapter;
		int totalHeight = 0;
		for (int i = 0; i < a.getCount(); i++) {
			View listItem = a.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + (listview.getDividerHeight() * (a.getCount() - 1));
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
		// Saving here means attribute edits reach the shared list however the screen is left.
		getAllBody();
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
