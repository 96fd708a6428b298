/*
 * Builds a signed request for a single product by id, shows a loading dialog and starts
 * GetProductTask. That task reads this object's url, params, dialog, callback and activity, and it
 * turns the reply into a CommodityBean for the callback. Every field is set before execute.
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

public class GetProductRequest {

	Activity activity;

	public GetProductRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	GetProductCallback callback;

	/** Request URL **/
	String url;

	/** Request parameters **/
	List params;

	Dialog dialog;

	/**
	 * Loads a single product.
	 * 
	 * @param productId
	 *            id of the product
	 * @param callback
	 *            result callback
	 */
	public void submitGetProduct(String productId, GetProductCallback callback) {
		this.callback = callback;
		url = "https://s.seller-shop.example/api/product/get_product.htm";
		AppUtil.logInfo("URL", url + "");

		params = new ArrayList();
		// productId is added before the session id, and both are added before signing, so
		// SignUtil.signParams receives the full list. Its result replaces params.
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));

		// sign the parameters
		params = SignUtil.signParams(params);

		// show a loading dialog while the request runs
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();

		new GetProductTask(this).execute();
	}

}
