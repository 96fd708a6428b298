/*
 * Loops while loader.running, draining loader.requests one at a time and then waiting on itself
 * until notified. Each request is fetched through HttpUtil, decoded with sampling to about 500 by
 * 500, written to the cache file and kept in memoryCache as a soft reference. The request is
 * posted to loader.handler whether or not the download worked.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;

import org.apache.http.util.EntityUtils;

/**
 * ImageLoader的下载线程: takes requests from loader.requests, downloads each url into the cache
 * file, keeps the bitmap in memory and hands the request to loader.handler.
 */
class ImageLoaderThread extends Thread {

	final ImageLoader loader;
	private final Activity activity;

	ImageLoaderThread(ImageLoader loader, Activity activity) {
		super();
		this.loader = loader;
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.i("info", "图片下载线程开始运行");
		while (loader.running) {
			while (loader.running && !loader.requests.isEmpty()) {
				ImageRequest request;
				synchronized (this) {
					// Requests are taken oldest first, from index 0.
					request = (ImageRequest) loader.requests.remove(0);
				}
				try {
					byte[] data = EntityUtils.toByteArray(HttpUtil.sendRequest(request.url, null, 1, activity));
					Bitmap bitmap = BitmapUtil.decodeSampledBytes(data, 500, 500);
					BitmapUtil.saveBitmap(bitmap, loader.getCacheFile(request.url));
					// A SoftReference lets the garbage collector drop the bitmap when memory runs
					// short, while the cache file keeps a copy on disk.
					loader.memoryCache.put(request.url, new SoftReference(bitmap));
					request.bitmap = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after a failure; in that case the request's bitmap is
				// left as it was.
				Message message = loader.handler.obtainMessage();
				message.obj = request;
				loader.handler.sendMessage(message);
			}
			if (!loader.running)
				break;
			// wait sleeps on this thread object, so only notify or notifyAll on that same object,
			// or an interrupt, wakes it. After an interrupt the loop checks loader.running again.
			synchronized (this) {
				try {
					// waits only while there is nothing to fetch: a request added after the check above is taken next
					if (loader.requests.isEmpty())
						wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("info", "图片下载线程结束");
	}
}
