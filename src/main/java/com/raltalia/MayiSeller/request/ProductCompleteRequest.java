/*
 * Reports that an accepted or transferred product order is complete. isExchange picks both the
 * endpoint and the name of the number parameter, and the key is sent as MAYI_SELLER_MSID.
 * ProductCompleteTask sends the signed list and calls the ProductCompleteListener.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

/**
 * 商品受理或转让完成的请求类
 * 
 */
public class ProductCompleteRequest {

	String url;
	Activity activity;
	ProductCompleteListener listener;
	Dialog progressDialog;
	List params;

	public ProductCompleteRequest(Activity activity) {
		this.activity = activity;
	}

	public void completeOrder(String key, String tn, String delete,
			boolean isExchange, ProductCompleteListener listener) {
		if (isExchange) {
			url = "https://api.shop.example/api/product/accept_complete.htm";
		} else {
			url = "https://api.shop.example/api/product/transfer_complete.htm";
		}
		this.listener = listener;
		AppUtil.logInfo("URL", url + "");
		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", key));
		// For example, isExchange true with tn "A1" sends acceptNo=A1, while false sends tn=A1.
		if (isExchange) {
			params.add(new BasicNameValuePair("acceptNo", tn));
		} else {
			params.add(new BasicNameValuePair("tn", tn));
		}
		// delete is optional; null leaves the parameter out entirely.
		if (delete != null)
			params.add(new BasicNameValuePair("delete", delete));

		params = SignUtil.signParams(params);
		progressDialog = LoadingDialogFactory.createLoadingDialog(activity,
				null);

		new ProductCompleteTask(this).execute();
	}

}
