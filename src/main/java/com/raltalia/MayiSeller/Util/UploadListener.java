/*
 * Receives each upload's key, server response, local file path and chat id.
 */
package com.raltalia.MayiSeller.Util;

public interface UploadListener {

	public void imageLoaded(String key, String response, String localPath, String chatId);
}
