/*
 * Caches one picture row's image view and delete-button layout, so recycled rows skip
 * findViewById.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class UseProductsViewHolder{
	ImageView image;
	RelativeLayout deleteLayout;
}
