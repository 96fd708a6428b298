/*
 * Fetches the list of chat partners for the logged-in session and delivers it as a list of
 * ChatUserBean. It follows the same request and parse flow as the other controls but shows no
 * loading dialog. commit stores the callback, signs a parameter list holding only the session id
 * and starts BaseAsyncTask. The task reads the reply in the background and parses it on the UI
 * thread.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatUserBean;
import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;
import com.raltalia.MayiSeller.Util.MD5Utils;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListControl {

	private Activity context;
	private List<NameValuePair> params;
	private String uri;
	private GetMessageListCallBack callback;

	public GetMessageListControl(Activity context) {
		this.context = context;
	}

	/**
	 * Takes no query arguments; the only parameter sent is the session id, which is signed by
	 * MD5Utils.getMD5uri.
	 */
	public void commit(GetMessageListCallBack callback) {
		uri = "https://api.shop.example/api/chat/user_list.htm";
		this.callback = callback;
		ContentUtil.makeLog("URL", "" + uri);

		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.session));
		params = MD5Utils.getMD5uri(params);

		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;
		private JSONArray mainja;
		private JSONObject datajo;
		private JSONObject jo;

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any exception while fetching or parsing becomes a null result, handled as a timeout
			// in onPostExecute.
			try {
				HttpEntity entity = HttpUtils.getEntity(uri,
						GetMessageListControl.this.params, 2,
						context);
				is = entity.getContent();

				BufferedReader read = null;
				read = new BufferedReader(new InputStreamReader(is));
				String line = "", res = "";
				while ((line = read.readLine()) != null) {
					res += line;
				}
				ContentUtil.makeLog("响应json", "" + res);
				is.close();
				return new JSONObject(res);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					String ok = result.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = result.getString("message");
					String statecode = result.getString("stateCode");
					// Checked before ok, so an expired session opens LoginActivity and finishes
					// the activity without calling the callback.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						return;
					}
					// a failure reply may come without data
					datajo = result.optJSONObject("data");
					// datajo is only dereferenced inside this branch, so the optJSONObject lookup
					// does not itself fail when a failure reply omits data.
					if ("true".equals(ok)) {

						mainja = datajo.getJSONArray("userList");
						ArrayList<ChatUserBean> list = new ArrayList<ChatUserBean>();
						// Every userList entry needs all six keys as strings; unreadQty stays a
						// string and is not summed or parsed here.
						for (int i = 0; i < mainja.length(); i++) {
							ChatUserBean bean = new ChatUserBean();
							jo = mainja.getJSONObject(i);

							bean.setHeadPortraitUrl(jo
									.getString("headPortraitUrl"));
							bean.setLastMessage(jo.getString("lastMessage"));
							bean.setLastMessageDatetime(jo
									.getString("lastMessageDatetime"));
							bean.setNickname(jo.getString("nickname"));
							bean.setSlaveUserKey(jo.getString("slaveUserKey"));
							bean.setUnreadQty(jo.getString("unreadQty"));
							list.add(bean);
						}
						// The list is empty, not null, when userList has no entries.
						callback.isSuccess(true, list);
					} else {
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false, null);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				} finally {
					// Closes the stream a second time after doInBackground closed it on success;
					// close errors are only logged.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// A null result from any failure gets the timeout toast; isSuccess is not called.
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}

	}

	/**
	 * Gets (true, list) on success, or (false, null) after the server message has been toasted.
	 */
	public interface GetMessageListCallBack {
		public void isSuccess(boolean isSuccess, ArrayList<ChatUserBean> list);
	}

}
