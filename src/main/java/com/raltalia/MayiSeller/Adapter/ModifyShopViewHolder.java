/*
 * Holds one row's color, size, price and stock EditTexts, plus a ModifyshopAdapter reference.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

class ModifyShopViewHolder{
	final ModifyshopAdapter adapter;

	ModifyShopViewHolder(ModifyshopAdapter adapter) {
		this.adapter = adapter;
	}

	EditText colorEdit;
	EditText sizeEdit;
	EditText priceEdit;
	EditText stockEdit;
}
