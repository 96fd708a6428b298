/*
 * Collects invitePerson, protocolId and the session id into a signed form, shows a loading dialog
 * and runs UpdateInviteTask, which reads this object's fields and reports through the listener.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.GlobalConsts;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;
import com.raltalia.MayiSeller.Util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 更新分销协议的邀请人
 */
public class UpdateInvitePersonRequest {

	/**
	 * Package-private for UpdateInviteTask; every updateInvitePerson call overwrites them, dialog
	 * and callback included.
	 */
	Activity activity;
	List<BasicNameValuePair> params;
	String url;
	Dialog dialog;
	UpdateInviteListener callback;

	public UpdateInvitePersonRequest(Activity activity) {
		this.activity = activity;
	}

	public void updateInvitePerson(String invitePerson, String protocolId, UpdateInviteListener callback) {
		this.callback = callback;
		this.url = GlobalConsts.Update_invite_person_Url;
		AppUtil.logInfo("URL", "" + url);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("invitePerson", invitePerson));
		params.add(new BasicNameValuePair("protocolId", protocolId));
		// The session id is added last, before signing, so it is part of the list signParams
		// receives.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID", MyApplication.sessionId));
		this.params = SignUtil.signParams(params);
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		// The dialog is shown before the task starts, and every path of the task's onPostExecute
		// dismisses it.
		dialog.show();
		new UpdateInviteTask(this).execute();
	}
}
