/*
 * Sends a profile change, made of an optional portrait URL and a nickname, signed with the session
 * id. It shows a loading dialog before starting UserModifyTask with this instance. Package-private
 * fields carry url, params, context, dialog and callback to that task, and each call to modifyUser
 * overwrites them.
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

public class UserModifier {
	Activity context = null;

	String url;

	List params;

	ModifyListener callback;

	Dialog dialog;

	String headIvUrl;

	String nickName;

	public UserModifier(Activity activity) {
		context = activity;
	}

	public void modifyUser(String headIvUrl, String nickName, ModifyListener callback) {
		this.callback = callback;
		this.headIvUrl = headIvUrl;
		this.nickName = nickName;

		// 设置Url
		url = "https://seller-api.example/api/user/modify_user.htm";
		AppUtil.logInfo("URL", url + "");
		// 设置参数
		params = new ArrayList();
		// A null headIvUrl leaves the portrait key out. For example, modifyUser(null, "abc", l)
		// signs just the nickname and session-id pairs, while a non-null URL adds a third pair
		// before them.
		if (headIvUrl != null) {
			params.add(new BasicNameValuePair("user.headPortraitUrl", headIvUrl));
		}
		params.add(new BasicNameValuePair("user.nickname", nickName));
		// 设置MAYI_SELLER_MSID
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));
		// 对参数加签
		params = SignUtil.signParams(params);
		// 显示对话框
		dialog = LoadingDialogFactory.createLoadingDialog(context, null);
		dialog.show();

		// The request runs through UserModifyTask, which receives this UserModifier as its
		// owner.
		new UserModifyTask(this).execute();
	}

}
