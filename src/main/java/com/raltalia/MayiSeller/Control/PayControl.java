/*
 * Pays an order from the account balance with a payment password and reports success or failure to
 * the caller. commit stores the callback and arguments, builds the parameter list with the session
 * id, passes it through MD5Utils.getMD5uri, shows a loading dialog and starts BaseAsyncTask. The
 * task reads the server reply in the background; onPostExecute maps it to a toast and a callback,
 * translating numeric failure codes into fixed messages. Unlike the other two requests, every
 * failure path except the login-expired one calls the callback with false, so callers can rely on
 * hearing back.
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
 * 支付控制类
 */
public class PayControl {

	private Activity context;
	
	private Dialog dialog;
	
	
	private PayScuccessCallBack callback;
	
	
	// 用于保存请求的键值对
	private List<NameValuePair> params;
	
	private String uri;
	String orderSn,payPwd;
	// 1. 初始化
	public PayControl(Activity context) {
		this.context = context;
	}

	/**
	 * 提交余额支付
	 * 
	 * @param orderSn
	 *            订单号
	 * @param payPwd
	 *            支付密码
	 * @param callback
	 */
	public void commit(String orderSn,String payPwd,PayScuccessCallBack callback) {
		
		this.callback = callback;
		this.orderSn=orderSn;
		this.payPwd=payPwd;
		// 2.生成URI
		uri = "https://seller-api.example/api/pay/yepay.htm";
		ContentUtil.makeLog("URL", uri + "");

		// 3.把参数加入list中
		params = new ArrayList<NameValuePair>();
		// The order number is sent under the key fkSn and the password as given; both pass through
		// MD5Utils.getMD5uri together with the session id.
		params.add(new BasicNameValuePair("fkSn", orderSn));
		params.add(new BasicNameValuePair("payPwd", payPwd));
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
	 * Background request; a null result stands for any exception during the fetch, read or parse.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		protected JSONObject doInBackground(Void... unused) {
			try {
				// 6.获取：String数据
				HttpEntity entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(new InputStreamReader(
						is));
				// readLine drops line endings, so the body is joined into one line before parsing.
				String s = "";
				while (true) {
					String thisLine = read.readLine();
					if (thisLine == null)
						break;
					s += thisLine;
				}

				ContentUtil.makeLog("响应json", s + "");
				is.close();
				// A body that is empty or not a JSON object throws and becomes null in the catch.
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
					// ok, message and stateCode must all exist; a missing key throws JSONException
					// and the catch reports failure.
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok", status + "");
					String message = jo.getString("message");

					String statecode = jo.getString("stateCode");
					// stateCode 300 means the session expired: LoginActivity replaces this screen
					// and no callback is made; the dialog is closed by the finally block.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					} else {
						// 支付成功
						if ("true".equals(status)) {

							ContentUtil.makeToast(context, "支付成功");
							dialog.dismiss();
							callback.isSuccess(true);
						} else {// 支付失败
							dialog.dismiss();
							// data carries a numeric failure code; codes 1 to 5 replace the server
							// message with a fixed text, and any other value keeps message. For
							// example data 4 shows the insufficient-balance text. A missing or
							// non-numeric data throws JSONException, caught below.
							int messageCode=jo.getInt("data");
							switch (messageCode) {
							case 1:
								message="未设置支付密码";
								break;
							case 2:
								message="支付密码不正确";
								break;
							case 3:
								message="订单状态已更改";
								break;
							case 4:
								message="余额不足";
								break;
							case 5:
								message="余额支付失败";
								break;
							}  
							
							
							ContentUtil.makeToast(context, message);
							callback.isSuccess(false);
						}
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
					// Every failure path reports false so the caller is not left waiting.
					callback.isSuccess(false);
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
					callback.isSuccess(false);
				} finally {
					// is is set before parsing, so it is non-null for any parsed reply; this block
					// closes it and dismisses the dialog, including on the 300 path.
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
				// Covers every background failure, not only timeouts.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
				callback.isSuccess(false);
			}
		}
	}
	

	/**
	 * Receives true only when ok is "true" and stateCode is not 300, and false on every other
	 * outcome except an expired login.
	 */
	public interface PayScuccessCallBack {
		public void isSuccess(boolean is);
	}
	
}
