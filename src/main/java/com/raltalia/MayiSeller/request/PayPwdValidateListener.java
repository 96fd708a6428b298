/*
 * Gets whether a payment password validation request succeeded.
 */
package com.raltalia.MayiSeller.request;

/**
 * 支付密码的可不可用
 */
public interface PayPwdValidateListener {

	public void isSuccess(boolean bool);
}
