package com.raltalia.MayiSeller.Util;

import android.graphics.Bitmap;

public abstract interface ImageLoadListener {

	public abstract void imageLoaded(String url, Bitmap image);
}
