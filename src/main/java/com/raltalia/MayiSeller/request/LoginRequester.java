/*
 * Sends a login with account and password to the server and shows a loading dialog while LoginTask
 * runs. login stores the url, signed params, callback and dialog in fields, then passes this
 * requester to LoginTask.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequester {

	String url;
	List params;
	Activity activity;
	LoginCallback callback;
	Dialog dialog;

	public LoginRequester(Activity activity) {
		this.activity = activity;
	}

	public void login(String username, String password, LoginCallback callback) {
		this.callback = callback;
		url = "https://s.seller-shop.example/api/login/dologin.htm?";
		AppUtil.logInfo("URL", url + "");

		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginVO.account", username));
		params.add(new BasicNameValuePair("loginVO.password", password));
		// The list returned by signParams replaces the one built above and is what stays in
		// params.
		params = SignUtil.signParams(params);

		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		// Shown before the task starts; nothing in this class dismisses it.
		dialog.show();
		new LoginTask(this).execute();
	}
}
