/*
 * Callback contract reporting a reset outcome as a flag plus string.
 */
package com.raltalia.MayiSeller.request;

public interface PasswordResetCallback {
    public void checkisSuccess(boolean result,String e);
}
