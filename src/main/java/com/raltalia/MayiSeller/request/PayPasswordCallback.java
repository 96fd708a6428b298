/*
 * Gets the server's boolean data flag, or false when ok is not true.
 */
package com.raltalia.MayiSeller.request;

public interface PayPasswordCallback {
	
	void isSuccess(boolean hasPayPassword);

}
