/*
 * Holds one value row's name and description EditTexts; ValueAdapter keeps these in vhs by
 * position.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.EditText;

class ValueViewHolder{
	EditText nameEdit;
	EditText descEdit;
}
