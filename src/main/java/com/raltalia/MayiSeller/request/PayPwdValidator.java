/*
 * Checks a payment password. It sends a signed request with a type, a verification code and the
 * session id, shows a loading dialog while a PayPwdValidateTask runs, and gets a true or false
 * result back through the listener. The task reads url, params, activity, dialog and callback from
 * this instance. All of them are therefore set before execute().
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
 * 验证支付密码
 */
public class PayPwdValidator {

	Activity activity;
	List<BasicNameValuePair> params;
	String url;
	String type;
	String verifyCode;
	Dialog dialog;
	PayPwdValidateListener callback;

	public PayPwdValidator(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 验证支付密码
	 * 
	 * @param type
	 *            类型
	 * @param verifyCode
	 *            验证码
	 * @param callback
	 *            结果回调
	 */
	public void validatePayPwd(String type, String verifyCode, PayPwdValidateListener callback) {
		this.callback = callback;
		this.type = type;
		this.verifyCode = verifyCode;
		this.url = "https://s.shop.example/api/pay_pwd/validated.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));
		// The session id is read from MyApplication at call time, so it must be set before
		// validation is requested.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		// The signed list replaces params, so anything added after this line would not be sent.
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new PayPwdValidateTask(this).execute();
	}
}
