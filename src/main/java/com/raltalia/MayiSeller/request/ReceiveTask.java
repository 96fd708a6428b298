/*
 * Downloads and parses the received-goods list off the UI thread. doInBackground returns the
 * parsed JSON, or null on any exception. onPostExecute redirects to LoginActivity on stateCode
 * 300, builds ReceiveBean objects from the data array when ok is "true", and otherwise toasts the
 * server message. The listener is called only in the ok branches. A null result, session expiry or
 * a caught exception just close the dialog, most of them with a toast.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.ReceiveBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取接收商品列表
 */
class ReceiveTask extends AsyncTask<Void, Void, JSONObject> 
{
	final ReceiveRequest request;
	
	ReceiveTask(ReceiveRequest request)
	{
		this.request =request;
	}
	
	private InputStream stream;
	
	private JSONArray jsonArray;
	
	private JSONObject jsonItem;
	
	private ReceiveBean receiveBean;
	
	private ArrayList beans;
	
	/**
	 * These are running counters for each type and start at zero in each task instance, so ids
	 * restart at 1 on every submit.
	 */
	private int zeroTypeCount =0;
	
	private int otherTypeCount =0;
	
	@Override
	protected JSONObject doInBackground(Void... params) 
	{
		try 
		{
			stream = HttpUtil.sendRequest(request.url,request.params,2 , request.activity)
					.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String temp = "";
			String jsonString = "";
			while ((temp = reader.readLine()) != null) 
			{
				jsonString += temp;
			}
			
			AppUtil.logInfo("响应json", "" +jsonString);
			
			// The stream is closed later, in the finally block of onPostExecute.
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
					jsonArray =result.getJSONArray("data");
					beans =new ArrayList();				
					
					for(int i=0;i<jsonArray.length();i++)
					{
						jsonItem =jsonArray.getJSONObject(i);
						
						receiveBean =new ReceiveBean();
						receiveBean.setNo(jsonItem.getString("no"));
						receiveBean.setType(jsonItem.getString("type"));
						
						//更改商品编号，区分商品类型
						if("0".equals(jsonItem.getString("type")))
						{
							zeroTypeCount +=1;
							receiveBean.setId(zeroTypeCount+"");
						}						
						else 
						{
							otherTypeCount +=1;
							receiveBean.setId(otherTypeCount+"");
						}
						
						beans.add(receiveBean);
					}			
					//回调到返回值
					request.dialog.dismiss();
					// The listener receives the whole list, which is empty when data has no items.
					request.listener.onResult(true,beans);				
				}
				else
				{
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, msg);
					request.listener.onResult(false,null);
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
				try 
				{
					// stream is non-null whenever result is, so this also closes the dialog on the
					// session-expiry branch.
					if(stream !=null)
					{
						stream.close();
						request.dialog.dismiss();
					}
					
				} catch (IOException e)
				{
					e.printStackTrace();
				}				
			}
		}
		
		else 
		{
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");			
		}
	}
}
