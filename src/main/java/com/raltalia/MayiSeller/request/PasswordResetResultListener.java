/*
 * Receives the reset result; PasswordResetTask passes null as the string.
 */
package com.raltalia.MayiSeller.request;

public interface PasswordResetResultListener {
    public void checkisSuccess(boolean result,String e);
}
