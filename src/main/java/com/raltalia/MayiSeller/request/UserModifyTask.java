/*
 * Sends a user-modification request held by a UserModifier and reports the outcome. doInBackground
 * posts the modifier's url and params and parses the full body. onPostExecute then shows a success
 * toast or the server's message, dismisses the modifier's dialog and calls its callback; on an
 * expired session it instead opens LoginActivity and finishes the context.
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

/**
 * 提交修改请求并处理结果
 */
class UserModifyTask extends AsyncTask<Void, Void, JSONObject> {
	/**
	 * Holds the url, params, context, dialog and callback read by this task. The context must be
	 * an Activity, since the 300 branch calls finish() on it.
	 */
	final UserModifier request;

	/**
	 * The constructor only stores the modifier; its fields are read later, when the task runs, so
	 * changes made in between are seen.
	 */
	UserModifyTask(UserModifier modifier) {
		this.request = modifier;
	}

	/**
	 * Shared by both methods so the finally block can close it; it stays null when sendRequest or
	 * getContent throws.
	 */
	private InputStream stream;

	@Override
	protected JSONObject doInBackground(Void... params) 
	{		
		try {
			// Any failure here, including an unparsable body, returns null, which onPostExecute
			// reports as a network timeout.
			stream = HttpUtil.sendRequest(request.url,request.params,2 , request.context)
					.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String temp = "";
			String jsonString = "";
			// readLine drops line breaks, which JSON does not need between tokens.
			while ((temp = reader.readLine()) != null) {
				jsonString += temp;
			}
			
			AppUtil.logInfo("响应json", "" +jsonString);
			
			// Closed here and again in the finally block; a parse failure after this point still
			// leaves stream set.
			stream.close();
			
		
			return new JSONObject(jsonString);
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
		}		
	}

	@Override
	protected void onPostExecute(JSONObject result) 
	{		
		super.onPostExecute(result);
				
		if (result != null) 
		{
			try 
			{
				// ok, message and stateCode are all required. A missing key throws JSONException
				// and ends in the parse-error toast.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" +ok);
				String msg =result.getString("message");			
				String stateCode=result.getString("stateCode");
				
				// stateCode 300 is checked before ok. This branch leaves dismissing the dialog to
				// the finally block and does not call the callback.
				if("300".equals(stateCode))
				{
					AppUtil.showToast(request.context, "登陆已过期,请重新登陆");
					//跳转到登陆页面
					Intent intent=new Intent(request.context, LoginActivity.class);
					request.context.startActivity(intent);
					request.context.finish();
				
				}else if("true".equals(ok))
				{			
					// Unlike the failure path, success shows a fixed toast of its own instead of
					// the server's message.
					AppUtil.showToast(request.context, "修改成功");
					request.dialog.dismiss();
					request.callback.isSuccess(true);								
				} else 
				{
					request.dialog.dismiss();
					AppUtil.showToast(request.context, msg);
					request.callback.isSuccess(false);
				}
			}
			catch (IllegalStateException e)
			{				
				// This path shows no toast and never calls the callback.
				request.dialog.dismiss();
				e.printStackTrace();
			}
			catch (JSONException e) 
			{
				// The parse-error path also leaves the callback uncalled.
				request.dialog.dismiss();
				AppUtil.showToast(request.context, "解析异常");			
				e.printStackTrace();
			}
			finally
			{
				try {
					// stream is non-null whenever a response arrived, so this dismisses the dialog
					// on every branch above, including 300.
					if(stream !=null)
					{
						stream.close();
						request.dialog.dismiss();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		else 
		{
			// The callback is not called here, so a caller waiting on it hears nothing after a
			// failed request.
			request.dialog.dismiss();
			AppUtil.showToast(request.context, "网络连接超时");	
						
		}
	}
}
