/*
 * Callback through which ProductCompleteTask reports whether completion succeeded.
 */
package com.raltalia.MayiSeller.request;

/**
 * 加载结果的回调监听接口
 * 
 */
public interface ProductCompleteListener {
	public void isSuccess(boolean isSuccess);

}
