/*
 * Builds the signed parameter list for account activation from the mobile number, verification
 * code and the caller's msid, shows a loading dialog, then starts ActivateUserTask, which reads
 * this object's package-private fields and reports back through the LoginResultListener.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

/**
 * 注册新用户发送的激活请求
 * 
 */
public class ActivateUserRequest {

	/**
	 * mobile is kept so ActivateUserTask can save it as the username after a successful reply.
	 */
	String url, mobile;
	Activity activity;
	LoginResultListener listener;
	Dialog progressDialog;
	List params;

	public ActivateUserRequest(Activity activity) {
		this.activity = activity;
	}

	public void activate(String mobile, String verifyCode, String msid,
			LoginResultListener listener) {
		this.mobile = mobile;
		this.listener = listener;
		url = "https://api.shop.example/api/register/activeuser.htm?";
		AppUtil.logInfo("URL", url + "");
		params = new ArrayList();
		params.add(new BasicNameValuePair("registerVO.mobilephone", mobile));
		params.add(new BasicNameValuePair("registerVO.mpverifycode", verifyCode));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", msid));

		// Signing runs after every parameter is added; the returned list replaces params and is
		// the list the task sends.
		params = SignUtil.signParams(params);
		progressDialog = LoadingDialogFactory.createLoadingDialog(activity,
				null);
		progressDialog.show();

		new ActivateUserTask(this).execute();
	}

}
