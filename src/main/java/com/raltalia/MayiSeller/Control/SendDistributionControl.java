/*
 * Submits a distribution record, passed in as a string, along with the current session, and
 * returns the server's resulting id through a callback. commit builds the parameters, taking the
 * session from MyApplication.session at call time. It then shows a loading dialog and starts
 * BaseAsyncTask. doInBackground fetches the response, closes the stream itself and parses the
 * JSON. onPostExecute then handles it on the UI thread: an expired session goes to LoginActivity,
 * success shows a toast and returns the "data" field, and failure shows the server message. The
 * task reads the outer fields, so commit must set them first.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.DialogUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;
import com.raltalia.MayiSeller.Util.MD5Utils;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交配货单接口
 * 
 */
public class SendDistributionControl {
	private Activity context = null;
	private String uri;
	private List<NameValuePair> params;
	private SendDistributionCallBack callback;
	private Dialog dialog;

	/**
	 * Kept from the last commit call; only commit uses it.
	 */
	String distribu;

	public SendDistributionControl(Activity context) {
		this.context = context;
	}

	/**
	 * 提交配货单
	 */
	public void commit(String distribu, SendDistributionCallBack callback) {
		this.callback = callback;
		this.distribu = distribu;
		uri = "https://api.shop.example/api/distribution/create_distribu.htm";
		ContentUtil.makeLog("URL", "" + uri);

		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("distribu", distribu));
		// The static session is read now, so a session that changes after commit does not affect
		// this request.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.session));
		// The list sent by doInBackground is the one getMD5uri returns, not the one built above.
		params = MD5Utils.getMD5uri(params);

		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();

		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpEntity entity;
				String json = "";
				entity = HttpUtils.getEntity(uri,
						SendDistributionControl.this.params,
						2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				while ((line = read.readLine()) != null) {
					json += line;
				}
				ContentUtil.makeLog("响应json", "" + json);
				// The stream is closed on success here, and the finally block in onPostExecute
				// closes it again when it was set.
				is.close();
				// A body that is not a JSON object throws here, so onPostExecute receives null.
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			if (jo != null) {
				try {
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = jo.getString("message");
					String stateCode = jo.getString("stateCode");
					// The "300" path starts LoginActivity and finishes this one without calling
					// the callback.
					if ("300".equals(stateCode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						if ("true".equals(ok)) {
							ContentUtil.makeToast(context, "提交成功");
							// The "data" field is returned as protocolId; if it is missing, the
							// JSONException path shows a parse toast and skips the callback.
							String protocolId = jo.getString("data");
							dialog.dismiss();
							callback.isSuccess(true, protocolId);
						} else {
							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.isSuccess(false, null);
						}
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Every caught exception in doInBackground ends up here and is shown as a timeout;
				// the callback is not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}

	/**
	 * 回调函数
	 * 
	 */
	public interface SendDistributionCallBack {
		/**
		 * protocolId is null whenever result is false.
		 */
		void isSuccess(boolean result, String protocolId);
	}
}
