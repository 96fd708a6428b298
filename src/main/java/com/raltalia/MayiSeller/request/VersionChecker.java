/*
 * Requests version text from the server and shows a loading dialog while VersionCheckTask runs.
 * checkVersion sets the url, params, callback and dialog that the task reads, then starts it.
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

public class VersionChecker {
	
	Activity activity;
	Dialog dialog;
	String url;
	List params;
	VersionCallback callback;
	
	public VersionChecker(Activity activity){
		this.activity = activity;
	}
	public void checkVersion(VersionCallback callback){
		this.callback=callback;
		url = "https://s.seller-shop.example/api/login/getMinVerForAndroid.htm";
		AppUtil.logInfo("URL", url + "");
		
		params = new ArrayList<NameValuePair>();
		
		// The list starts empty, so only what signParams returns for it is sent.
		params = SignUtil.signParams(params);
		
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		// VersionCheckTask dismisses this dialog on each path that reports to the callback.
		dialog.show();
		new VersionCheckTask(this).execute();
	}
	
	
}
