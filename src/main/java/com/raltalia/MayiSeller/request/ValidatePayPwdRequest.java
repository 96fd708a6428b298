/*
 * Checks the old payment password with the server: the password and MyApplication.sessionId are
 * signed, a loading dialog is shown, and ValidatePayPwdTask reports the result through the
 * VerifyResultListener.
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
 * 验证旧密码请求类
 * 
 */
public class ValidatePayPwdRequest {

	String url, oldPayPwd;
	Activity activity;
	VerifyResultListener listener;
	Dialog progressDialog;
	List params;

	public ValidatePayPwdRequest(Activity activity) {
		this.activity = activity;
	}

	public void validate(String oldPayPwd, VerifyResultListener listener) {
		this.listener = listener;
		this.oldPayPwd = oldPayPwd;
		url = "https://api.shop.example/api/pay_pwd/validate_old_paypwd.htm";
		AppUtil.logInfo("URL", url + "");
		// A fresh list is built on each call, and MAYI_SELLER_MSID is read from
		// MyApplication.sessionId at call time, so the current session is what gets signed.
		params = new ArrayList();
		params.add(new BasicNameValuePair("oldPayPwd", oldPayPwd));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));

		params = SignUtil.signParams(params);
		progressDialog = LoadingDialogFactory.createLoadingDialog(activity,
				null);
		progressDialog.show();

		// The task reads this object's fields, so they must stay unchanged until it finishes.
		new ValidatePayPwdTask(this).execute();
	}

}
