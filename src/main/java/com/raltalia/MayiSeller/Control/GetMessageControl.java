/*
 * Loads one page of chat history with a given user and returns it as a list of ChatBean together
 * with the total record count. commit assembles the signed parameters, shows a loading dialog and
 * starts BaseAsyncTask. The task fetches the reply in the background and parses it on the UI
 * thread, then reports through GetMessageScuccessCallBack. The uri, params, callback and dialog
 * fields are shared with the task, so each commit overwrites them for that instance.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageControl {
	
	private Activity context;
	private List<NameValuePair> params;
	private String uri;
	private GetMessageScuccessCallBack callback;
	private Dialog dialog;
	public GetMessageControl(Activity context) {
		this.context=context;
	}
	/**
	 * count, currentPage and onePageCount are optional, and a null one leaves its key out
	 * entirely. For example, commit(key, null, "2", "20", cb) sends receiveUserKey, currentPage=2,
	 * onePageCount=20 and the session id.
	 */
	public void commit(String receiveUserKey,String count,String currentPage,String onePageCount,GetMessageScuccessCallBack callback){
		this.callback = callback;
		uri = "https://api.shop.example/api/chat/history.htm";
		ContentUtil.makeLog("URL", "" + uri);
		
		params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("receiveUserKey", receiveUserKey));
		if (count!=null) {
			params.add(new BasicNameValuePair("count", count));
		}
		if (currentPage!=null) {
			params.add(new BasicNameValuePair("currentPage", currentPage));
		}
		if (onePageCount!=null) {
			params.add(new BasicNameValuePair("onePageCount", onePageCount));
		}
		// The session id is appended after the optional keys, and then the whole list is signed.
		// params becomes the list MD5Utils.getMD5uri returns.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));
		params = MD5Utils.getMD5uri(params);
		dialog=DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		private InputStream is;
		private JSONArray mainja;
		private JSONObject datajo;
		private JSONObject jo;
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any exception during the request or parse yields null, which onPostExecute shows as
			// a timeout toast.
			try {
				HttpEntity entity = HttpUtils.getEntity(uri, GetMessageControl.this.params,
							2, context);
				is = entity.getContent();
					
				BufferedReader read = null;
				read = new BufferedReader(new InputStreamReader(is));
				String line = "", res = "";
				while ((line = read.readLine()) != null) {
					res += line;
				}
				ContentUtil.makeLog("响应json", ""+res);
				is.close();
				return new JSONObject(res);
				}catch (Exception e) {
						e.printStackTrace();
						return null;
					}
			}
			
			
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result!=null) {
				try {
					String ok = result.getString("ok");					
					ContentUtil.makeLog("ok", ""+ok);
					String message = result.getString("message");
					String statecode=result.getString("stateCode");
					// The expired-session check comes before ok, so a "300" reply redirects to
					// login and finishes the activity with no callback. The finally block still
					// closes the stream and dismisses the dialog.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent =new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						return;
					}
					if ("true".equals(ok)) {
							datajo = result.getJSONObject("data");
							// countRecord is handed to the callback as the raw string and is never
							// parsed as a number here.
							String countRecord = datajo.getString("countRecord");
							mainja = datajo.getJSONArray("list");
							ArrayList<ChatBean> list=new ArrayList<ChatBean>();
							// Each list entry needs all five string keys. Any missing key throws
							// JSONException, which drops the whole page and skips the callback.
							// data is kept as a string whatever type says.
							for (int i = 0; i < mainja.length(); i++) {
								ChatBean bean=new ChatBean();
								jo = mainja.getJSONObject(i);
								bean.setSendUserKey(jo.getString("sendUserKey"));
								bean.setReceiveUserKey(jo.getString("receiveUserKey"));
								bean.setType(jo.getString("type"));
								bean.setSendDateTime(jo.getString("sendDateTime"));
								bean.setData(jo.getString("data"));
								list.add(bean);
							}
							dialog.dismiss();
							// The list is empty, not null, when the page holds no messages.
							callback.isSuccess(true,countRecord,list);
					}else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						// When ok is not "true", the server message is toasted and the callback
						// gets (false, null, null).
						callback.isSuccess(false,null,null);
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				}finally{
					if (is!=null) {
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				// The timeout toast is shown, but isSuccess is not called on this path.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
		
	}
	public interface GetMessageScuccessCallBack{
		/**
		 * On success, countRecord and list are non-null; both are null when the server reports
		 * failure.
		 */
		public void isSuccess(boolean isSuccess,String countRecord,ArrayList<ChatBean> list);
	}

}
