/*
 * Holds a user's profile: avatar url, nickname, user id and mix id, a pay-password flag kept as a
 * string, and an int distribution status. MyApplication keeps one shared instance and fills four
 * of these fields from preferences at startup.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
	
	/**
	 * 是否设置支付密码
	 */
	private String hasPayPwd;
	
	/**
	 * 用户头像地址
	 */
	private String headIvUrl;
	
	/**
	 * 用户分销状态
	 */
	private int isDistribution;
	
	/**
	 * 用户昵称
	 */
	private String nickName;
	
	/**
	 * 用户ID
	 */
	private String userId;
	
	/**
	 * 用户MixId
	 */
	private String userMixId;

	public String getHasPayPwd() {
		return hasPayPwd;
	}
	public String getHeadIvUrl() {
		return headIvUrl;
	}
	/**
	 * Defaults to 0 until set, since it is a primitive int and not nullable like the other fields.
	 */
	public int getIsDistribution() {
		return isDistribution;
	}
	public String getNickName() {
		return nickName;
	}
	public String getUserId() {
		return userId;
	}
	public String getUserMixId() {
		return userMixId;
	}
	public void setHasPayPwd(String hasPayPwd) {
		this.hasPayPwd = hasPayPwd;
	}
	public void setHeadIvUrl(String headIvUrl) {
		this.headIvUrl = headIvUrl;
	}
	public void setIsDistribution(int isDistribution) {
		this.isDistribution = isDistribution;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserMixId(String userMixId) {
		this.userMixId = userMixId;
	}
}
