/*
 * Sends a phone number and SMS verification code to the password-recovery endpoint and reports the
 * result through a callback. commit fills the shared uri, params, dialog and callback fields,
 * shows a loading dialog and starts BaseAsyncTask. The task reads those outer fields on a
 * background thread. onPostExecute then runs on the UI thread, branches on stateCode and ok, and
 * shows toasts, dismisses the dialog or calls back. A second commit overwrites the fields that a
 * running task reads.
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

public class ForgetCheckMessageControl {

	private Activity context;
	private String uri;
	private Dialog dialog;
	private List<NameValuePair> params;
	private CheckIsScuccessCallBack callback;

	/**
	 * The session argument is always null when this class calls back.
	 */
	public interface CheckIsScuccessCallBack {
		void checkisSuccess(boolean isSuccess, String session);
	}

	public ForgetCheckMessageControl(Activity context) {
		this.context = context;
	}

	public void commit(String tel, String message, String session,
			CheckIsScuccessCallBack callback) {
		this.callback = callback;
		uri = "https://seller.example/api/pwd/mpnext.htm?";
		ContentUtil.makeLog("URL", "" + uri);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("findPwdVO.mobilephone", tel));
		params.add(new BasicNameValuePair("findPwdVO.mpverifycode", message));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", session));
		// The three raw pairs are replaced by the list MD5Utils returns, and the request sends
		// that list.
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
				// A failure here, while reading, or while parsing the JSON is caught below and
				// yields null.
				entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();

				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));

				String res = "";
				String line = "";
				// Lines are joined with no separator, which does not change JSON content.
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

					// stateCode "300" shows a login-expired toast, opens LoginActivity and
					// finishes this activity without calling the callback.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {

						// ok is read as a string, so only the exact text "true" counts as success.
						if ("true".equals(status)) {

							dialog.dismiss();
							callback.checkisSuccess(true, null);
						} else {

							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.checkisSuccess(false, null);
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
					// Runs after every branch above and closes the response stream and dismisses
					// the dialog, but only if the stream was opened.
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

				// A null result from doInBackground is reported as a network timeout, and the
				// callback is not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}

}
