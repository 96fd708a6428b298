/*
 * Holds one chat message as plain strings: its content, type, send time, and the sender's and
 * receiver's user keys. It has no constructor, so every field is null until its setter runs.
 */
package com.raltalia.MayiSeller.Bean;

import java.io.Serializable;

public class ChatBean implements Serializable {
	
	//消息内容
	private String data;
	//接收userKey
	private String receiveUserKey;
	//发送的时间
	private String sendDateTime;
	//发送的userKey
	private String sendUserKey;
	//消息类型
	private String type;
	
	public String getData() {
		return data;
	}
	public String getReceiveUserKey() {
		return receiveUserKey;
	}
	/**
	 * The time stays a string; nothing here parses or checks its format.
	 */
	public String getSendDateTime() {
		return sendDateTime;
	}
	public String getSendUserKey() {
		return sendUserKey;
	}
	public String getType() {
		return type;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setReceiveUserKey(String receiveUserKey) {
		this.receiveUserKey = receiveUserKey;
	}
	public void setSendDateTime(String sendDateTime) {
		this.sendDateTime = sendDateTime;
	}
	public void setSendUserKey(String sendUserKey) {
		this.sendUserKey = sendUserKey;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
