/*
 * Verifies a phone number with a code and a caller-supplied session, then saves the login and
 * fills the shared user profile. commit stores tel and callback, builds the parameters, shows a
 * loading dialog and starts BaseAsyncTask, whose background step reads the reply into a
 * JSONObject. On success onPostExecute writes the username and new sessionKey to default
 * SharedPreferences, copies profile fields from data into MyApplication.userinfobean and passes
 * both to the callback. A stateCode of 300 goes to LoginActivity instead.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.UserInfoBean;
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

public class CheckMessageControl {

	private List<NameValuePair> params;
	private Activity context;
	private Dialog dialog;
	private String uri;
	/**
	 * tel is kept so the success handler can save it as the username.
	 */
	private String tel;
	private CheckIsScuccessCallBack callback;

	public CheckMessageControl(Activity context) {
		this.context = context;
	}

	public void commit(String tel,String message,String session,
			CheckIsScuccessCallBack callback) {
		this.tel = tel;
		this.callback = callback;
		uri = "https://s.shop.example/api/register/activeuser.htm?";
		ContentUtil.makeLog("URL", "" + uri);
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("registerVO.mobilephone",
				tel));
		params.add(new BasicNameValuePair("registerVO.mpverifycode",
				message));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				session));
		
		params = MD5Utils.getMD5uri(params);
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {

		private InputStream is;
		private SharedPreferences pref;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			try {
				HttpEntity entity = HttpUtils.getEntity(uri,
						params, 2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(
						new InputStreamReader(is));
				String res = "";
				String line;
				while (true) {
					if ((line = read.readLine()) != null) {
						res += line;
					} else {
						ContentUtil.makeLog("响应json", "" + res);
						// The stream is left open here and closed by onPostExecute's finally
						// block. Lines are joined without newlines before parsing.
						return new JSONObject(res);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, unparseable JSON included, yields null, which onPostExecute
				// reports as a timeout.
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			if (jo != null) {
				try {
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + status);
					String message = jo.getString("message");
					String statecode = jo.getString("stateCode");
					// 300: session expired, back to login
					if("300".equals(statecode)){
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					}else{
					if ("true".equals(status)) {
						
						String seaaion = jo.getJSONObject("data").getString("sessionKey");
						pref = PreferenceManager.getDefaultSharedPreferences(context);
						// Each edit is committed separately and synchronously, and both happen
						// before the profile fields are read. So a reply missing, say, nickname
						// still leaves the new sessionId stored, while the JSONException handler
						// skips the callback.
						pref.edit().putString("username",
								tel).commit();
						pref.edit().putString("sessionId", seaaion).commit();
						
						dialog.dismiss();
						// An existing bean is updated in place rather than replaced, so any other
						// state it holds carries over.
						if(MyApplication.userinfobean == null){
							MyApplication.userinfobean = new UserInfoBean();
						}
						
						String headPortraitUrl = jo.getJSONObject("data").getString("headPortraitUrl");
						MyApplication.userinfobean.setHeadIvUrl(headPortraitUrl);
						
						String userId = jo.getJSONObject("data").getString("userId");
						MyApplication.userinfobean.setUserId(userId);
						
						String nickname = jo.getJSONObject("data").getString("nickname");
						MyApplication.userinfobean.setNickName(nickname);
						
						String userMixId = jo.getJSONObject("data").getString("userMixId");
						MyApplication.userinfobean.setUserMixId(userMixId);
						
						// The callback receives the shared MyApplication.userinfobean instance
						// itself, so any change the caller makes to it is seen everywhere.
						callback.checkisSuccess(true,seaaion,MyApplication.userinfobean);
						
					} else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						// On failure the server message becomes the toast, and the callback gets
						// false with both values null.
						callback.checkisSuccess(false,null,null);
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
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
	
	

	public interface CheckIsScuccessCallBack {
		public void checkisSuccess(boolean isSuccess,String session,UserInfoBean userInfoBean);
	}
}
