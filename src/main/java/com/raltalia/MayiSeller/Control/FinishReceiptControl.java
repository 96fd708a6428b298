/*
 * Completes either an acceptance or a transfer, chosen by isRec, by posting a caller-given session
 * id and document number to one of two endpoints. The result is reported through
 * FinishCallBack.homeloadSuccess. commit picks the endpoint and parameter names, creates a loading
 * dialog and starts BaseAsyncTask. The task parses the reply in the background and branches on
 * stateCode and ok on the UI thread. Unlike its siblings, this class takes the session id as an
 * argument instead of reading MyApplication.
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

public class FinishReceiptControl {
	private  FinishCallBack callback;
	private List<NameValuePair> params;
	
	private Activity context;
	private Dialog dialog;
	private String uri;

	public FinishReceiptControl(Activity context) {
		this.context = context;
	}

	/**
	 * The caller must pass MEM_SID itself; acceptNo holds either an acceptance number or a
	 * transfer number, depending on isRec.
	 */
	public void commit(String MEM_SID, String acceptNo, String delete, boolean isRec,FinishCallBack callback) {
		// isRec true selects the acceptance endpoint and false the transfer endpoint; the same
		// flag picks the parameter name below, so the two always match.
		if(isRec){
			uri = "https://seller.shop.example/api/product/accept_complete.htm";	
		}else{
			uri = "https://seller.shop.example/api/product/transfer_complete.htm";
		}
		this.callback=callback;
		ContentUtil.makeLog("URL", uri + "");
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MEM_SID));
		// The same value is sent as "acceptNo" for an acceptance or as "tn" for a transfer. For
		// example, isRec false with acceptNo "T1" sends tn=T1.
		if(isRec){
			params.add(new BasicNameValuePair("acceptNo", acceptNo));
		}else{
			params.add(new BasicNameValuePair("tn", acceptNo));
		}
		// delete is optional: null leaves the parameter out entirely, while any non-null string,
		// even an empty one, is sent.
		if (null != delete) {
			params.add(new BasicNameValuePair("delete", delete));
		}
		params = MD5Utils.getMD5uri(params);

		// Creating the dialog here gives every branch of onPostExecute a dialog to dismiss.
		dialog = DialogUtil.createLoadingDialog(context, null);
		new BaseAsyncTask().execute();
	}
	public interface FinishCallBack {
		public void homeloadSuccess(boolean isSuccess);
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... arg0) {

			try {
				HttpEntity entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(new InputStreamReader(
						is));

				String line = "";
				String res = "";
				while ((line = read.readLine()) != null) {
					res += line;
				}
				ContentUtil.makeLog("响应json", res + "");
				// The stream stays open here and is closed in the finally block of onPostExecute.
				return new JSONObject(res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					String ok = result.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);

					String message = result.getString("message");
					String stateCode = result.getString("stateCode");
					// A "300" stateCode wins over ok: the user is sent to LoginActivity, the
					// activity finishes, and homeloadSuccess is not called.
					if("300".equals(stateCode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					}else if ("true".equals(ok)) {
						dialog.dismiss();
						callback.homeloadSuccess(true);
						

					} else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.homeloadSuccess(false);
						

					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");

					e.printStackTrace();
				} finally {
					try {
						// Runs after the success, failure and exception branches alike, closing
						// the stream that doInBackground opened and dismissing the dialog.
						if (null != is) {
							is.close();
							dialog.dismiss();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A null result covers every exception caught in doInBackground, so a malformed
				// reply also gets the timeout toast, and the callback is not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
}
