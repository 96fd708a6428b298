/*
 * Posts a payment confirmation for one order: the order number and MyApplication.sessionId are
 * signed, a loading dialog is shown, and ConfirmPayTask sends them and reports through the
 * PayResultListener.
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
 * 确认收款请求类
 * 
 */
public class ConfirmPayRequest {

	String url, orderSn;
	Activity activity;
	PayResultListener listener;
	Dialog progressDialog;
	List params;

	public ConfirmPayRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Each call overwrites the shared fields, so one object carries one confirmation at a time; a
	 * second call before the task ends changes the dialog and listener the first task uses.
	 */
	public void confirm(String orderSn, PayResultListener listener) {
		this.listener = listener;
		this.orderSn = orderSn;
		url = "https://api.shop.example/api/pay/confirm_pay.htm";
		AppUtil.logInfo("URL", url + "");
		params = new ArrayList();
		params.add(new BasicNameValuePair("orderSn", orderSn));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));

		params = SignUtil.signParams(params);
		progressDialog = LoadingDialogFactory.createLoadingDialog(activity,
				null);
		progressDialog.show();

		new ConfirmPayTask(this).execute();
	}

}
