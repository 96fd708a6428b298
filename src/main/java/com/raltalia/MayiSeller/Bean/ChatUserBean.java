/*
 * Holds one entry of a chat contact list: the other user's key, nickname and avatar url, plus the
 * last message, its time and the unread count. All values are strings and start null.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

public class ChatUserBean implements Serializable {
	
	//头像
	private String headPortraitUrl;
	//最后一条消息
	private String lastMessage;
	//最后消息的时间
	private String lastMessageDatetime;
	//昵称
	private String nickname;
	//userKey
	private String slaveUserKey;
	//未读信息个数
	private String unreadQty;
	
	public String getHeadPortraitUrl() {
		return headPortraitUrl;
	}
	public String getLastMessage() {
		return lastMessage;
	}
	public String getLastMessageDatetime() {
		return lastMessageDatetime;
	}
	public String getNickname() {
		return nickname;
	}
	public String getSlaveUserKey() {
		return slaveUserKey;
	}
	/**
	 * The unread count is kept as text, so a caller must parse it before comparing or adding, and
	 * parsing a null or non-numeric value fails.
	 */
	public String getUnreadQty() {
		return unreadQty;
	}
	public void setHeadPortraitUrl(String headPortraitUrl) {
		this.headPortraitUrl = headPortraitUrl;
	}
	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}
	public void setLastMessageDatetime(String lastMessageDatetime) {
		this.lastMessageDatetime = lastMessageDatetime;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setSlaveUserKey(String slaveUserKey) {
		this.slaveUserKey = slaveUserKey;
	}
	public void setUnreadQty(String unreadQty) {
		this.unreadQty = unreadQty;
	}
	
}
