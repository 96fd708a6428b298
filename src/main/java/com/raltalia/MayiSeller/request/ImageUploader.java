/*
 * Prepares an image upload and starts an ImageUploadTask for it; the package-private fields are
 * the state that task reads.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ImageUploader {

	String url, identifier;
	List params;
	Activity activity;
	ImageUploadCallback callback;
	String keyName;

	public void upload(Activity activity, String identifier, String keyName, ImageUploadCallback callback) {

		// Every field is set before execute, since the task reads them in the background; calling
		// upload again on this instance replaces them.
		this.callback = callback;
		this.activity = activity;
		this.identifier = identifier;
		this.keyName = keyName;
		url = "https://seller.shop.example/api/upload_img.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList();

		// 加上session id
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));

		// 验证参数
		params = SignUtil.signParams(params);
		ImageUploadTask task = new ImageUploadTask(this);
		task.execute();
	}
}
