/*
 * Forwards ImageUploader results to an UploadListener with key, response, local path and chat id,
 * dropping the complete flag, so the listener hears of every result.
 */
package com.raltalia.MayiSeller.Util;

import com.raltalia.MayiSeller.request.ImageUploadCallback;

class UploadCallbackAdapter implements ImageUploadCallback {

	final UploadWorker worker;
	private final UploadListener listener;

	UploadCallbackAdapter(UploadWorker worker, UploadListener listener) {
		this.worker = worker;
		this.listener = listener;
	}

	@Override
	public void onResult(boolean complete ,	String response , String key ,String localPath,String chatId) {
		    listener.imageLoaded(key, response, localPath,chatId); 
	}
}
