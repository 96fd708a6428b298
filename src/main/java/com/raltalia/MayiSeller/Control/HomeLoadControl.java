/*
 * Fetches the seller home-page summary for one session id. commit builds the request parameters,
 * creates a loading dialog and starts BaseAsyncTask, which reads the whole HTTP response into one
 * JSONObject in the background. On the UI thread, onPostExecute then takes one of three paths: it
 * sends the user to LoginActivity when stateCode is "300", hands the data fields to
 * HomeLoadCallBack, or shows the server message. The task reads uri, params, context, dialog and
 * callback from the outer object, so commit must set them before execute, and a second commit
 * overwrites them for any task still running.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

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

public class HomeLoadControl {

	public interface HomeLoadCallBack {
		/**
		 * isSecc is true only when the data fields were parsed; on an ok other than "true" the
		 * callback gets null for both counts and false for every flag.
		 */
		void homeloadSuccess(boolean isSecc,String goodsNum,String orderNum,boolean unShippment,boolean questionOrder,boolean unAnswered,boolean receive);
	}

	private Activity context;
	private Dialog dialog;
	private String uri;
	private List<NameValuePair> params;
	private HomeLoadCallBack callback;

	public HomeLoadControl(Activity context) {
		this.context = context;
	}

	public void commit(String sessionid,HomeLoadCallBack callback) {
		this.callback = callback;

		// The endpoint is fixed; only the session id changes between calls.
		uri = "https://seller.shop.example/api/shortcut/load_home.htm";

		ContentUtil.makeLog("URL", "" + uri);
		
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", sessionid));

		// MD5Utils.getMD5uri returns the list that is actually sent, replacing the one built
		// above.
		params=MD5Utils.getMD5uri(params);
		
		dialog=DialogUtil.createLoadingDialog(context, null);
		new BaseAsyncTask().execute();

	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		
		/**
		 * Opened in doInBackground and not closed there; the finally block of onPostExecute closes
		 * it.
		 */
		private InputStream is;
		private JSONObject datajo;  

		@Override
		protected JSONObject doInBackground(Void... params) {
			String result = "";
			try {
				HttpEntity entity = HttpUtils.getEntity(uri, 
						HomeLoadControl.this.params, 2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				// readLine strips line breaks, so a response spread over several lines is joined
				// into one string before parsing.
				while ((line = read.readLine()) != null) {
					result = result + line;
				}
				ContentUtil.makeLog("响应json", "" + result);
				return new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure, including an empty or non-JSON body, ends here as null, which
			// onPostExecute reports with the network-timeout toast.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {

				try {
					String ok = result.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = result.getString("message");
					String statecode=result.getString("stateCode");
					// stateCode is compared as a string; "300" starts LoginActivity, finishes this
					// Activity and returns, so neither callback branch runs.
					if("300".equals(statecode)){
						ContentUtil.makeToast(context,"登陆已过期,请重新登陆");
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						return;
					}
					
					if ("true".equals(ok)) {
						// A missing key inside data throws JSONException, so the callback is not
						// called and only the parse-error toast appears.
						datajo=result.getJSONObject("data");
						String goodsNum = datajo.getString("goodsNum");//可售
						String orderNum = datajo.getString("orderNum");//已售
						boolean unShippment = datajo.getBoolean("unShippment");//待发货
						boolean questionOrder = datajo.getBoolean("questionOrder");//异常订单
						boolean unAnswered = datajo.getBoolean("unAnswered");//未回复
						boolean receive = datajo.getBoolean("receive");//未收货
						dialog.dismiss();
						callback.homeloadSuccess(true, goodsNum, orderNum, unShippment, questionOrder, unAnswered, receive);
					} else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.homeloadSuccess(false, null, null, false, false, false, false);
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				} finally {
					// Once a non-null result reaches this branch, is was set in doInBackground, so
					// the stream is closed and the dialog dismissed here even after the "300"
					// return.
					if (null != is) {
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}

}
