/*
 * Shows two check boxes that mirror the static flags AddCommodityActivity.is24day and isSevenDay.
 * Each change is written straight back to its flag, so there is no separate save step, and the
 * back row only finishes the screen.
 */
package com.raltalia.MayiSeller.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltalia.MayiSeller.R;

/**
 * 高级设置: two switches that set AddCommodityActivity.is24day and isSevenDay. The goods JSON does
 * not carry them.
 */
public class AdvanceSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesetting);
		CheckBox day24 = (CheckBox) findViewById(R.id.advancesetting_24day_cb);
		CheckBox sevenDay = (CheckBox) findViewById(R.id.advancesetting_sevenday_cb);
		// The starting states come from the static flags, so within one process the boxes show
		// whatever was set last.
		day24.setChecked(AddCommodityActivity.is24day);
		sevenDay.setChecked(AddCommodityActivity.isSevenDay);
		day24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// Written on every toggle, so leaving by the back row or the system back button
				// keeps the change either way.
				AddCommodityActivity.is24day = checked;
			}
		});
		sevenDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				AddCommodityActivity.isSevenDay = checked;
			}
		});
		findViewById(R.id.advancesetting_back_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
