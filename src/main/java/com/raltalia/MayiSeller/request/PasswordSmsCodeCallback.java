/*
 * Told true when the code was sent and false when the server refused.
 */
package com.raltalia.MayiSeller.request;

public interface PasswordSmsCodeCallback {
	void isSuccess(boolean flag);
}
