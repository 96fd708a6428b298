/*
 * Posts an error log with a type label and reports only whether the server accepted it. commit
 * builds the parameters and starts BaseAsyncTask with no dialog. This makes it usable from any
 * Context. doInBackground reads and parses the response, and onPostExecute calls SendErrorCallBack
 * with the ok flag. There is no stateCode or session handling.
 */
package com.raltalia.MayiSeller.Control;

import android.content.Context;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;
import com.raltalia.MayiSeller.Util.MD5Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendErrorControl {
	/**
	 * A plain Context is enough, since nothing here starts or finishes an activity.
	 */
	private Context context = null;
	private String uri;
	private List<NameValuePair> params;
	private SendErrorCallBack callback;

	public SendErrorControl(Context context) {
		this.context = context;
	}

	/**
	 * 提交错误日志
	 */
	public void commit(String error, String type, SendErrorCallBack callback) {
		this.callback = callback;
		uri = "https://api.shop.example/api/savelog.htm";
		ContentUtil.makeLog("URL", "" + uri);

		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("log", error));
		// The request sends the list returned by getMD5uri, which replaces the one built above.
		params = MD5Utils.getMD5uri(params);
		// Nothing is shown to the user before or after the request.
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpEntity entity;
				String json = "";
				entity = HttpUtils.getEntity(uri,
						SendErrorControl.this.params,
						2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				while ((line = read.readLine()) != null) {
					json += line;
				}
				ContentUtil.makeLog("响应json", "" + json);
				// The stream is closed here on success and again in the finally block of
				// onPostExecute.
				is.close();
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			// When the result is null, nothing happens: no toast and no callback.
			if (jo != null) {
				try {
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					// Any ok value other than "true", including "false", reports false.
					if ("true".equals(ok)) {
						callback.isSuccess(true);
					} else {
						callback.isSuccess(false);
					}
				} catch (IllegalStateException e) {
					// If "ok" is missing, the callback is never called, so callers cannot tell a
					// parse failure from no answer.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 回调函数
	 * 
	 */
	public interface SendErrorCallBack {
		/**
		 * Gets true only when the response's ok field is the string "true".
		 */
		void isSuccess(boolean result);
	}
}
