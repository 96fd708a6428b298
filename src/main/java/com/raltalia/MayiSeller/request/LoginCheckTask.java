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

/**
 * Checks the login off the UI thread and passes the server's answer, true or false, to
 * owner.callback. When no answer can be read (no network, or a reply that doesn't parse) a toast
 * says so and the callback is not called: false would tell the caller "not a member".
 */
class LoginCheckTask extends AsyncTask<Void, Void, JSONObject> {

	final LoginChecker owner;
	private InputStream in;

	LoginCheckTask(LoginChecker owner) {
		this.owner = owner;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// Stays null on any failure in the try block. onPostExecute then shows the timeout toast.
		JSONObject jsonObject = null;
		try {
			HttpEntity entity = HttpUtil.sendRequest(owner.url, owner.params,
					2, owner.activity);
			in = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String str = "";
			String line = null;
			while ((line = br.readLine()) != null) {
				str += line;
			}
			AppUtil.logInfo("响应json", str + "");

			// Closed as soon as the body is read. in stays non-null, so the finally block below
			// still runs its close and dismiss.
			in.close();
			jsonObject = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", ok + "");
				// A missing "stateCode" or "ok" throws JSONException and goes to the parse-error
				// branch.
				String stateCode = result.getString("stateCode");
				// stateCode 300 means the login session has expired
				if ("300".equals(stateCode)) {
					AppUtil.showToast(owner.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(owner.activity,
							LoginActivity.class);
					owner.activity.startActivity(intent);
					owner.activity.finish();
				} else {
					if ("true".equals(ok)) {
						owner.dialog.dismiss();
						// The callback runs only when the session is not expired. On the expired
						// path the activity is finished instead.
						owner.callback.onResult(true);
					} else {
						owner.dialog.dismiss();
						owner.callback.onResult(false);
					}
				}
			} catch (IllegalStateException e) {
				owner.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				owner.dialog.dismiss();
				AppUtil.showToast(owner.activity, "解析异常");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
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
