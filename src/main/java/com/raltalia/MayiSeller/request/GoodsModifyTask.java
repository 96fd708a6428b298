/*
 * Runs the goods-modify request off the main thread and turns the reply into a toast, a dialog
 * dismissal and a callback. doInBackground returns the parsed JSON, or null on any failure.
 * onPostExecute then either sends an expired session back to LoginActivity or reports the ok flag
 * to the owner's callback.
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
 * 异步任务，修改商品，向服务器发送请求
 */
class GoodsModifyTask extends AsyncTask<Void, Void, JSONObject> {
	final GoodsModifier owner;

	private InputStream stream;

	GoodsModifyTask(GoodsModifier modifier) {
		owner = modifier;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {

			stream = HttpUtil.sendRequest(owner.url,
					owner.params, 2, owner.context).getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String input = null;
			String json = "";
			// Lines are joined with no separator, which does not affect the parse because the
			// newlines between JSON tokens are only whitespace.
			while ((input = reader.readLine()) != null) {
				json = json + input;
			}
			AppUtil.logInfo("响应json", json + "");
			stream.close();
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
					AppUtil.showToast(owner.context, "登陆已过期,请重新登陆");
					Intent intent = new Intent(owner.context,
							LoginActivity.class);
					owner.context.startActivity(intent);
					owner.context.finish();
					return;
				}
				// getString turns a JSON boolean true into "true", so both forms count as success,
				// while any other value, such as "1", counts as failure.
				if ("true".equals(okStr)) {
					ok = true;
				} else {
					ok = false;
				}
				if (ok) {
					owner.dialog.dismiss();
					AppUtil.showToast(owner.context, "提交成功");
					owner.callback.isSuccess(true);


				} else {
					owner.dialog.dismiss();
					AppUtil.showToast(owner.context, message);
					owner.callback.isSuccess(false);
				}
			} catch (IllegalStateException e) {
				owner.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				owner.dialog.dismiss();
				AppUtil.showToast(owner.context, "解析异常");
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
			AppUtil.showToast(owner.context, "网络连接超时");
		}
	}

}
