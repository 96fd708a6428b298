/*
 * Sets the payment password. It signs the password and session id, shows a loading dialog and
 * hands itself to a SetPayPwdTask. The flag forgotPwd picks the endpoint, and the parameters stay
 * the same either way. url, params, dialog and callback are all set before the task starts, so it
 * finds them filled in.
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
 * 设置支付密码
 */
public class PayPwdSetter {

	Activity activity;
	List<BasicNameValuePair> params;
	String url;
	String payPwd;
	Dialog dialog;
	SetPayPwdCallback callback;

	public PayPwdSetter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置支付密码
	 * 
	 * @param payPwd
	 *            支付密码
	 * @param forgotPwd
	 *            是否忘记支付密码
	 * @param callback
	 *            结果回调
	 */
	public void setPayPwd(String payPwd, boolean forgotPwd, SetPayPwdCallback callback) {
		this.callback = callback;
		this.payPwd = payPwd;
		// true selects the forget_pay_pwd endpoint and false the add_pay_pwd one; only the URL
		// differs.
		if(forgotPwd){
			this.url = "https://s.shop.example/api/pay_pwd/forget_pay_pwd.htm";
		}else{
			this.url = "https://s.shop.example/api/pay_pwd/add_pay_pwd.htm";
		}
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("payPwd", payPwd));
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		// The signed list replaces params, so every parameter must be added before this call.
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new SetPayPwdTask(this).execute();
	}
}
