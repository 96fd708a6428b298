/*
 * Sends a changed shop name and description to the server and reports the outcome on the UI
 * thread. commit stores the callback, builds the parameter list with the session id, passes it
 * through MD5Utils.getMD5uri, shows a loading dialog and starts BaseAsyncTask. The task reads the
 * response on a worker thread, and onPostExecute turns it into a toast, a login redirect or a
 * callback. The task reads uri, params, dialog and callback from the enclosing instance, so a
 * second commit before the first finishes replaces those fields under the running task.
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
 * 店铺信息修改
 */
public class ModifyShopControl {

	private Activity context;
	
	private Dialog dialog;
	
	
	private ModifyShopIsScuccessCallBack callback;
	
	
	// 用于保存请求的键值对
	private List<NameValuePair> params;
	
	private String uri;
	
	String shopname;
	String  shopdescription;
	// 1. 初始化
	public ModifyShopControl(Activity context) {
		this.context = context;
	}

	/**
	 * 提交店铺信息修改
	 * 
	 * @param shopname
	 *            店铺名称
	 * @param shopdescription
	 *            店铺描述
	 * @param callback
	 */
	public void commit(String shopname,String shopdescription,ModifyShopIsScuccessCallBack callback) {
		
		this.callback = callback;
		this.shopname=shopname;
		this.shopdescription=shopdescription;
		// 2.生成URI
		uri = "https://seller-api.example/api/shop/modify.htm";
		ContentUtil.makeLog("URL", uri + "");

		// 3.把参数加入list中
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop.shopName", shopname));
		params.add(new BasicNameValuePair("shop.description", shopdescription));
		// The session id is sent with every request; a stateCode of 300 in the reply sends the
		// user back to login.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",MyApplication.session));
		
		// 4.生成加密的URI
		params = MD5Utils.getMD5uri(params);
		// 5.显示进度圈
		this.dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		// 6.开始联网
		new BaseAsyncTask().execute();

	}
	
	
	
	/**
	 * Runs the request off the UI thread; doInBackground returns null for any network, read or
	 * JSON failure.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		protected JSONObject doInBackground(Void... unused) {
			try {
				// 6.获取：String数据
				HttpEntity entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();
				// readLine strips line endings, so the lines are joined with no separator before
				// parsing.
				BufferedReader read = new BufferedReader(new InputStreamReader(
						is));
				String s = "";
				while (true) {
					String thisLine = read.readLine();
					if (thisLine == null)
						break;
					s += thisLine;
				}

				ContentUtil.makeLog("响应json", s + "");
				is.close();
				// An empty or non-JSON body makes the constructor throw, which lands in the catch
				// and yields null.
				return new JSONObject(s);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);

			if (jo != null) {

				try {
					// getString throws JSONException if ok, message or stateCode is missing, so
					// all three keys must be present even on success.
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok", status + "");
					String message = jo.getString("message");

					String statecode = jo.getString("stateCode");
					// stateCode 300 is checked before ok: the activity is replaced by
					// LoginActivity and the callback is not invoked, while the dialog is closed by
					// the finally block.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						// 修改成功
						if ("true".equals(status)) {

							ContentUtil.makeToast(context, "修改成功");
							dialog.dismiss();
							callback.isSuccess(true);
						} else {// 修改失败
							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.isSuccess(false);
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
					// is was assigned before parsing, so it is non-null whenever jo is; this block
					// runs for every parsed response and is the only dismiss on the 300 path.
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
				// Reached for any failure in doInBackground, not only timeouts; the callback is
				// not invoked here.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
	

	/**
	 * Receives true only when ok is "true" and stateCode is not 300.
	 */
	public interface ModifyShopIsScuccessCallBack {
		public void isSuccess(boolean is);
	}
	
}
