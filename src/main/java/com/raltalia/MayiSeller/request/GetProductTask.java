/*
 * Fetches one product off the UI thread and builds a CommodityBean for GetProductRequest's
 * callback. doInBackground sends the signed request and parses the body, returning null on any
 * exception. onPostExecute runs on the UI thread and first checks for session expiry. On success
 * it copies the product name, the isDistribution flag, and bean lists made from three arrays:
 * goods variants, attribute values and pictures. The request's loading dialog is dismissed once
 * the reply is handled.
 */
package com.raltalia.MayiSeller.request;

import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Bean.CommodityBean;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Bean.ValueBean;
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

class GetProductTask extends AsyncTask<Void, Void, JSONObject> {

	final GetProductRequest request;
	private InputStream stream;
	GetProductTask(GetProductRequest request) {
		super();
		this.request = request;
	}

	/**
	 * Sends the HTTP request and parses the response body as JSON.
	 */
	protected JSONObject requestJson(Void... arg0) {
		try {
			// Lines are joined without separators. Any exception, including a body that is not
			// JSON, returns null.
			stream = HttpUtil.sendRequest(request.url,request.params, 2, request.activity).getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			String message = "";
			String line;
			while ((line = reader.readLine()) != null) {
				message += line;
			}
			AppUtil.logInfo("响应json", message + "");
			stream.close();
			return new JSONObject(message);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return requestJson(params);
	}

	/**
	 * These are scratch fields reused on every loop pass. Only the commodity and its three lists
	 * are handed on to the callback.
	 */
	private JSONObject data;
	private CommodityBean commodity;
	private JSONArray productGoods;
	private ValueBean valueBean;
	private JSONArray attributeValues;
	private JSONArray pictures;
	private CommodityPicBean picBean;
	private AddShopBean goodsBean;
	@Override
	protected void onPostExecute(JSONObject jb) {
		super.onPostExecute(jb);
		if (jb != null) {
			try {
				String ok = jb.getString("ok");
				AppUtil.logInfo("ok", ok + "");
				String message = jb.getString("message");

				// session expired: send the user back to the login screen
				if("300".equals(jb.getString("stateCode"))){
					AppUtil.showToast(request.activity, "登陆已过期,请重新登陆");
					Intent intent = new Intent(request.activity,
							LoginActivity.class);
					request.activity.startActivity(intent);
					
					request.activity.finish();
					return;
				}
				
				if ("true".equals(ok)) {
					data =  jb.getJSONObject("data");
					commodity=new CommodityBean();
					commodity.setProductName(data.getString("productName"));
					// isDistribution is read with getInt, so a value that is not numeric throws
					// JSONException and sends the whole reply to the parse-error branch.
					commodity.setIsDistribution(data.getInt("isDistribution"));
					productGoods = data.getJSONArray("productGoodsVos");
					ArrayList goodslist=new ArrayList();
					// Each productGoodsVos entry becomes an AddShopBean, in the server's order, so
					// two entries give a goodslist of two. All five fields are required, and a
					// missing one aborts the whole product.
					for (int i = 0; i < productGoods.length(); i++) {
						goodsBean = new AddShopBean();
						goodsBean.setColor(productGoods.getJSONObject(i).getString("color"));
						goodsBean.setQty(productGoods.getJSONObject(i).getString("qty"));
						goodsBean.setReferencePrice(productGoods.getJSONObject(i).getString("referencePrice"));
						goodsBean.setSize(productGoods.getJSONObject(i).getString("size"));
						goodsBean.setProductGoodsId(productGoods.getJSONObject(i).getString("productGoodsId"));
						goodslist.add(goodsBean);	
					}
					ArrayList attlist=new ArrayList();
					attributeValues = data.getJSONArray("productAttributeValues");
					// Each attrName is kept with its valueName. An empty productAttributeValues
					// array gives an empty list, not null.
					for (int i = 0; i < attributeValues.length(); i++) {
						valueBean=new ValueBean();
						valueBean.setAttrName(attributeValues.getJSONObject(i).getString("attrName"));
						valueBean.setValueName(attributeValues.getJSONObject(i).getString("valueName"));
						attlist.add(valueBean);
					}
					ArrayList piclist=new ArrayList();
					pictures = data.getJSONArray("productPictures");
					// pictureUrl is stored as the show URL, and isDetail is kept as text.
					for (int i = 0; i < pictures.length(); i++) {
						picBean = new CommodityPicBean();
						picBean.setIsDetail(pictures.getJSONObject(i).getString("isDetail"));
						picBean.setShowUrl((pictures.getJSONObject(i).getString("pictureUrl")));
						picBean.setPicId((pictures.getJSONObject(i).getString("pictureId")));
						piclist.add(picBean);
					}
					// The lists are attached only after all three arrays have parsed, so the
					// callback never receives a partly filled commodity.
					commodity.setPiclist(piclist);
					commodity.setProductAttributeValues(attlist);
					commodity.setProductGoodsVos(goodslist);
					request.dialog.dismiss();
					request.callback.isSuccess(true, commodity);
				} else {
					request.dialog.dismiss();
					AppUtil.showToast(request.activity, message);
					request.callback.isSuccess(false, null);
				}

			} catch (IllegalStateException e) {
				request.dialog.dismiss();
				e.printStackTrace();
			} catch (JSONException e) {
				// A missing or wrongly typed field anywhere in the reply lands here. The dialog
				// closes, a toast is shown and the callback is not called.
				request.dialog.dismiss();
				AppUtil.showToast(request.activity, "解析异常");
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
						request.dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A null reply stands for any failure in doInBackground. Only a toast is shown, and
			// the callback is not called.
			request.dialog.dismiss();
			AppUtil.showToast(request.activity, "网络连接超时");

		}
	}

}
