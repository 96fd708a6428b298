/*
 * Prepares the account-info call. It stores the callback, the target URL and a parameter list
 * carrying the current MyApplication.sessionId, which is replaced by the list SignUtil.signParams
 * returns. It then shows a loading dialog over the activity and starts an AccountInfoTask. The
 * task reads these package-private fields later, so every one of them is assigned before execute.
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

public class AccountInfoRequest {
	
	Dialog dialog;
	List params;
	String url;
	Activity activity;
	AccountInfoCallback callback;

	public AccountInfoRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	public void loadAccountInfo(AccountInfoCallback callback){
		this.callback = callback;
		url = "https://s.shop.example/api/user/account_info.htm";
		AppUtil.logInfo("URL", ""+url);
		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		params = SignUtil.signParams(params);
		
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new AccountInfoTask(this).execute();
	}
	
}
