/*
 * Fetches the logged-in seller's shop details and hands them to the caller as a ShopBean. commit
 * stores the callback, builds the session parameter list, shows a loading dialog and starts
 * BaseAsyncTask. The task runs the HTTP request off the main thread and returns the reply as a
 * JSONObject. onPostExecute then branches on that reply. The task reads the outer class's fields,
 * so commit must set them all before it calls execute.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ShopBean;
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

//获取商家信息control
public class GetShopControl {
	private String uri;
	private List<NameValuePair> params;
	/**
	 * Must be an Activity, not a plain Context, because an expired session calls finish() on it.
	 */
	private Activity context;
	private GetShopIsScuccessCallBack callback;
	private Dialog dialog;
	
	public GetShopControl(Activity context) {
		this.context = context;
	}
	 
	/**
	 * Call on the main thread, since it shows a dialog and AsyncTask.execute must start there.
	 * Each call overwrites callback, params and dialog, which an earlier task still running would
	 * also read.
	 */
	public void commit(GetShopIsScuccessCallBack callback){
		this.callback = callback;
		uri = "https://s.seller-api.example/api/shop/getinfo.htm";
		ContentUtil.makeLog("URL", ""+uri);
		//初始化数据
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));
		// The list is replaced by whatever MD5Utils returns, so only the returned list is sent.
		params = MD5Utils.getMD5uri(params);
		
		//显示加载进度款
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		new BaseAsyncTask().execute();
	}
	
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		private InputStream is;
		private JSONObject mainjo;
		private ShopBean shopBean;
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			
			try{
				// Any failure from the request through to the JSON parse is caught below and
				// becomes a null result.
				HttpEntity entity = HttpUtils.getEntity(uri, GetShopControl.this.params, 2, context);
				is = entity.getContent();
				BufferedReader read = new BufferedReader(new InputStreamReader(is));
				String json = "";
				String temp = "";
				// readLine drops line breaks, so a reply split over lines like {"ok": and "true"}
				// is joined into one string that the parser still accepts.
				while ((temp=read.readLine()) != null) {
					json += temp;
				}
				ContentUtil.makeLog("响应json", ""+json);
				is.close();
				return new JSONObject(json);
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (null != result) {
				try{
					String ok = result.getString("ok");
					ContentUtil.makeLog("ok", ""+ok);
					String message = result.getString("message");
					String stateCode = result.getString("stateCode");
					
					// Checked before ok, so an expired session never reaches the callback. The
					// finally block still runs after this return and dismisses the dialog.
					if ("300".equals(stateCode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						return;
					}
					
					if ("true".equals(ok)) {
						mainjo = result.getJSONObject("data");
						shopBean = new ShopBean();
						// getString throws JSONException on any missing key, so one absent field
						// abandons the whole bean and the callback is not called.
						shopBean.setSellerId(mainjo.getString("sellerId"));
						shopBean.setShopId(mainjo.getString("shopId"));
						shopBean.setIsDelete(mainjo.getString("isDelete"));
						shopBean.setShopType(mainjo.getString("shopType"));
						shopBean.setShopName(mainjo.getString("shopName"));
						shopBean.setLogoUrl(mainjo.getString("logoUrl"));
						shopBean.setIsSecured(mainjo.getString("isSecured"));
						shopBean.setIsSevenDay(mainjo.getString("isSevenDay"));
						shopBean.setIsMayiWarehouse(mainjo.getString("isMayiWarehouse"));
						shopBean.setShopStrokesUrl(mainjo.getString("shopStrokesUrl"));
						shopBean.setAfterSaleContent(mainjo.getString("afterSaleContent"));
						shopBean.setDescription(mainjo.getString("description"));
						dialog.dismiss();
						callback.isSuccess(true, shopBean);
					}else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false, null);
					}
				} catch (IllegalStateException e) {
					dialog.dismiss();
					e.printStackTrace();
				} catch (JSONException e) {
					dialog.dismiss();
					ContentUtil.makeToast(context, "解析异常");
					e.printStackTrace();
				}finally {
					// is was set in doInBackground and is non-null for any non-null result. So
					// this dismisses the dialog on every branch above, including the early return.
					if (null != is) {
						try {
							is.close();
							dialog.dismiss();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				// A null result means the request or the parse failed. The toast reports a timeout
				// whatever the cause, and the callback is not called.
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
	}
	
	/**
	 * shopBean is non-null only when isSuccess is true.
	 */
	public interface GetShopIsScuccessCallBack{
		public void isSuccess(boolean isSuccess, ShopBean shopBean);
	}
}
