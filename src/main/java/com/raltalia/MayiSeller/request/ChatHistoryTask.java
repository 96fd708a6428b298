/*
 * Runs the chat-history call off the UI thread and turns the reply into ChatBean objects for
 * ChatHistoryRequest's callback. doInBackground sends the request and parses the body into a
 * JSONObject, returning null on any exception. onPostExecute then runs on the UI thread and
 * handles the session-expiry, success, server-failure and parse-failure cases, dismissing the
 * request's loading dialog. The request's url, params, dialog, callback and activity must all be
 * set before execute, and ChatHistoryRequest sets them.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.ChatBean;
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

class ChatHistoryTask extends AsyncTask<Void, Void, JSONObject> {

	final ChatHistoryRequest request;
	private InputStream stream;
	ChatHistoryTask(ChatHistoryRequest request) {
		super();
		this.request = request;
	}

	/**
	 * Sends the HTTP request and parses the response body as JSON.
	 */
	protected JSONObject requestJson(Void... arg0) {
		try {
			// Lines are joined without separators, which JSON parsing tolerates. Any exception
			// here, including a body that is not a JSON object, makes this method return null.
			stream = HttpUtil.sendRequest(request.url,request.params, 2, request.activity).getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String message = "";
			String line;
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
	private JSONArray list;
	private JSONObject item;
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
				
				if ("true".equals(ok)) {
					data =  jb.getJSONObject("data");
					String countRecord = data.getString("countRecord");
					list = data.getJSONArray("list");
					ArrayList<ChatBean> historylist = new ArrayList<ChatBean>();
					// Items keep the server's order, so a list of two entries gives two ChatBeans.
					// countRecord is passed on as the server's text, not as a number.
					for(int i=0;i<list.length();i++){
						ChatBean bean = new ChatBean();
						item =list.getJSONObject(i);
						bean.setSendUserKey(item.getString("sendUserKey"));
						bean.setReceiveUserKey(item.getString("receiveUserKey"));
						bean.setType(item.getString("type"));
						bean.setSendDateTime(item.getString("sendDateTime"));
						bean.setData(item.getString("data"));
						historylist.add(bean);
					}
					request.dialog.dismiss();
					request.callback.isSuccess(true, countRecord, historylist);
				} else {
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false, null, null);
				}

			} catch (IllegalStateException e) {
				// Neither exception branch calls the callback, so the caller gets no result for a
				// malformed reply.
				request.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						request.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A null result stands for any request or parse failure in doInBackground. Every such
			// failure is reported with the same timeout toast, and the callback is not called.
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");

		}
	}

}
