/*
 * Starts a balance payment for an order sn. submit builds signed parameters that include the
 * stored session id, shows a loading dialog and launches PayTask. PayTask reads url, params,
 * activity, progressDialog and listener from this instance's fields.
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
 * 余额支付
 */
public class PayRequest 
{
	Activity activity;
	
	Dialog progressDialog;

	String url;
	
	List params;
	
	PayListener listener;
	
	String sn;
	
	String payPassword;
	
	public PayRequest(Activity activity)
	{
		this.activity =activity;
	}
	
	/**
	 * Call on the UI thread, because this method shows a dialog and executes an AsyncTask.
	 */
	public void submit(String sn,String payPassword,PayListener listener)
	{
		this.listener =listener;
		this.sn =sn;
		this.payPassword =payPassword;
		url ="https://shop.example/api/pay/yepay.htm";
		AppUtil.logInfo("URL", "" +url);
		
		params =new ArrayList();			
		params.add(new BasicNameValuePair("fkSn",sn));
		params.add(new BasicNameValuePair("payPwd",payPassword));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",MyApplication.sessionId));
		// signParams returns the list that is sent, so its result replaces the unsigned params.
		params =SignUtil.signParams(params);
		
		progressDialog =LoadingDialogFactory.createLoadingDialog(activity, null);		
		progressDialog.show();
		
		new PayTask(this).execute();
	}
}
