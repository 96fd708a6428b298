/*
 * Builds and starts a signed request that sends a goods JSON payload to the server and shows a
 * loading dialog while it runs. GoodsModifyTask gets this instance and reads url, params and
 * context from its package-private fields in the background, then dialog and callback when the
 * reply arrives.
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

public class GoodsModifier {
	Activity context = null;

	String url;

	List params;

	GoodsModifyCallback callback;

	Dialog dialog;

	public GoodsModifier(Activity activity) {
		context = activity;
	}

	/**
	 * Each call replaces these fields. The task reads dialog and callback only when it finishes,
	 * so a second call made before then changes which dialog the first task dismisses and which
	 * callback it notifies.
	 */
	public void modifyGoods(String productJson, GoodsModifyCallback callback) {
		this.callback = callback;

		// 设置Url
		url = "https://seller-api.example/api/product/modify_goods.htm";
		AppUtil.logInfo("URL", url + "");
		// 设置参数
		params = new ArrayList();
		params.add(new BasicNameValuePair("productJson", productJson));
		// 设置MAYI_SELLER_MSID
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));
		// 对参数加签
		params = SignUtil.signParams(params);
		// 显示对话框
		dialog = LoadingDialogFactory.createLoadingDialog(context, null);
		dialog.show();

		new GoodsModifyTask(this).execute();
	}

}
