/*
 * Sets up the request for the server's pay-password flag. It stores the callback, the URL and a
 * parameter list holding MyApplication.sessionId, replaced by the list SignUtil.signParams
 * returns. It then shows a loading dialog and starts a PayPasswordCheckTask. The task reads these
 * package-private fields, so all of them are assigned before execute.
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

public class PayPasswordCheckRequest {
	
	Dialog dialog;
	List params;
	String url;
	Activity activity;
	PayPasswordCallback callback;

	public PayPasswordCheckRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	public void checkPayPassword(PayPasswordCallback callback){
		this.callback = callback;
		url = "https://s.shop.example/api/pay_pwd/is_pay_pwd.htm";
		AppUtil.logInfo("URL", ""+url);
		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		params = SignUtil.signParams(params);
		
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new PayPasswordCheckTask(this).execute();
	}
}
