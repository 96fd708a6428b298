package com.raltalia.MayiSeller.Adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds the image and delete area of one row of ModifyUseProductsAdapter2.
 */
class ModifyUseProductsViewHolder{
	final ModifyUseProductsAdapter2 adapter;

	ModifyUseProductsViewHolder(ModifyUseProductsAdapter2 adapter) {
		this.adapter = adapter;
	}

	ImageView image;
	RelativeLayout deleteLayout;
}
