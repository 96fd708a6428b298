/*
 * Receives the account-info result; both names are null when ok is false.
 */
package com.raltalia.MayiSeller.request;

public interface AccountInfoCallback {
	
	void isSuccess(boolean ok, String realName, String identityCard);

}
