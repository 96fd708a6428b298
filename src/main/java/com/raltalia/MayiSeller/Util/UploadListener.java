package com.raltalia.MayiSeller.Util;

public abstract interface UploadListener {

	public abstract void imageLoaded(String key, String response, String localPath, String chatId);
}
