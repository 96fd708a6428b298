/*
 * Gets whether a log upload got the body "success".
 */
package com.raltalia.MayiSeller.request;

/**
 * log上传结果监听
 * 
 */
public interface LogResultListener {

	public void onResult(boolean bool);
}
