package com.raltalia.MayiSeller.request;

import com.raltalia.MayiSeller.Bean.UserInfoBean;

/**
 * 登录结果回调监听接口
 * 
 */
public interface LoginResultListener {    
	/**
	 * 判断登录请求是否成功的方法
	 * 
	 * @param isSuccess
	 *            是否成功
	 * @param sessionKey
	 *            服务器端返回的sessionKey
	 * 
	 */
	public void checkisSuccess(boolean isSuccess, String sessionKey,
			UserInfoBean userInfoBean);

}
