/*
 * Receives whether the server accepted a request to text a pay-password code.
 */
package com.raltalia.MayiSeller.request;

/**
 * 发送支付密码验证码的结果; true starts the resend countdown.
 */
public interface SendPayPwdCodeCallback {

	public void isSuccess(boolean isSuccess);
}
