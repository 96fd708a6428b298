/*
 * Runs the logo upload in the background and reports the JSON reply to LogoUploadCallback,
 * dismissing the loading dialog that LogoUploader showed. doInBackground parses the whole reply or
 * returns null on any failure. onPostExecute runs on the main thread and chooses between timeout,
 * expired login, success and failure by stateCode and ok. Only a success flag is passed on; the
 * reply's data is not read.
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

import org.json.JSONException;
import org.json.JSONObject;

class LogoUploadTask extends AsyncTask<Void, Void, JSONObject> {

	final LogoUploader host;
	private InputStream in;

	LogoUploadTask(LogoUploader host) {
		this.host = host;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject json = null;
		try {
			in = HttpUtil.sendRequestWithFile(host.keyName, host.url, host.params, 2,
			    host.identifier, host.activity).getContent();

			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String line = "";
			String response = "";
			// Lines are joined without their line breaks, which JSON parsing ignores as
			// whitespace.
			while ((line = rd.readLine()) != null) {
				response = response + line;
			}
			AppUtil.logInfo("响应json", "" + response);
			in.close();
			json = new JSONObject(response);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (result != null) {

			try {
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" + ok);
				String message = result.getString("message");
				String statecode = result.getString("stateCode");
				// With stateCode "300" no callback runs, and the activity is replaced by
				// LoginActivity.
				if ("300".equals(statecode)) {
					AppUtil.showToast(host.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(host.activity, LoginActivity.class);
					host.activity.startActivity(intent);
					host.activity.finish();
				} else {
					if ("true".equals(ok)) {
						host.dialog.dismiss();
						AppUtil.showToast(host.activity, "上传成功");
						host.callback.isSuccess(true);
					} else {
						// 如果失败
						host.dialog.dismiss();
						AppUtil.showToast(host.activity, message);
						host.callback.isSuccess(false);
					}
				}
			} catch (IllegalStateException e1) {
				host.dialog.dismiss();
				e1.printStackTrace();
			} catch (JSONException e1) {
				host.dialog.dismiss();
				AppUtil.showToast(host.activity, "解析异常");
				e1.printStackTrace();
			} finally {
				// Reached after every parsed reply; the dialog is dismissed again only if in is
				// set and close does not throw.
				if (in != null)
					try {
						in.close();
						host.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

		} else {
			// json等于空，无网络的情况
			host.dialog.dismiss();
			AppUtil.showToast(host.activity, "网络连接超时");
		}
	}

}
