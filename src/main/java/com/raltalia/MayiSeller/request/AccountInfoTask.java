/*
 * Performs the account-info call described by an AccountInfoRequest and delivers the outcome.
 * doInBackground sends the request's url and params through HttpUtil and parses the body into a
 * JSONObject, or returns null on any failure. onPostExecute then handles the result on the UI
 * thread. A stateCode of 300 sends the user to LoginActivity and finishes the activity. When ok is
 * true, data.realname and data.identityCard go to the callback; anything else shows the server
 * message and reports false.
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

class AccountInfoTask extends AsyncTask<Void, Void, JSONObject>{
	
	private InputStream stream;
	final AccountInfoRequest request;
	
	
	AccountInfoTask(AccountInfoRequest request) {
		super();
		this.request = request;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return fetchResponse(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		handleResponse(result);
	}
	
	protected JSONObject fetchResponse(Void... params) {
		JSONObject object = null;
		try {
			stream = HttpUtil.sendRequest(request.url, request.params, 2, request.activity).getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			String str="";
			String line = null;
			while((line=br.readLine())!=null){
				str += line;
			}
			AppUtil.logInfo("响应json", ""+str);
			stream.close();
			// A failure anywhere above, whether network, reading or non-object JSON, is caught
			// below and yields null.
			object = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	protected void handleResponse(JSONObject result) {
		super.onPostExecute(result);
		if(result!=null){
			try {
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", ""+ok);
				String message = result.getString("message");
				String state = result.getString("stateCode");
				// This is checked before ok, so an expired session wins; in this branch the dialog
				// is dismissed only by the finally block, and only when stream is non-null.
				if("300".equals(state)){
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity, LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();
				}else if("true".equals(ok)){
					request.dialog.dismiss();
					String identityCard = result.getJSONObject("data").getString("identityCard");
					String realname = result.getJSONObject("data").getString("realname");
					request.callback.isSuccess(true, realname, identityCard);
					
					return ;
				}else{
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false, null, null);
					
				}
			} catch (IllegalStateException e) {
				request.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			}finally{
				if(stream!=null){
					try {
						stream.close();
						request.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}
		}else{
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");
		}
	}
}
