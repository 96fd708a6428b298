/*
 * Reports a portrait upload's result, its two server URLs and the caller's identifier.
 */
package com.raltalia.MayiSeller.request;

public interface PortraitUploadCallback {
	public void isSuccess(boolean isSuc, String url, String headPortraitUrl, String localUrl);
}
