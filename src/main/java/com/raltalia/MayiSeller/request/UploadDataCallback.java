/*
 * Reports success and, on success, the reply's data string as url.
 */
package com.raltalia.MayiSeller.request;

public interface UploadDataCallback {
	public void isSuccess(boolean isSuc, String url);
}
