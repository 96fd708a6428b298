/*
 * Signs the old, new and confirmation pay passwords together with the session id, shows a loading
 * dialog and starts PayPwdModifyTask. That task reads url, params, context, dialog and callback
 * back from this instance's package-private fields while it runs and when it finishes.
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

public class PayPwdModifier {
	Activity context = null;

	String url;

	List params;

	PayPwdCallback callback;

	Dialog dialog;

	String oldPayPwd;

	String newPayPwd;

	String confirmPayPwd;

	public PayPwdModifier(Activity activity) {
		context = activity;
	}

	/**
	 * All three values are sent exactly as given. Nothing here compares the new password with its
	 * confirmation or checks for empty strings.
	 */
	public void modifyPayPwd(String oldPayPwd, String newPayPwd,
			String confirmPayPwd, PayPwdCallback callback) {
		this.callback = callback;
		this.oldPayPwd = oldPayPwd;
		this.newPayPwd = newPayPwd;
		this.confirmPayPwd = confirmPayPwd;

		// 设置Url
		url = "https://seller-api.example/api/pay_pwd/modify_pay_pwd.htm";
		AppUtil.logInfo("URL", url + "");
		// 设置参数
		params = new ArrayList();
		params.add(new BasicNameValuePair("oldPayPwd", oldPayPwd));
		params.add(new BasicNameValuePair("newPayPwd", newPayPwd));
		// The confirmation is sent under the key newConfirmPayPwd, not the field's name.
		params.add(new BasicNameValuePair("newConfirmPayPwd", confirmPayPwd));
		// 设置MAYI_SELLER_MSID
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));
		// 对参数加签
		params = SignUtil.signParams(params);
		// 显示对话框
		dialog = LoadingDialogFactory.createLoadingDialog(context, null);
		dialog.show();

		new PayPwdModifyTask(this).execute();
	}

}
