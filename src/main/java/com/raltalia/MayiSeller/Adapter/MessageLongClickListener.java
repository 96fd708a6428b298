/*
 * On a long press, reopens the adapter's popup under the pressed view and binds its actions to
 * that row's position.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener {
	final MessageAdapter adapter;
	private final int position;

	MessageLongClickListener(MessageAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {

		if (adapter.popwin.isShowing()) {
			adapter.popwin.dismiss();// 让已经弹出的消失
		}
		adapter.popwin.showAsDropDown(v);// 显示在下方，
		adapter.popSetListener(position);
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}
}
