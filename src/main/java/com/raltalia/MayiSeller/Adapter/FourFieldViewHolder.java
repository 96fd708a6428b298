/*
 * Holds the name, description, price and stock EditTexts of one row.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

class FourFieldViewHolder{
	EditText nameEdit;
	EditText descEdit;
	EditText priceEdit;
	EditText stockEdit;
}
