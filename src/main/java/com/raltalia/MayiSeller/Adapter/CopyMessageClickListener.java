/*
 * Copies the text of the chat item at the position fixed at construction to the system clipboard.
 * It logs that text, shows a toast, then closes the adapter's popup window.
 */
package com.raltalia.MayiSeller.Adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.Util.AppUtil;

class CopyMessageClickListener implements View.OnClickListener {
	final MessageAdapter adapter;
	private final int position;

	CopyMessageClickListener(MessageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		ChatBean chatBean = adapter.getItem(position);
		ClipboardManager clipMgr = (ClipboardManager) adapter.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipMgr.setText(chatBean.getData());// 复制到粘贴板里
		AppUtil.logInfo("copy", chatBean.getData());
		AppUtil.showToast(adapter.context, "已复制到黏贴板");
		// The showing check comes first, so dismiss is only called on a popup that is open.
		if (adapter.popwin.isShowing()) {
			adapter.popwin.dismiss();// 让已经弹出的消失
		}
	}
}
