/*
 * Receives ImageTask's downloaded bitmap, or null when none was decoded.
 */
package com.raltalia.MayiSeller.request;

import android.graphics.Bitmap;

public interface ImageCallback {
	public void callback(Bitmap bitmap);
}
