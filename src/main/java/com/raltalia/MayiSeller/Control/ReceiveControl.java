/*
 * Fetches the receipt numbers for a session and hands them back as a list of ReceiveBean objects.
 * commit fills the shared fields (uri, params, callback, dialog), shows a loading dialog and
 * starts BaseAsyncTask. doInBackground reads the whole response into a JSONObject off the UI
 * thread. onPostExecute then runs on the UI thread, branches on stateCode and ok, and reports
 * through ReceiveCallBack. The task reads those outer fields when it runs, so a second commit
 * while a task is in flight overwrites them for both.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.ReceiveBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取领收单号接口
 * 
 */
public class ReceiveControl {
	/**
	 * An Activity rather than a plain Context, because the expired-session path calls
	 * startActivity and finish on it.
	 */
	private Activity context = null;
	private String uri;
	private List<NameValuePair> params;

	private ReceiveCallBack callback;
	private Dialog dialog;

	public ReceiveControl(Activity context) {
		this.context = context;
	}

	/**
	 * 获取领收单号
	 */
	public void commit(String sessionid, ReceiveCallBack callback) {
		this.callback = callback;
		uri = "https://api.shop.example/api/product/receive.htm";
		ContentUtil.makeLog("URL", "" + uri);

		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", sessionid));
		// The list is replaced by what getMD5uri returns, and that returned list is what
		// doInBackground sends.
		params = MD5Utils.getMD5uri(params);
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Per-type counters held by each task instance, so numbering restarts at 1 on every
		 * commit.
		 */
		private int count0 = 0;
		private int count1 = 0;

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			if (jo != null) {
				try {
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = jo.getString("message");
					String stateCode = jo.getString("stateCode");
					// On "300" the user is sent to LoginActivity and this activity finishes; the
					// callback is not called, and the dialog is dismissed only by the finally
					// block.
					if ("300".equals(stateCode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						if ("true".equals(ok)) {
							ja = jo.getJSONArray("data");
							list = new ArrayList<ReceiveBean>();
							for (int i = 0; i < ja.length(); i++) {
								item = ja.getJSONObject(i);
								bean = new ReceiveBean();
								bean.setNo(item.getString("no"));
								bean.setType(item.getString("type"));
								// Items of type "0" and all other items are numbered separately;
								// for types 0, 1, 0 the ids are 1, 1, 2.
								if ("0".equals(item.getString("type"))) {
									count0 = count0 + 1;
									bean.setId(count0 + "");
								} else {
									count1 = count1 + 1;
									bean.setId(count1 + "");
								}
								list.add(bean);
							}
							// On success the callback gets the fully built list; on failure it
							// gets false and null.
							dialog.dismiss();
							callback.receiveisSuccess(true, list);
						} else {
							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.receiveisSuccess(false, null);
						}
					}
				} catch (IllegalStateException e) {
					// On parse errors the dialog closes but the callback is never called, so the
					// caller gets no result.
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				} finally {
					// doInBackground leaves the stream open, so it is closed here on every path
					// where it was set.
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
				// A null result means doInBackground caught an exception while connecting, reading
				// or parsing; every such case shows the same timeout toast and skips the callback.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				HttpEntity entity;
				String json = "";
				entity = HttpUtils.getEntity(uri, ReceiveControl.this.params,
						2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				while ((line = read.readLine()) != null) {
					// The lines are joined with no separator, so line breaks are dropped before
					// parsing.
					json += line;
				}
				ContentUtil.makeLog("响应json", "" + json);
				// A body that is not a JSON object throws here, and the catch turns that into a
				// null result.
				return new JSONObject(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Set on the background thread and closed later in onPostExecute on the UI thread.
		 */
		private InputStream is;
		private ArrayList<ReceiveBean> list;
		private JSONArray ja;
		private JSONObject item;
		private ReceiveBean bean;
	}

	/**
	 * 回调函数
	 * 
	 */
	public interface ReceiveCallBack {
		/**
		 * list is null whenever isSuccess is false.
		 */
		void receiveisSuccess(boolean isSuccess, ArrayList<ReceiveBean> list);
	}
}
