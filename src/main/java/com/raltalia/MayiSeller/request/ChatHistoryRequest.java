/*
 * Builds a signed chat-history request for one other user, shows a loading dialog and starts
 * ChatHistoryTask. That task reads this object's url, params, dialog, callback and activity, and
 * it dismisses the dialog once the reply is handled. The paging arguments count, currentPage and
 * onePageCount are each sent only when they are non-null.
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

public class ChatHistoryRequest {

	Activity activity;

	public ChatHistoryRequest(Activity activity) {
		super();
		this.activity = activity;
	}

	ChatHistoryCallback callback;

	/** Request URL **/
	String url;

	/** Request parameters **/
	List params;

	Dialog dialog;

	/**
	 * Loads the chat history with a user; the paging arguments are optional.
	 * 
	 * @param receiveUserKey
	 *            key of the other chat user
	 * @param callback
	 *            result callback
	 */
	public void submitChatHistory(String receiveUserKey, String count,
			String currentPage, String onePageCount,
			ChatHistoryCallback callback) {
		this.callback = callback;
		url = "https://s.seller-shop.example/api/chat/history.htm";
		AppUtil.logInfo("URL", url + "");

		params = new ArrayList();
		params.add(new BasicNameValuePair("receiveUserKey", receiveUserKey));
		// Null paging values are left out rather than sent empty. For example, count "20" with
		// both other paging arguments null gives receiveUserKey, count and MAYI_SELLER_MSID, in
		// that order, before signing.
		if (count != null) {
			params.add(new BasicNameValuePair("count", count));
		}
		if (currentPage != null) {
			params.add(new BasicNameValuePair("currentPage", currentPage));
		}
		if (onePageCount != null) {
			params.add(new BasicNameValuePair("onePageCount", onePageCount));
		}
		// The session id is added last but still before signing, so it is covered by
		// SignUtil.signParams.
		params.add(new BasicNameValuePair("MAYI_SELLER_MSID",
				MyApplication.sessionId));

		// sign the parameters
		params = SignUtil.signParams(params);

		// show a loading dialog while the request runs
		dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		dialog.show();

		new ChatHistoryTask(this).execute();
	}

}
