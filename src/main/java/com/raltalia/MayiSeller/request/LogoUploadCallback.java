/*
 * Reports only a success flag, with no data from the reply.
 */
package com.raltalia.MayiSeller.request;

public interface LogoUploadCallback {
	public void isSuccess(boolean isSuc);
}
