/*
 * Submits a new password and its repeat, together with a session id, to the password-reset
 * endpoint and reports the result through a callback. commit stores the URL, the parameter list
 * and the callback in fields, shows a loading dialog and starts BaseAsyncTask. The task fetches
 * and parses the JSON response off the UI thread. onPostExecute decides between session expiry,
 * success and failure. The fields are shared between commit and the task, so each task uses the
 * values from the latest commit.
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

public class ForgetPasswordControl {

	private Activity context;
	private String uri;
	private Dialog dialog;
	private List<NameValuePair> params;
	private CheckIsScuccessCallBack callback;

	public interface CheckIsScuccessCallBack {
		void checkisSuccess(boolean isSuccess, String session);
	}

	public ForgetPasswordControl(Activity context) {
		this.context = context;
	}

	/**
	 * pass1 and pass2 are sent as they are, and any check that they match happens on the server.
	 */
	public void commit(String pass1, String pass2, String session,
			CheckIsScuccessCallBack callback) {
		this.callback = callback;
		uri = "https://seller.example/api/pwd/resetpwd.htm";
		ContentUtil.makeLog("URL", "" + uri);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("findPwdVO.password", pass1));
		params.add(new BasicNameValuePair("findPwdVO.repassword", pass2));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", session));
		// The request uses the list MD5Utils returns in place of the built one.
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
				// Any exception in the request, the read or the JSON parse makes this method
				// return null.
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

					// Session expiry: the user is sent to log in again, this activity finishes,
					// and the callback is skipped.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {

						// Success shows a password-reset toast before the callback fires with true
						// and a null session.
						if ("true".equals(status)) {
							ContentUtil.makeToast(context, "成功重置密码");
							dialog.dismiss();
							callback.checkisSuccess(true, null);
						} else {

							dialog.dismiss();
							// On failure the server's message text is shown as the toast.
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
					// Closes the stream after any outcome above and dismisses the dialog again,
					// which covers the expiry branch.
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

				// No parsed response, for example after a failed connection, gives a timeout toast
				// and no callback.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}

}
