/*
 * Fetches the chat user list off the UI thread and turns each entry of data.userList into a
 * ChatUserBean for ChatUserListRequest's callback. doInBackground returns the parsed reply, or
 * null on any exception. onPostExecute handles the session-expiry, success and server-failure
 * cases on the UI thread. There is no dialog to dismiss, because the request shows none.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.ChatUserBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChatUserListTask extends AsyncTask<Void, Void, JSONObject> {

	final ChatUserListRequest request;
	private InputStream stream;
	ChatUserListTask(ChatUserListRequest request) {
		super();
		this.request = request;
	}

	/**
	 * Sends the HTTP request and parses the response body as JSON.
	 */
	protected JSONObject requestJson(Void... arg0) {
		try {
			stream = HttpUtil.sendRequest(request.url,request.params, 2, request.activity).getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String message = "";
			String line;
			// Body lines are joined together. Any exception, including a body that is not JSON,
			// returns null, which onPostExecute reports with a timeout toast.
			while ((line = reader.readLine()) != null) {
				message += line;
			}
			AppUtil.logInfo("响应json", message + "");
			stream.close();
			return new JSONObject(message);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return requestJson(params);
	}

	private JSONObject data;

	private JSONArray userList ;
	private JSONObject user;
	@Override
	protected void onPostExecute(JSONObject jb) {
		super.onPostExecute(jb);
		if (jb != null) {
			try {
				String ok = jb.getString("ok");
				AppUtil.logInfo("ok", ok + "");
				String message = jb.getString("message");

				// session expired: send the user back to the login screen
				if("300".equals(jb.getString("stateCode"))){
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity,
							LoginActivity.class);
					request.activity.startActivity(intent);
					
					request.activity.finish();
					return;
				}
				
				// a failure reply may come without data
				data =  jb.optJSONObject("data");
				if ("true".equals(ok)) {
					
					userList = data.getJSONArray("userList");
					ArrayList<ChatUserBean> chatuserlist = new ArrayList<ChatUserBean>();
					// Each userList entry becomes one bean, in the server's order. All six fields
					// are required, and unreadQty stays as the server's text, so a count of three
					// arrives as "3".
					for(int i=0;i<userList.length();i++){
						ChatUserBean bean = new ChatUserBean();
						user =userList.getJSONObject(i);
						bean.setHeadPortraitUrl(user.getString("headPortraitUrl"));
						bean.setLastMessage(user.getString("lastMessage"));
						bean.setLastMessageDatetime(user.getString("lastMessageDatetime"));
						bean.setNickname(user.getString("nickname"));
						bean.setSlaveUserKey(user.getString("slaveUserKey"));
						bean.setUnreadQty(user.getString("unreadQty"));
						chatuserlist.add(bean);
					}
					
					request.callback.isSuccess(true, chatuserlist);
				} else {
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false,null);
				}

			} catch (IllegalStateException e) {
				// The exception branches only log the error or show a toast, and the callback is
				// not called.
				e.printStackTrace();
			} catch (JSONException e) {
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A null reply also shows only a toast, with no callback call.
			AppUtil.showToast(request.activity, "网络连接超时");

		}
	}

}
