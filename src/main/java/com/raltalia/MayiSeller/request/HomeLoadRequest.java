/*
 * Sets up the home-data call. It keeps the callback, the URL and a parameter list carrying the
 * caller-supplied msid, then starts a HomeDataTask that reads these package-private fields. Unlike
 * the account request, the session id comes from the argument rather than from MyApplication.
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

public class HomeLoadRequest {
	
	Dialog dialog;
	List params;
	String url;
	Activity activity;
	HomeCallback callback;

	public HomeLoadRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	public void loadHome(String msid, HomeCallback callback){
		this.callback = callback;
		url = "https://s.shop.example/api/shortcut/load_home.htm";
		AppUtil.logInfo("URL", ""+url);
		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", msid));
		params = SignUtil.signParams(params);

		// the loading dialog is created but not shown here
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		new HomeDataTask(this).execute();
	}
}
