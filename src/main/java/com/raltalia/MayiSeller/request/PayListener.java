/*
 * Callback for the balance-payment outcome: PayTask passes true on success and false on failure.
 */
package com.raltalia.MayiSeller.request;

/**
 * 支付监听器
 */
public interface PayListener 
{
	public void isSuccess(boolean result);
}
