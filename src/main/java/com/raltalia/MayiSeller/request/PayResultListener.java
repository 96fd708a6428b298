/*
 * Receives ConfirmPayTask's result: true on ok "true", false on other unexpired replies.
 */
package com.raltalia.MayiSeller.request;

/**
 * 确认收款结果的回调监听接口
 * 
 */
public interface PayResultListener {
	public void isSuccess(boolean isSuccess);

}
