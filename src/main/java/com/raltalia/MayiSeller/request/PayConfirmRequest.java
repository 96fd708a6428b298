/*
 * Sets up the pay-confirmation call. It stores the callback, the URL and a parameter list built
 * from the two mobile network codes passed in, replaced by the list SignUtil.signParams returns.
 * It then shows a loading dialog and starts a PayConfirmTask that reads these package-private
 * fields. No session id is added here, unlike in the account and pay-password requests.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PayConfirmRequest {
	Dialog dialog;
	List params;
	String url;
	Activity activity;
	PayConfirmCallback callback;
	
	public PayConfirmRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	public void confirmPay(String mobileCountryCode, String mobileNetworkCode, PayConfirmCallback callback){
		this.callback = callback;
		url = "https://s.shop.example/api/pay/confirm_pay.htm";
		AppUtil.logInfo("URL", ""+url);
		params = new ArrayList();
		params.add(new BasicNameValuePair("mobileCountryCode", mobileCountryCode));
		params.add(new BasicNameValuePair("mobileNetworkCode", mobileNetworkCode));
		params = SignUtil.signParams(params);
		
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new PayConfirmTask(this).execute();
	}
}
