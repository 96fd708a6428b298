/*
 * Callback through which ValidatePayPwdTask reports whether the password passed.
 */
package com.raltalia.MayiSeller.request;

/**
 * 验证结果的回调监听接口
 * 
 */
public interface VerifyResultListener {
	public void isSuccess(boolean isSuccess);

}
