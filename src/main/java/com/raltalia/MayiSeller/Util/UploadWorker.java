/*
 * Drains UploadQueue's list: takes the oldest request under its own monitor, uploads it with a new
 * ImageUploader whose result goes through UploadCallbackAdapter to the listener, and waits when
 * the list is empty until upload or quit notifies it.
 */
package com.raltalia.MayiSeller.Util;

import android.app.Activity;
import android.util.Log;

import com.raltalia.MayiSeller.request.ImageUploader;

class UploadWorker extends Thread {

	final UploadQueue uploader;
	private final Activity activity;
	private final UploadListener listener;

	UploadWorker(UploadQueue uploader, Activity activity, UploadListener listener) {
		super();
		this.uploader = uploader;
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() { 
		Log.i("info", "工作线程开始运行");
		while (uploader.running) {
			while (uploader.running && !uploader.queue.isEmpty()) {
				UploadRequest request;
				synchronized (this) {
					request = (UploadRequest) uploader.queue.remove(0);
				}
				// 文件上传
				ImageUploader imageUploader = new ImageUploader();
				// Called outside the lock, so new requests can be queued meanwhile.
				imageUploader.upload(activity, request.file.getPath(), request.name,new UploadCallbackAdapter(this,listener));
			}
			// Rechecked after draining so a quit during the last upload ends the loop instead of
			// waiting.
			if (!uploader.running)
				break;
			synchronized (this) {
				try {
					// waits only while the queue is empty: a request added after the check above is taken next
					if (uploader.queue.isEmpty())
						wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("info", "工作线程结束");
	}

}
