/*
 * Fetches the server's version text for VersionChecker off the UI thread and reports it to
 * owner.callback on the UI thread. doInBackground posts owner.url and owner.params, then joins and
 * parses the body, and returns null on any exception. Unlike HomeDataTask and LoginCheckTask, a
 * parse error or no reply still reaches the callback with false and null. Only the 300 branch and
 * IllegalStateException skip the callback.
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

class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {
	
	final VersionChecker owner;
	private InputStream in;

	VersionCheckTask(VersionChecker owner) {
		this.owner = owner;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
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

			// Closed as soon as it has been read, but in stays set, so onPostExecute's finally
			// closes it again and dismisses the dialog there.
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
				// A missing message or stateCode throws JSONException, and that branch reports
				// failure to the callback.
				String message = result.getString("message");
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
						// data is read as text; if it is missing, the exception goes to the
						// JSONException branch.
						String version = result.getString("data");
						owner.dialog.dismiss();
						owner.callback.isSuccess(true, version);
					} else {
						owner.dialog.dismiss();
						AppUtil.showToast(owner.activity, message);
						owner.callback.isSuccess(false, null);
					}
				}
			} catch (IllegalStateException e) {
				owner.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				owner.dialog.dismiss();
				AppUtil.showToast(owner.activity, "解析异常");
				// The callback gets false with a null version, the same as when the reply is not
				// ok.
				owner.callback.isSuccess(false, null);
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
			// No reply could be parsed, and the caller still gets false with a null version.
			owner.callback.isSuccess(false, null);
		}
	}

}
