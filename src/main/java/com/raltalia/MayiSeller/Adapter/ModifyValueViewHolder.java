/*
 * Holds one row's name and description EditTexts, plus a ModifyValueAdapter reference.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

class ModifyValueViewHolder{
	final ModifyValueAdapter adapter;

	ModifyValueViewHolder(ModifyValueAdapter adapter) {
		this.adapter = adapter;
	}

	EditText nameEdit;
	EditText descEdit;
}
