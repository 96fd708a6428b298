/*
 * Caches the head image, message and time views of one chat row, found once from the row view,
 * together with an index that starts at zero.
 */
package com.raltalia.MayiSeller.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.MayiSeller.R;

class MessageViewHolder {
	final MessageAdapter adapter;
	ImageView headImage;
	TextView msgText, timeText;
	int index;

	public MessageViewHolder(MessageAdapter messageAdapter, View view) {
		adapter = messageAdapter;
		index = 0;
		headImage = (ImageView) view.findViewById(R.id.message_item_headIv);
		msgText = (TextView) view.findViewById(R.id.message_item_msgTv);
		timeText = (TextView) view.findViewById(R.id.message_item_timeTv);
	}
}
