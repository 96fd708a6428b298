/*
 * Sends the activation request off the UI thread, joins the reply lines into one JSON object, and
 * then branches on the UI thread on its stateCode and ok fields. A stateCode of "300" opens
 * LoginActivity and finishes the current activity. An ok of "true" saves the session and user
 * details to preferences and MyApplication.userInfo, then passes them to the listener. Any other
 * reply shows the server message and reports failure, and a null result shows a timeout toast.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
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

class ActivateUserTask extends AsyncTask<Void, Void, JSONObject> {

	final ActivateUserRequest request;

	ActivateUserTask(ActivateUserRequest request) {
		this.request = request;
	}

	/**
	 * Set in the background step and closed in onPostExecute's finally block.
	 */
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
			// Lines are joined without separators; a body that is not one JSON object throws here
			// and the task returns null.
			jsonObject = new JSONObject(resultString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private SharedPreferences preferences;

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
				// Neither the listener nor a dismiss runs in this branch; the dialog closes in the
				// finally block, because responseStream is set whenever result is non-null.
				if ("300".equals(stateCode)) {
					AppUtil.showToast(request.activity,
							"登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity,
							LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();

				}
				// 成功,保存请求到的缓存到本地
				else if ("true".equals(isSuccess)) {

					String sessionKey = result.getJSONObject("data").getString(
							"sessionKey");
					// 将数据映射到session中
					preferences = PreferenceManager
							.getDefaultSharedPreferences(request.activity);
					// Username and session key are committed before the remaining data fields are
					// read, so a missing field below still leaves them saved but ends in the parse
					// toast with no listener call.
					preferences.edit()
							.putString("username", request.mobile)
							.commit();
					preferences.edit()
							.putString("sessionId", sessionKey).commit();
					request.progressDialog.dismiss();

					// 保存到缓存中
					if (MyApplication.userInfo == null)
						MyApplication.userInfo = new UserInfoBean();
					String headIvUrl = result.getJSONObject("data").getString(
							"headPortraitUrl");
					MyApplication.userInfo.setHeadIvUrl(headIvUrl);

					String userId = result.getJSONObject("data").getString(
							"userId");
					MyApplication.userInfo.setUserId(userId);

					String nickName = result.getJSONObject("data").getString(
							"nickname");
					MyApplication.userInfo.setNickName(nickName);

					String userMixId = result.getJSONObject("data").getString(
							"userMixId");
					MyApplication.userInfo.setUserMixId(userMixId);

					request.listener.checkisSuccess(true, sessionKey,
							MyApplication.userInfo);
				} else {
					request.progressDialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.listener.checkisSuccess(false, null, null);
				}
			} catch (IllegalStateException e) {
				request.progressDialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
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
