/*
 * Package-private holder pairing one RelativeLayout with one ImageView, fields set directly.
 */
package com.raltalia.MayiSeller.Adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;

class UseViewholder {
	
	RelativeLayout deliv;
	ImageView iv;
}
