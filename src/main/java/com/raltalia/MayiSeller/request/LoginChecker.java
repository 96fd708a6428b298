/*
 * Sends the session id held in MyApplication to the server and shows a loading dialog while
 * LoginCheckTask runs. checkLogin fills the url, signed params, callback and dialog fields that
 * the task reads, then starts it.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginChecker {

	String url;
	/**
	 * A raw list that holds the pairs returned by SignUtil.signParams.
	 */
	List params;
	Activity activity;
	LoginCheckCallback callback;
	Dialog dialog;
	
	public LoginChecker(Activity activity) {
		this.activity = activity;
	}
	
	public void checkLogin(LoginCheckCallback callback) {
		this.callback = callback;
		url = "https://s.seller-shop.example/api/login/checkIsMember.htm";
		AppUtil.logInfo("URL", url + "");
		
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		// The task sends the list returned here, not the one built above.
		params = SignUtil.signParams(params);
		
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		// LoginCheckTask dismisses it when it handles the reply.
		dialog.show();
		new LoginCheckTask(this).execute();
	}
	
}
