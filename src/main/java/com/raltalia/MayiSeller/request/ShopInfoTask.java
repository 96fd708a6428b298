/*
 * Performs the shop-info call held in a ShopInfoRequest and turns a successful reply into a
 * ShopBean. doInBackground sends the request's url and params through HttpUtil and parses the
 * body, yielding null on any exception. onPostExecute handles the result on the UI thread. A
 * stateCode of 300 redirects to LoginActivity, and ok true copies twelve string fields from data
 * into a new ShopBean for the callback. Any other ok toasts the message and reports false with a
 * null bean.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.ShopBean;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;
import com.raltalia.MayiSeller.View.LoginActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

class ShopInfoTask extends AsyncTask<Void, Void, JSONObject>{
	
	private InputStream stream;
	/**
	 * A new bean is built on each successful reply; an AsyncTask instance runs only once, so these
	 * fields never carry over between calls.
	 */
	private ShopBean shop;
	private JSONObject data;
	final ShopInfoRequest request;
	
	
	ShopInfoTask(ShopInfoRequest request) {
		super();
		this.request = request;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return fetchResponse(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		handleResponse(result);
	}
	
	protected JSONObject fetchResponse(Void... params) {
		JSONObject object = null;
		try {
			stream = HttpUtil.sendRequest(request.url, request.params, 2, request.activity).getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(stream));
			String str="";
			String line = null;
			while((line=br.readLine())!=null){
				str += line;
			}
			AppUtil.logInfo("响应json", ""+str);
			stream.close();
			object = new JSONObject(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	protected void handleResponse(JSONObject result) {
		super.onPostExecute(result);
		if(result!=null){
			try {
				String ok = result.getString("ok");
				AppUtil.logInfo("ok", ""+ok);
				String message = result.getString("message");
				// This is compared as a string, so a numeric 300 and "300" both match.
				String state = result.getString("stateCode");
				if("300".equals(state)){
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity, LoginActivity.class);
					request.activity.startActivity(intent);
					request.activity.finish();
				}else if("true".equals(ok)){
					data = result.getJSONObject("data");
					// Every key is read with getString, so a missing one throws JSONException
					// part-way and the callback never sees a half-filled bean; non-string values
					// such as numbers arrive as their text, so 7 becomes "7".
					shop = new ShopBean();
					shop.setSellerId(data.getString("sellerId"));
					shop.setShopId(data.getString("shopId"));
					shop.setIsDelete(data.getString("isDelete"));
					shop.setShopType(data.getString("shopType"));
					shop.setShopName(data.getString("shopName"));
					shop.setLogoUrl(data.getString("logoUrl"));
					shop.setIsSecured(data.getString("isSecured"));
					shop.setIsSevenDay(data.getString("isSevenDay"));
					shop.setIsMayiWarehouse(data.getString("isMayiWarehouse"));
					shop.setShopStrokesUrl(data.getString("shopStrokesUrl"));
					shop.setAfterSaleContent(data.getString("afterSaleContent"));
					shop.setDescription(data.getString("description"));

					request.dialog.dismiss();
					request.callback.isSuccess(true, shop);
					return ;
				}else{
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false, null);
				}
			} catch (IllegalStateException e) {
				request.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			}finally{
				if(stream!=null){
					try {
						stream.close();
						request.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}
		}else{
			// Reached when fetchResponse returned null, whatever the cause, including parse
			// errors.
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");
		}
	}
}
