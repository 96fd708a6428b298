/*
 * Told whether the pay-confirm reply had ok true; not called on errors.
 */
package com.raltalia.MayiSeller.request;

public interface PayConfirmCallback {
	
	void isSuccess(boolean ok);

}
