/*
 * Receives each downloaded image together with the URL it was requested for.
 */
package com.raltalia.MayiSeller.Util;

import android.graphics.Bitmap;

public interface ImageLoadListener {

	public void imageLoaded(String url, Bitmap image);
}
