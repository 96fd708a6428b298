/*
 * Delivers finished image requests, carried in Message.obj, to the listener's imageLoaded on the
 * thread whose Looper this handler was created on.
 */
package com.raltalia.MayiSeller.Util;

import android.os.Handler;
import android.os.Message;

class ImageHandler extends Handler {
	
	final ImageLoader loader;
	private final ImageLoadListener listener;

	ImageHandler(ImageLoader loader, ImageLoadListener listener) {
		super();
		this.loader = loader;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message message) {
		ImageRequest request = (ImageRequest) message.obj;
		listener.imageLoaded(request.url, request.bitmap);
	}

}
