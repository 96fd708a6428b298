/*
 * Builds a signed chat-user-list request that carries only the session id, then starts
 * ChatUserListTask, which reads this object's fields and reports to the callback. Unlike the other
 * requests here, it creates no loading dialog, so the task has none to dismiss.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ChatUserListRequest {

	Activity activity;

	public ChatUserListRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	ChatUserListCallback callback;

	/** Request URL **/
	String url;

	/** Request parameters **/
	List params;


	/**
	 * Loads the list of chat users, without a loading dialog.
	 */
	public void fetchUserList(ChatUserListCallback callback) {
		url = "https://s.seller-shop.example/api/chat/user_list.htm";
		// The callback is stored before execute, so the task can find it.
		this.callback = callback;
		AppUtil.logInfo("URL", url + "");

		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));

		// sign the parameters
		params = SignUtil.signParams(params);

		new ChatUserListTask(this).execute();
	}

}
