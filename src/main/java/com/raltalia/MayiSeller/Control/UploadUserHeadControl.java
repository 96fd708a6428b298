/*
 * Uploads a local image as the shop's head portrait and reports the server's reply to a callback.
 * commit stores the caller's activity, file path, key and callback in fields, builds a parameter
 * list holding the session id, passes it through MD5Utils.getMD5uri, shows a loading dialog and
 * starts BaseAsyncTask. The task reads and parses the HTTP reply off the UI thread. onPostExecute
 * then branches on stateCode and ok: it sends the user to login, hands back the returned URLs, or
 * shows the server's message. Each commit overwrites the shared fields, so one instance serves one
 * upload at a time.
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

public class UploadUserHeadControl {
	private String uri;
	private List<NameValuePair> params;
	private Dialog dialog;
	private UploadUserHeadCallBack callback;
	private Activity context;
	String key;
	String filepath;
	/**
	 * Every field is set before the task starts because BaseAsyncTask reads key, uri, params,
	 * filepath and context from the outer instance when it runs.
	 */
	public void commit(Activity context, String filepath, String key, UploadUserHeadCallBack callback) {
		this.callback = callback;
		this.context = context;
		this.filepath = filepath;
		this.key = key;
		uri = "https://seller.example/api/shop/upload_head_portrait.htm";
		ContentUtil.makeLog("URL", ""+uri);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));
		// The list returned by getMD5uri replaces the one just built, and only that returned list
		// is sent.
		params = MD5Utils.getMD5uri(params);
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		private InputStream is;
		private JSONObject datajo;

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any exception while fetching, reading or parsing makes the task return null,
				// which onPostExecute reports with the network-timeout toast.
				HttpEntity entity = HttpUtils.getEntity(key,uri, UploadUserHeadControl.this.params, 2, filepath, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(new InputStreamReader(is));
				String info = "";
				String in = null;
				// readLine drops line breaks, so the body is joined without them before it is
				// parsed as JSON.
				while( (in = read.readLine()) != null) {
					info = info + in;
				}
				ContentUtil.makeLog("响应json", "" + info);
				is.close();
				return new JSONObject(info);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onPostExecute(JSONObject jo) {
			super.onPostExecute(jo);
			if(jo != null){
				try {
					// getString throws JSONException when "ok", "message" or "stateCode" is
					// missing, which ends in the parse-error toast below.
					String status = jo.getString("ok");
					ContentUtil.makeLog("ok",""+status);
					// a failure reply may come without data
					datajo = jo.optJSONObject("data");
					String message = jo.getString("message");
					String statecode = jo.getString("stateCode");
					// A stateCode of "300" is checked before ok, so an expired session always goes
					// to login whatever ok holds.
					if("300".equals(statecode)){
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					}else{
						if("true".equals(status)){
							dialog.dismiss();
							ContentUtil.makeToast(context, "上传成功");
							String url = datajo.getString("head_portrait_url");
							String imgurl = datajo.getString("url");
							// The callback receives data.url as imageUrl, data.head_portrait_url
							// as headPortraitUrl, and the path given to commit.
							callback.isSuccess(true,imgurl, url, filepath);
						}else{
							dialog.dismiss();
							ContentUtil.makeToast(context, message);
							callback.isSuccess(false,null, null, null);
						}
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				}finally{
					if(is!= null){
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
	/**
	 * On failure, isSuccess is called with false and three nulls. No callback is made on a parse
	 * error, a timeout or an expired session.
	 */
	public interface UploadUserHeadCallBack {
		public void isSuccess(boolean isSuccess, String imageUrl, String headPortraitUrl, String filePath);
	}
}
