package com.raltalia.MayiSeller.request;

public interface SuccessCallback {
	/**
	 * Receives a success flag together with the reply's data text.
	 */
	public void isSuccess(boolean success,String data);
}
