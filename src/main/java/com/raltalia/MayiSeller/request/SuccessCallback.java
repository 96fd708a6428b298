package com.raltalia.MayiSeller.request;

public interface SuccessCallback {
	/**
	 * Receives a success flag together with a message text.
	 */
	public void isSuccess(boolean success,String message);
}
