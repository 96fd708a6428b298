/*
 * Registers a mobile number and password, then hands back the server's data string. commit builds
 * the parameter list, shows a loading dialog and starts BaseAsyncTask, which reads the response
 * into a JSONObject in the background. onPostExecute then handles it on the UI thread. Unlike a
 * plain request, every failure path here ends by finishing the hosting activity, so a failed
 * registration also closes the screen. The task reads uri, params, callback and dialog from the
 * outer object, so commit must set them before it starts.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.DialogUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册接口
 * 
 */
public class RegisterControl {

	/**
	 * Held as an Activity because the failure paths call finish on it.
	 */
	private Activity context = null;
	private String uri;
	private List<NameValuePair> params;

	private PostIsScuccessCallBack callback;
	private Dialog dialog;

	public RegisterControl(Activity context) {
		this.context = context;
	}

	/**
	 * 注册
	 */
	public void commit(String tel, String pwd, PostIsScuccessCallBack callback) {
		this.callback = callback;
		uri = "https://api.shop.example/api/register/regmobilephone.htm?";
		ContentUtil.makeLog("URL", "" + uri);
		params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("registerVO.mobilephone", tel));
		params.add(new BasicNameValuePair("registerVO.password", pwd));
		// getMD5uri returns a new list that replaces the one built above, and doInBackground sends
		// that returned list.
		params = MD5Utils.getMD5uri(params);
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			if (jo != null) {
				try {
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = jo.getString("message");
					String stateCode = jo.getString("stateCode");
					if ("300".equals(stateCode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						// Only the string "true" counts as success; any other ok value takes the
						// failure branch.
						if ("true".equals(ok)) {
							String data = jo.getString("data");
							dialog.dismiss();
							callback.postisSuccess(true, data);
						} else {
							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.postisSuccess(false, null);
							// The callback runs before finish, so it still sees the activity as
							// live.
							context.finish();
						}
					}
				} catch (IllegalStateException e) {
					// Parse errors and illegal-state errors close the screen without calling the
					// callback.
					dialog.dismiss();
					e.printStackTrace();
					context.finish();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
					context.finish();
				} finally {
					// The stream stays open after doInBackground and is closed here on every path
					// where it was set, the "300" path included.
					if (is != null) {
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// A null result comes from any exception in doInBackground, including a non-JSON
				// body, yet it is always shown as a timeout.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
				context.finish();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpEntity entity;
				String json = "";
				entity = HttpUtils.getEntity(uri, RegisterControl.this.params,
						2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				while ((line = read.readLine()) != null) {
					// The lines are joined with no separator, so line breaks are lost.
					json += line;
				}
				ContentUtil.makeLog("响应json", "" + json);
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 回调函数
	 * 
	 */
	public interface PostIsScuccessCallBack {
		/**
		 * data is null when isSuccess is false.
		 */
		void postisSuccess(boolean isSuccess, String data);
	}
}
