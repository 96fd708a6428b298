/*
 * Prepares a signed form that holds only the session id, keeps shopId and strokes on fields, shows
 * a loading dialog and starts UploadDataTask, which reads these fields through this object.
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
 * 上传店招. UploadDataTask sends strokes (a local file) under the form key shopId.
 */
public class UploadStrokesRequest {

	/**
	 * Package-private for UploadDataTask; all of them are set per upload call, since no
	 * constructor takes the activity.
	 */
	String url, shopId;
	List params;
	Activity activity;
	UploadDataCallback callback;
	String strokes;
	Dialog dialog;

	public void upload(Activity activity, String shopId, String strokes, UploadDataCallback callback) {

		this.callback = callback;
		this.activity = activity;
		this.shopId = shopId;
		this.strokes = strokes;
		// The url is fixed here rather than read from GlobalConsts as in the other requests.
		url = "https://seller.shop.example/api/shop/upload_strokes.htm";
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList();

		// 加上session id
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));

		// 验证参数
		params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();
		new UploadDataTask(this).execute();
	}
}
