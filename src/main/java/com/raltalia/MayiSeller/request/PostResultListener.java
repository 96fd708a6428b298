/*
 * Declares one callback that takes a success flag and an id string.
 */
package com.raltalia.MayiSeller.request;

public interface PostResultListener {

	/**
	 * 请求结果
	 * @param result 成功/失败
	 * @param postId 响应中的data
	 */
	public void postisSuccess(boolean result, String postId);
}
