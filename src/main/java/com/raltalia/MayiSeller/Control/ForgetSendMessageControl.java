/*
 * Asks the server to send an SMS code to a phone number for password recovery. On success it
 * stores the returned session value in MyApplication.Messagesession. commit builds the parameters,
 * shows a loading dialog and starts BaseAsyncTask. The task reads the shared uri and params off
 * the UI thread, and onPostExecute handles the parsed JSON on the UI thread. The stored
 * Messagesession is static, so later code can read it after the callback reports true.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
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

public class ForgetSendMessageControl {

	private Activity context;
	private String uri;
	private Dialog dialog;
	private List<NameValuePair> params;
	private IsScuccessCallBack callback;

	public interface IsScuccessCallBack {
		void isSuccess(boolean isSuccess);
	}

	public ForgetSendMessageControl(Activity context) {
		this.context = context;
	}

	/**
	 * session may be null, and then no MAYI_SELLER_MSID pair is sent.
	 */
	public void commit(String TelNum, String session, IsScuccessCallBack callback) {
		this.callback = callback;
		uri = "https://seller.example/api/pwd/sendmbcode.htm?";
		ContentUtil.makeLog("URL", "" + uri);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilephone", TelNum));
		if (session != null) {
			params.add(new BasicNameValuePair("MAYI_SELLER_MSID", session));
		}

		// The raw list is replaced by the list MD5Utils returns, and that is what gets sent.
		params = MD5Utils.getMD5uri(params);

		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			HttpEntity entity;

			try {
				// All exceptions from the request, reading and parsing fall through to the null
				// return.
				entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();

				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));

				String res = "";
				String line = "";
				while ((line = read.readLine()) != null) {
					res += line;
				}
				ContentUtil.makeLog("响应json", "" + res);
				return new JSONObject(res);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);

			if (jo != null) {

				try {
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + status);
					String message = jo.getString("message");
					String statecode = jo.getString("stateCode");

					// stateCode "300" redirects to LoginActivity, finishes this activity and skips
					// the callback.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {

						if ("true".equals(status)) {
							// The data field must be present on success, or a JSONException is
							// thrown before the callback.
							String session = jo.getString("data");
							// This static field is written before the callback fires, so the
							// callback can read the new value.
							MyApplication.Messagesession = session;
							dialog.dismiss();
							ContentUtil.makeToast(context, "短信发送成功");
							callback.isSuccess(true);
						} else {

							dialog.dismiss();
							// On failure the server's message is shown, then the callback reports
							// false.
							ContentUtil.makeToast(context, message);
							callback.isSuccess(false);
						}

					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				} finally {
					// Runs after every branch and closes the stream and dismisses the dialog, but
					// only if the stream was opened.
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

				// A null response from doInBackground is shown as a timeout, and no callback is
				// made.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}

}
