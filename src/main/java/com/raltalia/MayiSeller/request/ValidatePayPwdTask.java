/*
 * Sends the password check in the background and maps the JSON reply to a VerifyResultListener
 * call on the UI thread. A stateCode of "300" wins over ok and opens LoginActivity with no
 * callback. An ok of "true" reports true with no toast; otherwise the server message is shown and
 * false is reported.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

class ValidatePayPwdTask extends AsyncTask<Void, Void, JSONObject> {

	final ValidatePayPwdRequest request;

	ValidatePayPwdTask(ValidatePayPwdRequest request) {
		this.request = request;
	}

	private InputStream responseStream;

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject jsonObject = null;
		try {
			HttpEntity entity = HttpUtil.sendRequest(request.url,
					request.params, 2, request.activity);

			responseStream = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					responseStream));
			String line = "";
			String resultString = "";
			while ((line = br.readLine()) != null) {
				resultString += line;
			}
			AppUtil.logInfo("响应json", resultString + "");
			// Closed as soon as the body is read; onPostExecute's finally block still runs close
			// and dismiss, because the field stays non-null.
			responseStream.close();
			jsonObject = new JSONObject(resultString);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return jsonObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (null != result) {

			try {
				// 判断请求是否成功
				String isSuccess = result.getString("ok");
				AppUtil.logInfo("ok", isSuccess + "");
				String message = result.getString("message");

				// 判断登录是否已经过期
				String stateCode = result.getString("stateCode");
				if ("300".equals(stateCode)) {
					AppUtil.showToast(request.activity,
							"登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity,
							LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();

				}
				// 成功
				else if ("true".equals(isSuccess)) {
					request.progressDialog.dismiss();
					request.listener.isSuccess(true);

				} else {
					request.progressDialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.listener.isSuccess(false);
				}
			} catch (IllegalStateException e) {
				request.progressDialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				// A parse error dismisses the dialog and shows a toast but leaves the listener
				// uncalled.
				request.progressDialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			} finally {
				if (null != responseStream) {
					try {
						responseStream.close();
						request.progressDialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			request.progressDialog.dismiss();
			AppUtil.showToast(request.activity,
					"网络连接超时");
		}
	}

}
