/*
 * Gets LoginCheckTask's answer, which is true only when the reply's ok equals true.
 */
package com.raltalia.MayiSeller.request;

public interface LoginCheckCallback {
	public void onResult(boolean isLogin);
}
