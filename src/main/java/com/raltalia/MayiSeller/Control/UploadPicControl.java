/*
 * Uploads a picture file with the seller's session and returns the stored image URL, width and
 * height to the caller. commit fills the fields, signs the session parameter list and starts
 * BaseAsyncTask with no dialog. doInBackground posts the file through HttpUtils.getEntity and
 * parses the reply, and onPostExecute maps that reply to one callback call on the UI thread. The
 * task reads the fields commit sets only when it runs, so they must stay unchanged until then.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.ContentUtil;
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

public class UploadPicControl {
	String key;		//参数key
	String filepath;	//文件的绝对路径
	private Activity context;
	private String uri;
	private List<NameValuePair> params;
	private UploadPicCallBack callback;
	
	/**
	 * filepath is stored so it can be passed back in each callback call, which lets the caller
	 * match a reply to its local file.
	 */
	public void commit(Activity context, final String filepath,final String key, UploadPicCallBack callback) {
		this.callback = callback;
		this.context = context;
		this.filepath = filepath;
		this.key = key;
		uri = "https://api.shopseller.example/api/upload_img.htm";
		ContentUtil.makeLog("URL", "" + uri);
		// 添加value
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.session));
		// 加密
		params = MD5Utils.getMD5uri(params);
		
		new BaseAsyncTask().execute();
	}

	/**
	 * The stream is held in a field so onPostExecute can close it in its finally block.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private InputStream is;
		private JSONObject datajo;

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			try {
				// 2 为 POST 请求
				HttpEntity entity = HttpUtils.getEntity(key, uri,params, 2, filepath,context);
				 is = entity.getContent(); 
				 // Concatenating lines without separators only drops whitespace, because JSON
				 // forbids raw line breaks inside strings.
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
				// Any exception yields null, including an empty or non-JSON body. Null is handled
				// below as a network timeout with a failure callback.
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
					// A missing ok, message or stateCode throws JSONException, which is reported
					// as a parse error with a failure callback.
					String ok = jo.getString("ok");
					ContentUtil.makeLog("ok", "" + ok);
					// "data" is read before ok is checked; a failure reply may come without it.
					datajo = jo.optJSONObject("data");
					String message = jo.getString("message");
					String   statecode = jo.getString("stateCode");
					// On "300" the login screen opens and this activity finishes, and the callback
					// is not called on this path.
					if("300".equals(statecode)){
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent =new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					}
					else{
					
					if ("true".equals(ok)) {
						// Example: data {"remoteFileUrl":"u","imgWidth":"640","imgHeight":"480"}
						// gives isSuccess(true, "u", filepath, "640", "480"). Width and height
						// stay strings, and a missing key throws JSONException, which turns the
						// reply into a failure callback.
						String remoteFileUrl = datajo.getString("remoteFileUrl");
						String imgWidth = datajo.getString("imgWidth");
						String imgHeight = datajo.getString("imgHeight");
						callback.isSuccess(true, remoteFileUrl, filepath, imgWidth, imgHeight);
					} else {
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false, null, filepath, null, null);
					}
					}
				}
				catch (IllegalStateException e) {
					// Both exception paths still call the callback with false, so the caller
					// learns that the upload ended.
					callback.isSuccess(false, null, filepath, null, null);
					e.printStackTrace();
				} catch (JSONException e) {
					ContentUtil.makeToast(context, "解析异常");
					callback.isSuccess(false, null, filepath, null, null);
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else{
				ContentUtil.makeToast(context, "网络连接超时");
				callback.isSuccess(false, null, filepath, null, null);
			}

		}

	}

	public interface UploadPicCallBack {
		/**
		 * On failure, picUrl, picWidth and picHeight are null, while filePath is always the
		 * path passed to commit.
		 */
		void isSuccess(boolean isSucess, String picUrl, String filePath, String picWidth, String picHeight);
	}
}
