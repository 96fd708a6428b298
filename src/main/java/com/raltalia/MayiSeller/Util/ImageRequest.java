/*
 * A queued image URL and, once loaded, its bitmap; requests are equal when their URLs are, so url
 * must be set before comparing.
 */
package com.raltalia.MayiSeller.Util;

import android.graphics.Bitmap;

class ImageRequest {
	
	final ImageLoader loader;
	String url;
	Bitmap bitmap;

	ImageRequest(ImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public boolean equals(Object o) {
		ImageRequest r = (ImageRequest) o;
		return this.url.equals(r.url);
	}
}
