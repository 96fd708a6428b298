/*
 * Sends a phone number, plus a session value when one is given, to a fixed endpoint off the UI
 * thread and reports the JSON reply to a caller-supplied callback. commit stores the callback,
 * builds the parameter list, passes it through MD5Utils.getMD5uri, shows a loading dialog and then
 * starts BaseAsyncTask. The task reads uri, params, context and dialog from the outer instance, so
 * commit must set them before execute. doInBackground turns the response body into a JSONObject,
 * or null on any failure, and onPostExecute on the UI thread branches on the stateCode and ok
 * fields.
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

public class SendMessageControl {

	private Activity context;
	private List<NameValuePair> params;
	private String uri;

	private Dialog dialog;

	/**
	 * Replaced on every commit and read only in onPostExecute, so a second commit before the first
	 * reply arrives also redirects the first reply.
	 */
	private IsScuccessCallBack callback;

	
	public SendMessageControl(Activity context) {
		this.context = context;
	}

	public void commit(String mobilePhone, String session,
			final IsScuccessCallBack callback) {
		this.callback = callback;
		uri = "https://seller.example/api/register/sendmbcode.htm?";
		ContentUtil.makeLog("URL", "" + uri);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("registerVO.mobilephone", mobilePhone));

		// A null session leaves the MAYI_SELLER_MSID pair out rather than sending an empty value.
		if (session != null) {
			params.add(new BasicNameValuePair("MAYI_SELLER_MSID", session));
		}
		// The list returned by getMD5uri replaces the one just built, and that returned list is
		// what the task sends.
		params = MD5Utils.getMD5uri(params);

		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();

	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {

		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpEntity httpEntity = HttpUtils.getEntity(uri,
						SendMessageControl.this.params, 2, context);
				is = httpEntity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String result = "";
				// readLine drops line endings and the lines are joined with no separator, so a
				// multi-line body becomes one string before parsing.
				while (true) {
					String line = read.readLine();
					if (line == null) {
						break;
					}
					result += line;
				}
				ContentUtil.makeLog("响应json", "" + result);
				return new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// getString throws JSONException when a key is missing, and the catch below
					// handles it with the parse-error toast.
					String ok = result.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String msg = result.getString("message");
					String statecode = result.getString("stateCode");

					// A stateCode of "300" opens LoginActivity and finishes the calling activity,
					// and the callback is not called on this path.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						if ("true".equals(ok)) {
							dialog.dismiss();
							ContentUtil.makeToast(context, msg);
							callback.isSuccess(true);
						} else {
							dialog.dismiss();
							ContentUtil.makeToast(context, msg);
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
					// doInBackground leaves the stream open, so it is closed here after the reply
					// is handled.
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
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");

			}
		}
	}

	public interface IsScuccessCallBack {
		void isSuccess(boolean isSuccess);
	}

}
