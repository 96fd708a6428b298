/*
 * Starts registration by phone number. submit signs the phone number and password parameters,
 * shows a loading dialog and hands this instance to RegisterTask.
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

/**
 * 注册请求
 */

public class RegisterRequest {

	Activity activity;
	
	Dialog dialog;
	
	String url;
	
	List params;

	PostResultListener listener;
	
	/**
	 * The constructor only stores the activity; nothing is sent until submit is called.
	 */
	public RegisterRequest(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * No session id is sent. The signed params and the dialog reach RegisterTask through this
	 * instance's fields. Call on the UI thread.
	 */
	public void submit(String phoneNum,String passWord,PostResultListener listener)
	{
		this.listener = listener;
		url ="https://shop.example/api/register/regmobilephone.htm?";
		AppUtil.logInfo("URL", "" +url);
		
		params = new ArrayList();
		params.add(new BasicNameValuePair("registerVO.mobilephone",phoneNum));
		params.add(new BasicNameValuePair("registerVO.password",passWord));
		// The list returned by signParams replaces params, so RegisterTask sends the signed
		// version.
		params=SignUtil.signParams(params);
		
		dialog=LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		
		new RegisterTask(this).execute();
	}
}
