/*
 * Sends a new shop name and description, signed together with the session id, and shows a loading
 * dialog. ShopModifyTask receives this instance and reads url, params, context, dialog and
 * callback from its package-private fields when it runs and when the reply returns.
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

public class ShopModifier {
	Activity context = null;

	String url;

	List params;

	ShopModifyCallback callback;

	Dialog dialog;

	String shopName;

	String description;

	public ShopModifier(Activity activity) {
		context = activity;
	}

	public void modifyShop(String shopName, String description, ShopModifyCallback callback) {
		this.callback = callback;
		this.shopName = shopName;
		this.description =description;

		// 设置Url
		url = "https://seller-api.example/api/shop/modify.htm";
		AppUtil.logInfo("URL", url + "");
		// 设置参数
		params = new ArrayList();
		// The server keys use a dotted shop. prefix. Both values are sent as given, even when
		// empty, because nothing checks them here.
		params.add(new BasicNameValuePair("shop.shopName", shopName));
		params.add(new BasicNameValuePair("shop.description", description));
		// 设置MAYI_SELLER_MSID
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));
		// 对参数加签
		params = SignUtil.signParams(params);
		// 显示对话框
		dialog = LoadingDialogFactory.createLoadingDialog(context, null);
		dialog.show();

		new ShopModifyTask(this).execute();
	}

}
