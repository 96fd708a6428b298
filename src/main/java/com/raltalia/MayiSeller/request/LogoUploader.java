/*
 * Collects the request fields and a loading dialog for one logo upload, then hands them to a
 * LogoUploadTask that reads them in the background.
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

public class LogoUploader {

	String url, identifier;
	List params;
	Activity activity;
	LogoUploadCallback callback;
	String keyName;
	Dialog dialog;

	public void upload(Activity activity, String identifier, String keyName, LogoUploadCallback callback) {

		this.callback = callback;
		this.activity = activity;
		this.identifier = identifier;
		this.keyName = keyName;
		url = "https://seller.shop.example/api/shop/upload_logo.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList();

		// 加上session id
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));

		// 验证参数
		params = SignUtil.signParams(params);
		// The dialog is shown before the task starts, so it covers the whole request; the task is
		// responsible for dismissing it.
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		LogoUploadTask task = new LogoUploadTask(this);
		task.execute();
	}
}
