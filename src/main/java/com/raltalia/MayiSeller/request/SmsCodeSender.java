/*
 * Asks for an SMS verification code for a phone number. It signs the number, plus a session id
 * when one is given, shows a loading dialog and runs a SmsCodeTask. The task reads url, params,
 * activity, dialog and callback from this instance, so all of them are set before execute(). The
 * outcome comes back through SmsCodeListener.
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
 * 发送短信验证码
 */
public class SmsCodeSender {

	Activity activity;
	String url;
	List<BasicNameValuePair> params;
	Dialog dialog;
	SmsCodeListener callback;

	public SmsCodeSender(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @param msid
	 *            为null时不传此参数
	 * @param callback
	 *            结果回调
	 */
	public void sendSmsCode(String mobile, String msid, SmsCodeListener callback){
		this.callback = callback;
		this.url = "https://s.shop.example/api/register/sendmbcode.htm?";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("registerVO.mobilephone", mobile));
		// A null msid leaves the session parameter out, instead of sending an empty value.
		if(msid != null){
			params.add(new BasicNameValuePair("MAYI_SELLER_MSID", msid));
		}
		// Signing has to come after the optional session parameter, so that it is covered by the
		// signature.
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new SmsCodeTask(this).execute();
	}
}
