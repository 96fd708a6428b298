/*
 * Submits a new product: addGoods fills the fields, shows a loading dialog and starts SubmitTask,
 * which reads the fields from this object. The productJson and session id parameters are signed by
 * SignUtil before sending. mainlist and list are accepted but not added to params.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 提交新商品. SubmitTask reads url, params, activity, dialog and callback.
 */
public class AddGoodsRequest {

	String url;
	List params;
	Activity activity;
	Dialog dialog;
	ResultWithKeyListener callback;

	public AddGoodsRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param json
	 *            商品信息 (CommodityBean)
	 */
	public void addGoods(String json, ArrayList mainlist, ArrayList list, ResultWithKeyListener callback) {
		this.callback = callback;
		url = "https://s.shop.example/api/product/add_goods.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList();
		params.add(new BasicNameValuePair("productJson", json));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new SubmitTask(this).execute();
	}
}
