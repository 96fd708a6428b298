package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

/**
 * Holds the name and description fields of one ModifyValueAdapter2 row.
 */
class ModifyValue2ViewHolder{
	final ModifyValueAdapter2 adapter;

	ModifyValue2ViewHolder(ModifyValueAdapter2 adapter) {
		this.adapter = adapter;
	}

	EditText nameEdit;
	EditText descEdit;
}
