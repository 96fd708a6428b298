/*
 * Row holder stored as the row view's tag, so a reused convertView gets its image and delete area
 * back without findViewById.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Holds the image and delete area of one row of DistributionUseProductsAdapter.
 */
class DistributionProductViewHolder{
	final DistributionUseProductsAdapter adapter;

	DistributionProductViewHolder(DistributionUseProductsAdapter adapter) {
		this.adapter = adapter;
	}

	ImageView image;
	RelativeLayout deleteLayout;
}
