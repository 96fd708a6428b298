/*
 * Gets whether a request for an SMS verification code succeeded.
 */
package com.raltalia.MayiSeller.request;

/**
 * 发送短信验证码的结果监听
 */
public interface SmsCodeListener {

	public void isSuccess(boolean bool);
}
