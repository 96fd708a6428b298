/*
 * Receives WebSocket events for Myservice: on open it resends queued messages, and on each text
 * message it parses the JSON into a ChatBean and either broadcasts it to the open chat screen or
 * posts a notification. Close only logs; raw and binary frames are ignored.
 */
package com.raltalia.MayiSeller.Service;

import de.tavendo.autobahn.WebSocket;

import android.content.Intent;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.View.MessageListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class WebSocketListener implements WebSocket.ConnectionHandler {
	
	final Myservice service;
	
	
	WebSocketListener(Myservice service){
		this.service = service;
	}
	
	@Override
	public void onOpen() {
		AppUtil.logInfo("mWebSocket", "connect start...");
		// Replays messages that sendMessage queued while the socket was unavailable, once.
		ArrayList<String> pending = new ArrayList<String>(Myservice.pendingMessages);
		// Iterating a copy matters because sendMessage re-adds a message to pendingMessages if the
		// socket is no longer connected, which would otherwise change the list inside the loop.
		Myservice.pendingMessages.clear();
		for (String message : pending) {
			Myservice.sendMessage(message);
		}
	}

	@Override
	public void onClose(int code, String msg) {
		try {

			AppUtil.logInfo("mWebSocket", "connect close...");
			AppUtil.logInfo("mWebSocket", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTextMessage(String message) {
		ChatBean chatBean = new ChatBean();
		try {
			// A missing key throws on its line and skips the later setters; data is read last, so
			// any failed key leaves it unset.
			JSONObject json = new JSONObject(message);
			chatBean.setSendUserKey(json.getString("sendUserKey"));
			chatBean.setReceiveUserKey(json.getString("receiveUserKey"));
			chatBean.setType(json.getString("type"));
			chatBean.setSendDateTime(json.getString("sendDateTime"));
			chatBean.setData(json.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppUtil.logInfo("收到消息", message);
		
		// Messages whose data is null, empty or the text null are dropped. Otherwise the raw JSON
		// is broadcast only when the app is in front and on the chat screen; an app in front but
		// on another screen still gets a notification.
		if (service.isAppInForeground(Myservice.appContext) && chatBean.getData() != null && chatBean.getData().length() > 0
				&& !"null".equals(chatBean.getData()) && MyApplication.inChatScreen) {
			// 程序在最前端运行
			Intent updateUI = new Intent();
			updateUI.setAction("com.mayiSeller.action.receiveMessage");
			updateUI.putExtra("message", message);
			// Only receivers holding GlobalConsts.MessagePermission get this broadcast.
			Myservice.appContext.sendBroadcast(updateUI, GlobalConsts.MessagePermission);
		} else if (chatBean.getData() != null && chatBean.getData().length() > 0 && !"null".equals(chatBean.getData())) {
			// 自定义通知窗体提示
			Intent notifyIntent = new Intent(Myservice.appContext, MessageListActivity.class);
			service.showNotification(R.drawable.icon,
			        "演示商城:" + chatBean.getData(),
			        notifyIntent,
			        chatBean.getData(),
			        chatBean.getSendDateTime());
		}
		
	}

	@Override
	public void onRawTextMessage(byte[] payload) {}

	@Override
	public void onBinaryMessage(byte[] payload) {}

}
