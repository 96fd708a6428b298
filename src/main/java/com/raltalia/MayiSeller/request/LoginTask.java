/*
 * Sends the login request built by LoginRequester off the main thread. On success it copies
 * profile fields from the reply's data object into the shared MyApplication.userInfo bean, then
 * passes the session key, shop flag and bean to the callback. A failure dismisses the dialog and
 * shows a toast, and an expired-session state code reopens LoginActivity instead.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录 异步访问网络的任务 **/
class LoginTask extends AsyncTask<Void, Void, JSONObject> {

	final LoginRequester owner;

	private InputStream stream;

	LoginTask(LoginRequester requester) {
		owner = requester;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// Unlike the modify tasks, this method leaves the stream open; the finally block in
			// onPostExecute closes it.
			stream = HttpUtil.sendRequest(owner.url, owner.params, 2,
					owner.activity).getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String input = null;
			String json = "";
			while ((input = reader.readLine()) != null) {
				json = json + input;
			}
			return new JSONObject(json);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			boolean ok;
			String message;
			try {
				String okStr;
				okStr = result.getString("ok");
				AppUtil.logInfo("ok", okStr + "");
				message = result.getString("message");
				// 如果登陆过期
				if ("300".equals(result.getString("stateCode"))) {
					AppUtil.showToast(owner.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(owner.activity,
							LoginActivity.class);
					owner.activity.startActivity(intent);
					owner.activity.finish();
					return;
				}
				if ("true".equals(okStr)) {
					ok = true;
				} else {
					ok = false;
				}
				if (ok) {
					owner.dialog.dismiss();
					// On success the toast shows the server's own message, not a fixed string.
					AppUtil.showToast(owner.activity, message);
					final String sessionId = result.getJSONObject("data")
							.getString("sessionKey");

					final String hasShop = result.getJSONObject("data")
							.getString("isSetShop");
					// The bean is shared through MyApplication. It is created on the first
					// successful login and updated in place on later ones.
					if (null == MyApplication.userInfo) {
						MyApplication.userInfo = new UserInfoBean();
					}
					final String headIvUrl = result.getJSONObject("data")
							.getString("headPortraitUrl");
					// 设置头像
					MyApplication.userInfo.setHeadIvUrl(headIvUrl);
					// 设置userID
					final String userId = result.getJSONObject("data")
							.getString("userId");
					MyApplication.userInfo.setUserId(userId);

					// 设置nickName
					String nickName = result.getJSONObject("data").getString(
							"nickname");
					MyApplication.userInfo.setNickName(nickName);

					final String userMixId = result.getJSONObject("data")
							.getString("userMixId");

					final String hasPayPwd = result.getJSONObject("data")
							.getString("hasPayPwd");
					MyApplication.userInfo.setHasPayPwd(hasPayPwd);

					MyApplication.userInfo.setUserMixId(userMixId);

					// getInt throws JSONException when the value cannot be read as a number. By
					// then the earlier setters have already changed the shared bean, so such a
					// reply leaves the bean partly updated and does not call the callback.
					int isDistribution = result.getJSONObject("data").getInt(
							"isDistribution");
					MyApplication.userInfo.setIsDistribution(isDistribution);

					// sessionId and hasShop are not stored here; only the callback receives them.
					owner.callback.isSuccess(true, sessionId, hasShop,
							MyApplication.userInfo);
				} else {
					owner.dialog.dismiss();
					AppUtil.showToast(owner.activity, message);
					owner.callback.isSuccess(false, null, null, null);
				}
			} catch (IllegalStateException e1) {
				owner.dialog.dismiss();
				e1.printStackTrace();
			} catch (JSONException e) {
				owner.dialog.dismiss();
				AppUtil.showToast(owner.activity, " 登陆失败，解析异常");
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						owner.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			owner.dialog.dismiss();
			AppUtil.showToast(owner.activity, "网络连接超时");
		}
	}
}
