/*
 * Uploads a local file for the signed-in seller to the shop strokes endpoint and hands the
 * server's reply to a callback. commit stores its arguments in fields, builds the signed session
 * parameter list, shows a loading dialog and starts BaseAsyncTask. The task's doInBackground reads
 * the HTTP response into one JSON object, and onPostExecute interprets that object on the UI
 * thread. The task reads the fields that commit sets, so those fields belong to one upload at a
 * time.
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

public class UploadDianzhaoControl {
	String key;		//参数key
	String filepath;	//文件的绝对路径
	private Activity context;
	private String uri;
	private List<NameValuePair> params;
	private UploadDianzhaoCallBack callback;
	private Dialog dialog;
	/**
	 * The session id is the only parameter before MD5Utils.getMD5uri, whose return value replaces
	 * params. filepath and key go to HttpUtils.getEntity separately from this list.
	 */
	public void commit(Activity context, final String filepath,final String key, UploadDianzhaoCallBack callback) {
		this.callback = callback;
		this.context = context;
		this.filepath = filepath;
		this.key = key;
		uri = "https://api.shopseller.example/api/shop/upload_strokes.htm";
		ContentUtil.makeLog("URL", "" + uri);
		// 添加value
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.session));
		// 加密
		params = MD5Utils.getMD5uri(params);
		
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}

	/**
	 * The response stream is kept in a field so that onPostExecute can close it again, and so that
	 * its presence lets the finally block dismiss the dialog.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			try {
				// 2 为 POST 请求
				HttpEntity entity = HttpUtils.getEntity(key, uri,params, 2, filepath,context);
				 is = entity.getContent(); 
				 // Lines are joined with no separator. JSON allows no raw line break inside a
				 // string value, so this loses only whitespace between tokens.
				 BufferedReader read=new BufferedReader(new InputStreamReader(is));
				 String res="";
				while(true){
				String line =read.readLine();
				if(line==null){
					break;
				}
				res+=line;
				}
				 
				ContentUtil.makeLog("响应json", "" + res);
				is.close();
				// 以上部分取json内容
				return new JSONObject(res);
			} catch (Exception e) {
				// Any failure here ends as a null result: a network error, an empty body or text
				// that is not JSON. onPostExecute reports null as a network timeout.
				e.printStackTrace();
			}
			return null;

		}


		@Override
		protected void onPostExecute(JSONObject jo) {
			// 获取json，解析
			super.onPostExecute(jo);
			if (jo != null) {
				try {
					// getString throws JSONException when ok, message or stateCode is missing. A
					// reply lacking any of them goes to the parse-error toast, and the callback is
					// not called.
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = jo.getString("message");
					
					String   statecode = jo.getString("stateCode");
					// A stateCode of "300" opens LoginActivity and finishes this activity without
					// calling the callback. On this path the dialog is dismissed only by the
					// finally block.
					if("300".equals(statecode)){
						
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent =new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						
						
					}
					else{
					
					if ("true".equals(ok)) {
						dialog.dismiss();
						ContentUtil.makeToast(context, "上传成功");
						// data is read with getString after the success toast is shown. A success
						// reply without data therefore also raises JSONException, which shows the
						// parse-error toast.
						callback.isSuccess(true,jo.getString("data"));		//上传成功
					} else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false,null);				//上传没成功
						
					}
					}
				}
				catch (IllegalStateException e) {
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
			}
			else{
				// Null means doInBackground failed, so only a toast is shown and the callback is
				// not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}

		}

	}

	/**
	 * The callback gets true with the reply's data string, or false with null when ok is anything
	 * other than "true". It is not called for session expiry, parse errors or network failure.
	 */
	public interface UploadDianzhaoCallBack {
		void isSuccess(boolean isSuccess,String weburl);
	}
}
