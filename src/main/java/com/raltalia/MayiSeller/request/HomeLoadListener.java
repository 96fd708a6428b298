package com.raltalia.MayiSeller.request;

/**
 * 加载结果的回调监听接口
 * 
 */
public interface HomeLoadListener {
	/**
	 * true means the server answered ok; false means its message was already shown as a toast.
	 */
	public void homeloadSuccess(boolean isSuccess);

}
