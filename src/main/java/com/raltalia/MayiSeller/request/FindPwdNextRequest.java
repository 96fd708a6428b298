/*
 * Builds and signs the request for the password recovery step that follows phone verification,
 * then starts FindPwdNextTask with this object, whose package-private fields carry the url, signed
 * params, dialog and callback.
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
 * 找回密码下一步发送的请求
 * 
 */
public class FindPwdNextRequest {

	String url;
	Activity activity;
	PasswordResetCallback listener;
	Dialog progressDialog;
	List params;

	public FindPwdNextRequest(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Signs phone, code and mixUid, the last sent as MAYI_SELLER_MSID. It shows the loading dialog
	 * and hands this object to FindPwdNextTask.
	 */
	public void submitFindPwd(String phoneNum, String verifyCode, String mixUid,
			PasswordResetCallback listener) {
		this.listener = listener;
		url = "https://api.shop.example/api/pwd/mpnext.htm?";

		AppUtil.logInfo("URL", url + "");
		params = new ArrayList();
		params.add(new BasicNameValuePair("findPwdVO.mobilephone", phoneNum));
		params.add(new BasicNameValuePair("findPwdVO.mpverifycode", verifyCode));
		// The caller's mixUid, not MyApplication.sessionId, fills the MSID slot.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", mixUid));

		// signParams returns the list that is kept; every field must be added before this call so
		// the sent list includes them.
		params = SignUtil.signParams(params);
		progressDialog = LoadingDialogFactory.createLoadingDialog(activity,
				null);
		progressDialog.show();

		new FindPwdNextTask(this).execute();
	}

}
