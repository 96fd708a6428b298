package com.raltalia.MayiSeller.request;

import com.raltalia.MayiSeller.Bean.UserInfoBean;

/**
 * Called on the UI thread. On failure every argument after the flag is null.
 */
public interface LoginCallback {
    /**
     * 登录回调接口,在LoginTask中被调用 参数:成功与否的标志true/false,sessionID 参数:
     * hasShop 是否有（绑定）店铺 参数: userInfo 用户信息 用户图像的url ,用户的nickname 等
     */
    void isSuccess(boolean isSuccess, final String sessionID,
                   final String hasShop, UserInfoBean userInfo);
}
