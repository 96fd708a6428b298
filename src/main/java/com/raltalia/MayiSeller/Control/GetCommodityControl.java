/*
 * Fetches one product's details from the server and turns the JSON reply into a CommodityBean for
 * the caller. commit builds the signed parameter list, shows a loading dialog and starts
 * BaseAsyncTask. doInBackground reads the reply off the UI thread, and onPostExecute parses it on
 * the UI thread, dismisses the dialog and reports through GetCommodityCallBack. The uri, params,
 * callback and dialog fields are shared between commit and the task, so commit must set them
 * before the task runs, and a second commit on the same instance overwrites them.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.AddShopBean;
import com.raltalia.MayiSeller.Bean.CommodityBean;
import com.raltalia.MayiSeller.Bean.CommodityPicBean;
import com.raltalia.MayiSeller.Bean.ValueBean;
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

public class GetCommodityControl {
	
	
	private Activity context;
	private List<NameValuePair> params;
	private String uri;
	private GetCommodityCallBack callback;
	/**
	 * Loading dialog created in commit. Each branch of onPostExecute dismisses it, and the finally
	 * block dismisses it again whenever the stream was opened, which also covers the
	 * session-expired return.
	 */
	private Dialog dialog;
	public GetCommodityControl(Activity context) {
		this.context=context;
	}
	public void commit(String productId,GetCommodityCallBack callback){
		this.callback = callback;
		uri = "https://api.shop.example/api/product/get_product.htm";
		ContentUtil.makeLog("URL", "" + uri);
		
		params = new ArrayList<NameValuePair>();	
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.session));
		// The session id is added before signing so that MD5Utils.getMD5uri receives every
		// parameter; params is replaced by the list it returns, and that list is what the task
		// sends.
		params = MD5Utils.getMD5uri(params);
		dialog=DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		// The task reads uri, params, callback and dialog from this instance, so all of them must
		// be assigned above before execute is called.
		new BaseAsyncTask().execute();
	}
	/**
	 * The bean and JSON array fields only hold the item of the current loop step and are not read
	 * once onPostExecute returns.
	 */
	class BaseAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		private InputStream is;
		private CommodityBean shopBean;
		private AddShopBean addshop;
		private ValueBean valueShopBean;;
		private CommodityPicBean shopPicBean;
		private JSONArray addShopJA;
		private JSONArray valueShopJA;
		private JSONArray picJA;
		private JSONObject mainjo;
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Any failure while fetching, reading or building the JSONObject is caught and turned
			// into a null result, which onPostExecute reports as a network timeout.
			try {
				// request type 2 is passed to HttpUtils as in the other controls
				HttpEntity entity = HttpUtils.getEntity(uri, GetCommodityControl.this.params,
							2, context);
				is = entity.getContent();
					
				BufferedReader read = null;
				// Lines are joined with no separator, so line breaks in the reply are dropped;
				// JSON parsing is unaffected because breaks between tokens are only whitespace.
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
					// stateCode is checked before ok, so a "300" reply opens LoginActivity and
					// finishes this activity without ever calling the callback.
					if ("300".equals(statecode)) {
						ContentUtil.makeToast(context, "登陆已过期,请重新登陆");
						Intent intent =new Intent(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
						return;
					}
					// ok is compared as text; org.json getString coerces a JSON boolean true to
					// "true", so both a boolean and a string value match.
					if ("true".equals(ok)) {
						mainjo=result.getJSONObject("data");
						shopBean = new CommodityBean();
						shopBean.setProductName(mainjo.getString("productName"));
						shopBean.setIsDistribution(mainjo.getInt("isDistribution"));
						// Each productGoodsVos entry becomes an AddShopBean with its color, size,
						// quantity, reference price and goods id as strings. All five keys are
						// required, and one missing key throws JSONException and aborts the whole
						// parse.
						addShopJA=mainjo.getJSONArray("productGoodsVos");
						ArrayList<AddShopBean> addShopList=new ArrayList<AddShopBean>();
						for (int i = 0; i < addShopJA.length(); i++) {
							addshop=new AddShopBean();
							addshop.setColor(addShopJA.getJSONObject(i).getString("color"));
							addshop.setQty(addShopJA.getJSONObject(i).getString("qty"));
							addshop.setReferencePrice(addShopJA.getJSONObject(i).getString("referencePrice"));
							addshop.setSize(addShopJA.getJSONObject(i).getString("size"));
							addshop.setProductGoodsId(addShopJA.getJSONObject(i).getString("productGoodsId"));
							addShopList.add(addshop);
						}
						valueShopJA = mainjo.getJSONArray("productAttributeValues");
						ArrayList<ValueBean> valueShopList=new ArrayList<ValueBean>();
						for (int i = 0; i < valueShopJA.length(); i++) {
							valueShopBean=new ValueBean();
							valueShopBean.setAttrName(valueShopJA.getJSONObject(i).getString("attrName"));
							valueShopBean.setValueName(valueShopJA.getJSONObject(i).getString("valueName"));
							valueShopList.add(valueShopBean);
						}
						// isDetail stays a string, and pictureUrl is stored through setShowUrl.
						picJA = mainjo.getJSONArray("productPictures");
						ArrayList<CommodityPicBean> piclist=new ArrayList<CommodityPicBean>();
						for (int i = 0; i < picJA.length(); i++) {
							shopPicBean=new CommodityPicBean();
							shopPicBean.setIsDetail(picJA.getJSONObject(i).getString("isDetail"));
							shopPicBean.setShowUrl(picJA.getJSONObject(i).getString("pictureUrl"));
							shopPicBean.setPicId(picJA.getJSONObject(i).getString("pictureId"));
							piclist.add(shopPicBean);
						}
						// The three lists are always set, and they are empty rather than null when
						// the server sends empty arrays.
						shopBean.setPiclist(piclist);
						shopBean.setProductAttributeValues(valueShopList);
						shopBean.setProductGoodsVos(addShopList);
						dialog.dismiss();
						callback.isSuccess(true,shopBean);
						
					}else {
						dialog.dismiss();
						ContentUtil.makeToast(context, message);
						callback.isSuccess(false,null);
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
				dialog.dismiss();
				ContentUtil.makeToast(context, "网络连接超时");
			}
		}
		
	}
	/**
	 * Receives (true, filled bean) on success, or (false, null) when ok is not "true", after the
	 * server message has been shown as a toast.
	 */
	public interface GetCommodityCallBack{
		public void isSuccess(boolean isSuccess,CommodityBean bean);
	}

}
