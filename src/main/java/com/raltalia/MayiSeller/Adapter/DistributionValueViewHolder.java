/*
 * Kept in DistributionValueAdapter.vhs by position, so that getAllBody can read each row's typed
 * text later.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

/**
 * Holds the name and description fields of one DistributionValueAdapter row.
 */
class DistributionValueViewHolder{
	final DistributionValueAdapter adapter;

	DistributionValueViewHolder(DistributionValueAdapter adapter) {
		this.adapter = adapter;
	}

	EditText nameEdit;
	EditText descEdit;
}
