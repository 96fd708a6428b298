/*
 * Runs one image upload in the background and turns the JSON reply into an ImageUploadCallback
 * call. doInBackground sends the request from the uploader's fields and parses the whole reply,
 * yielding null on any failure. onPostExecute then runs on the main thread and picks between
 * timeout, expired login, success and failure. The uploader's identifier comes back as the tag
 * every time.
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

class ImageUploadTask extends AsyncTask<Void, Void, JSONObject> {

	final ImageUploader host;
	private InputStream in;
	private JSONObject data;

	ImageUploadTask(ImageUploader host) {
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
			// readLine drops line breaks, so lines such as {"ok": and "true"} join to
			// {"ok":"true"}; JSON treats those breaks as whitespace, so parsing is unaffected.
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
				// getString throws JSONException when ok, message or stateCode is missing, which
				// lands in the parse-error branch below; it turns a boolean true into "true", so
				// the ok check matches either form.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" + ok);
				// 取出数据
				// a failure reply may come without data
				data = result.optJSONObject("data");
				String message = result.getString("message");
				String statecode = result.getString("stateCode");
				// An expired session skips the callback entirely and replaces the current screen
				// with LoginActivity.
				if ("300".equals(statecode)) {
					AppUtil.showToast(host.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(host.activity, LoginActivity.class);
					host.activity.startActivity(intent);
					host.activity.finish();
				} else {
					if ("true".equals(ok)) {

						String remoteFileUrl = data.getString("remoteFileUrl");
						String imgWidth = data.getString("imgWidth");
						String imgHeight = data.getString("imgHeight");
						host.callback.onResult(true, remoteFileUrl, host.identifier, imgWidth, imgHeight);

					} else {
						// 如果失败
						AppUtil.showToast(host.activity, message);
						host.callback.onResult(false, null, host.identifier, null, null);
					}
				}
			} catch (IllegalStateException e1) {
				host.callback.onResult(false, null, host.identifier, null, null);
				e1.printStackTrace();
			} catch (JSONException e1) {
				AppUtil.showToast(host.activity, "解析异常");
				host.callback.onResult(false, null, host.identifier, null, null);
				e1.printStackTrace();
			} finally {
				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

		} else {
			// json等于空，无网络的情况
			AppUtil.showToast(host.activity, "网络连接超时");
			host.callback.onResult(false, null, host.identifier, null, null);
		}
	}

}
