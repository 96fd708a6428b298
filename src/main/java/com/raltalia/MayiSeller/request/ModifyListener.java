/*
 * Callback interface that reports whether a modify operation succeeded.
 */
package com.raltalia.MayiSeller.request;

/**
 * 修改监听器
 */
public interface ModifyListener {
	
	public void isSuccess(boolean result);
}
