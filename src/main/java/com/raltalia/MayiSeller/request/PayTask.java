/*
 * Runs the balance-payment request off the UI thread and turns the JSON reply into UI feedback.
 * doInBackground sends the signed params, joins the response lines into one string and parses it,
 * returning null on any exception. onPostExecute branches on stateCode and ok. A stateCode of 300
 * sends the user to LoginActivity, ok "true" reports success, and anything else maps the data code
 * to a message. The listener is told the outcome in every case except session expiry.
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
 * 余额支付
 */
class PayTask extends AsyncTask<Void, Void, JSONObject> 
{
	final PayRequest request;
	
	PayTask(PayRequest request)
	{
		this.request =request;
	}
	
	private InputStream stream;
	
	@Override
	protected JSONObject doInBackground(Void... params) 
	{
		try 
		{
			stream = HttpUtil.sendRequest(request.url,request.params,2 , request.activity)
					.getContent();
			
			BufferedReader reader =new BufferedReader(new InputStreamReader(stream));
			
			String temp="";
			String jsonString="";
			
			while((temp=reader.readLine())!=null)
			{
				jsonString+=temp;		
			}
			
			AppUtil.logInfo("响应json", "" +jsonString);
			
			stream.close();
			
			return new JSONObject(jsonString);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			// A null result makes onPostExecute show the connection-timeout toast, whatever the
			// real error was.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) 
	{
		super.onPostExecute(result);

		if(result !=null)
		{
			try
			{
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", "" +ok);
				String msg =result.getString("message");
				String stateCode = result.getString("stateCode");

				if("300".equals(stateCode))
				{
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					//跳转到登陆页面
					Intent intent=new Intent(request.activity, LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();					
				}

				else if("true".equals(ok))
				{
					AppUtil.showToast(request.activity, "支付成功");
					request.progressDialog.dismiss();
					request.listener.isSuccess(true);	
				}
				else
				{
					request.progressDialog.dismiss();
					
					// The server's message stays the default, and a data code from 1 to 5 replaces
					// it with a fixed text; for example, 4 gives the insufficient-balance text. A
					// missing or non-integer data goes to the JSONException handler.
					int data =result.getInt("data");
					
					switch (data) {
					case 1:
						msg="未设置支付密码";
						break;
					case 2:
						msg="支付密码不正确";
						break;
					case 3:
						msg="订单状态已更改";
						break;
					case 4:
						msg="余额不足";
						break;
					case 5:
						msg="余额支付失败";
						break;
					default:
						break;
					}
					AppUtil.showToast(request.activity, msg);
					request.listener.isSuccess(false);	
				}
			} catch (IllegalStateException e)
			{
				request.progressDialog.dismiss();
				e.printStackTrace();
				request.listener.isSuccess(false);	
			} 
			catch (JSONException e) 
			{
				request.progressDialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
				request.listener.isSuccess(false);	
			}finally
			{
				try
				{
					// stream is set whenever result is non-null, so this also closes the dialog on
					// the session-expiry branch, which does not dismiss it itself.
					if(stream !=null)
					{
						stream.close();
						request.progressDialog.dismiss();
					}					
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}				
			}
		}
		else
		{
			request.progressDialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");
			request.listener.isSuccess(false);	
		}		
	}
}
