/*
 * Uploads a shop logo image for the signed-in seller and reports only whether the server accepted
 * it. commit records the activity, file path and key, builds the signed session parameter list,
 * shows a loading dialog and starts BaseAsyncTask. The background step posts the file and parses
 * the reply into JSON. onPostExecute then checks stateCode and ok on the UI thread, dismisses the
 * dialog and calls the callback.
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

public class UploadShopLogoControl {
	String key;		//参数key
	String filepath;	//文件的绝对路径
	private Activity context;
	private String uri;
	private List<NameValuePair> params;
	private UploadLogoCallBack callback;
	private Dialog dialog;
	/**
	 * The session id is added before signing because the return value of getMD5uri replaces
	 * params. filepath and key are passed to getEntity on their own.
	 */
	public void commit(Activity context, final String filepath,final String key, UploadLogoCallBack callback) {
		this.callback = callback;
		this.context = context;
		this.filepath = filepath;
		this.key = key;
		uri = "https://api.shopseller.example/api/shop/upload_logo.htm";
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
	 * As an inner class, the task reads key, uri, params, filepath, context, callback and dialog
	 * directly from the enclosing instance.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			try {
				// 2 为 POST 请求
				HttpEntity entity = HttpUtils.getEntity(key, uri,params, 2, filepath,context);
				 is = entity.getContent(); 
				 // Read lines are concatenated without separators. JSON tolerates this, since a
				 // line break can only be whitespace between tokens.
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
				// A failure anywhere here returns null, from the request itself to parsing an
				// empty body as JSON.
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
					// If ok, message or stateCode is absent, getString throws JSONException. The
					// dialog is dismissed, a parse-error toast is shown and the callback is not
					// called.
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					String message = jo.getString("message");
					
					String   statecode = jo.getString("stateCode");
					// On "300" the toast reports an expired login, the login screen opens and this
					// activity finishes, with no callback.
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
						callback.isSuccess(true);		//上传成功
					} else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false);				//上传没成功
						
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
					// This dismiss also covers the "300" path, which dismisses nothing itself. It
					// runs only when a response stream was opened.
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
				// A null result from doInBackground ends with a timeout toast and no callback.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}

		}

	}

	/**
	 * false is passed only when the reply's ok is anything other than "true". Other failures do
	 * not call this method.
	 */
	public interface UploadLogoCallBack {
		void isSuccess(boolean isSuccess);
	}
}
