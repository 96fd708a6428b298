package com.raltalia.MayiSeller.request;

/**
 * Called on the UI thread, but not for stateCode 300 or unparsable responses.
 */
public interface ShopModifyCallback {

	void isSuccess(boolean isSuccess);
}
