/*
 * Builds a signed form for the pay-password code request, shows a loading dialog and starts
 * SendPayPwdCodeTask, which reads this object's fields and dismisses that dialog when the reply is
 * handled.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 发送支付密码的手机验证码
 */
public class SendPayPwdCodeRequest {

	/**
	 * Package-private so SendPayPwdCodeTask can read them; each sendCode call overwrites all of
	 * them, so a task still running sees the newest values.
	 */
	Activity activity;
	List<BasicNameValuePair> params;
	String url;
	Dialog dialog;
	SendPayPwdCodeCallback callback;

	public SendPayPwdCodeRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param type
	 *            ADDPAYPWD_MOBILEPHONE 或 FORGETPAYPWD_MOBILEPHONE
	 */
	public void sendCode(String type, SendPayPwdCodeCallback callback) {
		this.callback = callback;
		this.url = GlobalConsts.Sendmbcode_Url;
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		// The list signParams returns replaces the one built above, and only that returned list is
		// sent.
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new SendPayPwdCodeTask(this).execute();
	}
}
