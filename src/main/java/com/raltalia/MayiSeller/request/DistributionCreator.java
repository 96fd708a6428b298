/*
 * Starts a distribution request: it builds signed parameters from a distribution string and the
 * session id, shows a loading dialog, and runs a DistributionTask. The task reads url, params,
 * dialog, activity and callback back from this instance instead of taking arguments. For that
 * reason createDistribution must fill every field before execute().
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
 * 创建派单请求
 */
public class DistributionCreator {

	Activity activity;
	List<BasicNameValuePair> params;
	String url;
	String distribution;
	Dialog dialog;
	DistributionListener callback;

	public DistributionCreator(Activity activity) {
		this.activity = activity;
	}

	public void createDistribution(String distribution, DistributionListener callback) {
		this.callback = callback;
		this.distribution = distribution;
		this.url = "https://s.shop.example/api/distribution/create_distribu.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("distribu", distribution));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		// The signed list replaces params, so any new parameter has to be added before this call
		// or it will not be signed.
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new DistributionTask(this).execute();
	}
}
