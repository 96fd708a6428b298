/*
 * Gets the result of a distribution request: the response data on success, or null on failure.
 */
package com.raltalia.MayiSeller.request;

/**
 * 有参数的解析结果监听
 */
public interface DistributionListener {

	public void isSuccess(boolean bool, String param);
}
