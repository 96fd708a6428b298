/*
 * Runs the network step of an AcceptCompleteRequest. doInBackground posts request.url with
 * request.params and parses the whole body as JSON. onPostExecute runs on the UI thread, dismisses
 * request.dialog and acts on ok and stateCode. The stream field is shared between the two steps,
 * and the finally block closes it a second time. A stateCode of 300 sends the user to
 * LoginActivity and finishes request.activity.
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
 * Sends the query for request and, on success, hands the raw data string to request.callback.
 */
class AcceptCompleteTask extends AsyncTask<Void, Void, JSONObject> 
{
	final AcceptCompleteRequest request;

	AcceptCompleteTask(AcceptCompleteRequest request) 
	{
		this.request = request;
	}

	/**
	 * Shared between the background and UI steps. In onPostExecute its being non-null is also the
	 * condition for the dismiss in finally.
	 */
	private InputStream stream;

	@Override
	protected JSONObject doInBackground(Void... params) 
	{		
		try 
		{
			// Any exception, including an unparsable body, returns null, shown as a network
			// timeout.
			stream = HttpUtil.sendRequest(request.url,request.params,2 , request.activity)
					.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String temp = "";
			String jsonString = "";
			// Lines are joined without separators, which leaves JSON meaning unchanged because
			// line breaks there are only whitespace.
			while ((temp = reader.readLine()) != null) 
			{
				jsonString += temp;
			}
			
			AppUtil.logInfo("响应json", "" +jsonString);
			
			stream.close();
			
		
			return new JSONObject(jsonString);
		} catch (Exception e) 
		{
			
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
				// getString throws when ok or stateCode is missing, which leads to the
				// JSONException branch and its parse toast.
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" +ok);
				
				String stateCode=result.getString("stateCode");
				// data is read before branching; a response without data (a failure, or 300) gives "".
				String data=result.optString("data");
								
				// 300 is checked first. Dismissal is left to the finally block and the callback is
				// not called.
				if("300".equals(stateCode))
				{
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					//跳转到登陆页面
					Intent intent=new Intent(request.activity, LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();
				
				}else if("true".equals(ok))
				{					
					// For NewReceipt.saveNew, data is the new acceptNo.
					request.dialog.dismiss();
					request.callback.isSuccess(true,data);				
					
				} else 
				{
					request.dialog.dismiss();
					// Failure passes null data and shows no message.
					request.callback.isSuccess(false,null);
				}
			}
			catch (IllegalStateException e)
			{				
				request.dialog.dismiss();
				e.printStackTrace();
			}
			catch (JSONException e) 
			{
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");			
				e.printStackTrace();
			}
			finally
			{
				try {
					if(stream !=null)
					{
						// A non-null result means stream was set, so this dismiss always runs on
						// this path, including after the 300 branch.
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
			// A null result covers every background failure, not only timeouts.
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");	
						
		}
	}
}
