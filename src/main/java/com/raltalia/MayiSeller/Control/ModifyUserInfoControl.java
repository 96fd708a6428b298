/*
 * Submits a new nickname, and optionally a new avatar URL, for the logged-in user and reports the
 * outcome on the UI thread. commit fills the shared fields, builds the parameter list with the
 * session id, passes it through MD5Utils.getMD5uri, shows a loading dialog and starts
 * BaseAsyncTask. The task fetches and parses the reply in the background, and onPostExecute shows
 * toasts, redirects to login or calls back. The task reads uri, params, dialog and callback from
 * the outer instance at run time, so calls must not overlap.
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
 * 用户信息修改
 */
public class ModifyUserInfoControl {

	private Activity context;
	
	private Dialog dialog;
	
	
	private ModifyUserInfoCallBack callback;
	
	
	// 用于保存请求的键值对
	private List<NameValuePair> params;
	
	private String uri;
	String url,nickname;
	String shopname;
	String shopdescription;
	// 1. 初始化
	public ModifyUserInfoControl(Activity context) {
		this.context = context;
	}

	/**
	 * 提交用户信息修改
	 * 
	 * @param url
	 *            头像地址，为null时不修改
	 * @param nickname
	 *            昵称
	 * @param callback
	 */
	public void commit(String url,String nickname,ModifyUserInfoCallBack callback) {
		
		this.callback = callback;
		this.url=url;
		this.nickname=nickname;
		// 2.生成URI
		uri = "https://seller-api.example/api/user/modify_user.htm";
		ContentUtil.makeLog("URL", uri + "");

		// 3.把参数加入list中
		params = new ArrayList<NameValuePair>();
		// With a null url the headPortraitUrl key is left out entirely, so the avatar is not sent
		// and only the nickname changes.
		if(url!=null){
			params.add(new BasicNameValuePair("user.headPortraitUrl", url));
		}	
		params.add(new BasicNameValuePair("user.nickname", nickname));
		// The session id must be set before commit; a reply with stateCode 300 sends the user to
		// LoginActivity.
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
	 * Worker that performs the request; any exception while fetching, reading or parsing becomes a
	 * null result.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		protected JSONObject doInBackground(Void... unused) {
			try {
				// 6.获取：String数据
				HttpEntity entity = HttpUtils.getEntity(uri, params, 2, context);
				is = entity.getContent();
				// Lines are concatenated without their line breaks, since readLine removes them.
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
				// An empty body or non-JSON text throws here and is turned into null by the catch.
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
					// Missing ok, message or stateCode throws JSONException, which shows the
					// parse-error toast without calling the callback.
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok", status + "");
					String message = jo.getString("message");

					String statecode = jo.getString("stateCode");
					// The login-expired branch finishes this activity and skips the callback; the
					// finally block dismisses the dialog.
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
					// Because is is set before any parsing, it is non-null for every non-null jo,
					// so this close and dismiss always run on the parsed path.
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
				// Any background failure, including bad JSON, is reported as a connection timeout,
				// and the callback is not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
	

	/**
	 * Called with true when ok is "true", with false when the server reports a failure.
	 */
	public interface ModifyUserInfoCallBack {
		public void isSuccess(boolean is);
	}
	
}
