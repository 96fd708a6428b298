/*
 * Performs the pay-confirmation call held in a PayConfirmRequest. doInBackground posts the
 * request's url and params through HttpUtil and parses the reply, returning null on any exception.
 * onPostExecute handles the result on the UI thread. A stateCode of 300 redirects to LoginActivity
 * and finishes the activity, and ok true reports success. Any other ok reports false after
 * toasting the server message, while a null result or a parse error only toasts, without calling
 * the callback.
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

class PayConfirmTask extends AsyncTask<Void, Void, JSONObject>{
	private InputStream stream;
	final PayConfirmRequest request;
	
	PayConfirmTask(PayConfirmRequest request) {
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
				// All three keys must be present; getString throws JSONException for a missing
				// one, which lands in the parse-error branch.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", ""+ok);
				String message = result.getString("message");
				String state = result.getString("stateCode");
				if("300".equals(state)){
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity, LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();
				}else if("true".equals(ok)){
					request.dialog.dismiss();
					request.callback.isSuccess(true);
					return ;
				}else{
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false);
				}
			} catch (IllegalStateException e) {
				request.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			}finally{
				// This runs after every try outcome, including the early return; it closes the
				// stream again and dismisses the dialog only when stream was set.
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
