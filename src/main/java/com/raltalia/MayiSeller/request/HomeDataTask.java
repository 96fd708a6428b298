/*
 * Fetches home data for HomeLoadRequest off the UI thread and hands the parsed reply to
 * owner.callback on the UI thread. doInBackground posts owner.url and owner.params through
 * HttpUtil, joins the body into one string and parses it, and any exception there yields null.
 * onPostExecute then routes on stateCode and ok, reading owner.activity, owner.dialog and
 * owner.callback, which must be set before execute. The response stream stays open between the two
 * phases and is closed in onPostExecute's finally block when a reply was parsed.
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

class HomeDataTask extends AsyncTask<Void, Void, JSONObject> {

	final HomeLoadRequest owner;
	private InputStream in;
	/**
	 * Holds the reply's data object and is set only on an ok reply.
	 */
	private JSONObject json;

	HomeDataTask(HomeLoadRequest owner) {
		this.owner = owner;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject jsonObject = null;
		try {
			// Any failure here is caught below and turns into a null result, including a null
			// entity, which makes getContent throw.
			HttpEntity entity = HttpUtil.sendRequest(owner.url, owner.params,
					2, owner.activity);
			in = entity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String str = "";
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped as the lines are joined, which does not affect JSON
				// parsing.
				str += line;
			}
			AppUtil.logInfo("响应json", str + "");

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
				// If ok, message or stateCode is absent, getString throws JSONException, which
				// goes to the parse-error branch before any callback runs.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", ok + "");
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
						// All six data fields must be present and of the right kind; one missing
						// throws before the dialog is dismissed and before the callback runs.
						json = result.getJSONObject("data");
						String goodsNum = json.getString("goodsNum");
						String orderNum = json.getString("orderNum");
						boolean isUnShipment = json
								.getBoolean("unShippment");
						boolean hasQuestionOrder = json
								.getBoolean("questionOrder");
						boolean hasUnAnswered = json
								.getBoolean("unAnswered");
						boolean hasReceive = json.getBoolean("receive");
						owner.dialog.dismiss();
						owner.callback
								.homeloadSuccess(true, goodsNum, orderNum,
										isUnShipment, hasQuestionOrder,
										hasUnAnswered, hasReceive);
					} else {
						owner.dialog.dismiss();
						AppUtil.showToast(owner.activity, message);
						// When the reply is not ok, the server's message is shown, then the
						// callback gets false with null texts and false flags.
						owner.callback.homeloadSuccess(false, null, null, false, false, false, false);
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
				// Closes the stream that doInBackground left open; in the 300 branch this is the
				// only place the dialog is dismissed.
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
