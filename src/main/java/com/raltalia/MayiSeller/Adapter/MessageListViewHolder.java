/*
 * Caches the user image, name, message, time and count views of one message list row, so the
 * adapter can refill them without looking them up again.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.MayiSeller.R;

class MessageListViewHolder {
	final MessageListAdapter adapter;
	ImageView userImage;
	TextView usernameText, msgText, msgTimeText, countText;

	public MessageListViewHolder(MessageListAdapter messageListAdapter,
			View view) {
		adapter = messageListAdapter;
		// Each lookup gives null if the passed view lacks that id, so the view must be inflated
		// from the message item layout.
		userImage = (ImageView) view.findViewById(R.id.messageitem_user_iv);
		usernameText = (TextView) view
				.findViewById(R.id.messageitem_username_tv);
		msgText = (TextView) view.findViewById(R.id.messageitem_msg_tv);
		msgTimeText = (TextView) view.findViewById(R.id.messageitem_msgtime_tv);
		countText = (TextView) view.findViewById(R.id.messageitem_count_tv);
	}
}
