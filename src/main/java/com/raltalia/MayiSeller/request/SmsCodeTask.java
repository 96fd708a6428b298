/*
 * Sends the SMS code request off the main thread and parses the joined body as JSON. On the main
 * thread it dismisses the sender's dialog, shows the server's message and reports true or false. A
 * null result leads only to a timeout toast, and a body with missing keys leads only to a parse
 * toast. Neither calls the callback.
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

/**
 * 发送短信验证码
 */
class SmsCodeTask extends AsyncTask<Void, Void, JSONObject> {

	final SmsCodeSender outer;
	private InputStream is;

	SmsCodeTask(SmsCodeSender outer) {
		this.outer = outer;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// The stream is not closed in this method; after a successful parse it is closed in
		// onPostExecute's finally block.
		try {
			is = HttpUtil.sendRequest(outer.url, outer.params,
					2, outer.activity).getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			String string = "";
			while ((line = reader.readLine()) != null) {
				string += line;
			}
			AppUtil.logInfo("响应json", "" + string);
			return new JSONObject(string);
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
				// A body missing ok, message or stateCode throws before any branch, giving the
				// parse-error toast and no callback.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" + ok);
				String message = result.getString("message");
				String stateCode = result.getString("stateCode");
				// State "300" opens LoginActivity and finishes this activity without calling the
				// callback.
				if("300".equals(stateCode)){
					AppUtil.showToast(outer.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(outer.activity, LoginActivity.class);
					outer.activity.startActivity(intent);
					outer.activity.finish();
				}else{
					// Both outcomes show the server's message; only the flag passed to the
					// callback differs.
					if("true".equals(ok)){
						outer.dialog.dismiss();
						AppUtil.showToast(outer.activity, message);
						outer.callback.isSuccess(true);
					}else{
						outer.dialog.dismiss();
						AppUtil.showToast(outer.activity, message);
						outer.callback.isSuccess(false);
					}
				}
			} catch (IllegalStateException e) {
				outer.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				outer.dialog.dismiss();
				AppUtil.showToast(outer.activity, "解析异常");
				e.printStackTrace();
			} finally {
				// This is where the stream left open by doInBackground gets closed. It also
				// dismisses the dialog on the "300" path.
				if (is != null) {
					try {
						is.close();
						outer.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			outer.dialog.dismiss();
			AppUtil.showToast(outer.activity, "网络连接超时");
		}
	}
}
