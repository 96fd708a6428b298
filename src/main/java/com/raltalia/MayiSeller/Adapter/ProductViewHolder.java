/*
 * Holds the image and layout views of one product row; both stay null until they are assigned.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class ProductViewHolder {
	ImageView image;
	RelativeLayout layout;
	final ModifyUseProductsAdapter adapter;

	ProductViewHolder(ModifyUseProductsAdapter modifyUseProductsAdapter) {
		adapter = modifyUseProductsAdapter;
	}
}
