/*
 * Builds a signed accept-complete request from the session id and a caller-supplied json string,
 * shows a loading dialog, then starts AcceptCompleteTask with this object. The fields are
 * package-private and are all filled before the task starts, so code in this package that is
 * handed this object, such as that task, can read the url, the signed params, the dialog and the
 * callback.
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

public class AcceptCompleteRequest {

	Activity activity;

	public AcceptCompleteRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	SuccessCallback callback;

	/** Request URL **/
	String url;

	/** Request parameters **/
	List params;

	Dialog dialog;

	/**
	 * Submits the accept-complete request.
	 * 
	 * @param json
	 *            request payload
	 * @param callback
	 *            result callback
	 */
	public void submitAcceptComplete(String json, SuccessCallback callback) {
		// The callback is stored before the task is created, so it is already in place whenever
		// the task reads it.
		this.callback = callback;
		url = "https://s.seller-shop.example/api/product/accept_complete.htm";
		AppUtil.logInfo("URL", url + "");

		params = new ArrayList();
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		
		// The json payload is added before signing, so it is among the parameters given to
		// SignUtil.signParams, and the list that call returns replaces params.
		params.add(new BasicNameValuePair("json", json));

		// sign the parameters
		params = SignUtil.signParams(params);

		// show a loading dialog while the request runs
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();

		new AcceptCompleteTask(this).execute();
	}

}
