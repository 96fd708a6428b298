/*
 * Fetches the received-goods list. submit signs a parameter list that holds only the given session
 * id, shows a loading dialog and starts ReceiveTask. ReceiveTask reads url, params, dialog,
 * activity and listener from this instance's fields.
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
 * 获取接收商品列表
 */
public class ReceiveRequest 
{
	Activity activity;
	
	Dialog dialog;
	
	ReceiveListener listener;
	
	String url;
	
	List params;
	
	public ReceiveRequest(Activity activity)
	{
		this.activity =activity;
	}
	
	public void submit(String sessionId,ReceiveListener listener)
	{
		this.listener =listener;
		url ="https://shop.example/api/product/receive.htm";
		AppUtil.logInfo("URL", "" +url);
		
		params =new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",sessionId));
		
		// The signed list that is returned replaces params, and ReceiveTask sends it.
		params =SignUtil.signParams(params);
		
		dialog =LoadingDialogFactory.createLoadingDialog(activity, null);		
		dialog.show();
		
		new ReceiveTask(this).execute();
	}
}
