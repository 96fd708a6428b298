/*
 * Receives whether the server accepted the new pay password.
 */
package com.raltalia.MayiSeller.request;

/**
 * 设置支付密码的结果
 */
public interface SetPayPwdCallback {

	public void isSuccess(boolean isSuccess);
}
