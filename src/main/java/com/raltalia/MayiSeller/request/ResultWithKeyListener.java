/*
 * Callback carrying a success flag together with one string key.
 */
package com.raltalia.MayiSeller.request;

/**
 * 带有一个key值的结果回调监听接口
 * 
 */
public interface ResultWithKeyListener {
	public void isSuccess(boolean isSuccess, String key);

}
