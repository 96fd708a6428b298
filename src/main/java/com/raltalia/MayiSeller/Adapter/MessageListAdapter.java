/*
 * Conversation list adapter. Each ChatUserBean row shows avatar, nickname, unread count, last
 * message and a formatted time, and recycled rows are reused through a MessageListViewHolder tag.
 * Avatars load through an ImageLoader whose callback holds this adapter and the ListView. Each
 * image view is tagged with its URL and shows a fallback image while no bitmap is returned.
 */
package com.raltalia.MayiSeller.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.raltalia.MayiSeller.Bean.ChatUserBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends BaseAdapter {
	ArrayList list;
	LayoutInflater inflater;
	ListView lv;
	Activity context;
	private ImageLoader loader;
	public MessageListAdapter(Activity context, ArrayList list,ListView lv) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.lv = lv;
		loader = new ImageLoader(context, new MessageListImageCallback(this, lv));
	}

	/** Ends the image loader's thread; called when this adapter's screen or list goes. */
	public void quit() {
		loader.quit();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatUserBean getItem(int position) {
		return (ChatUserBean) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MessageListViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.messagelistitem, null);
			holder = new MessageListViewHolder(this, view);
			
			view.setTag(holder);
		} else {
			holder = (MessageListViewHolder) view.getTag();
		}
		
		ChatUserBean bean = (ChatUserBean) list.get(position);
		// The tag is set before loading so the view is already marked with the URL it should end
		// up showing.
		holder.userImage.setTag(bean.getHeadPortraitUrl());
		Bitmap bitmap = loader.loadBitmap(bean.getHeadPortraitUrl());
		if (bitmap != null) {
			holder.userImage.setImageBitmap(bitmap);
		} else {
			holder.userImage.setImageResource(R.drawable.load_fail_2x);
		}
		holder.usernameText.setText(bean.getNickname());
		// A null or "0" count hides the badge; any other string, such as "3", is shown as is.
		if ((bean.getUnreadQty() != null) && (!"0".equals(bean.getUnreadQty()))) {
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(bean.getUnreadQty());
		} else {
			holder.countText.setVisibility(View.GONE);
		}
		holder.msgText.setText(bean.getLastMessage());
		// The datetime is epoch milliseconds held as a string; a non-numeric value throws
		// NumberFormatException.
		long time = Long.parseLong(bean.getLastMessageDatetime());
		Date date = new Date(time);
		Date nowDate = new Date(System.currentTimeMillis());
		// within the last 24 hours show "yesterday" or the time of day, otherwise the full date
		if ((System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
			// Only the day of the month is compared. For example, a message sent at 23:50 and read
			// at 00:30 is under 24 hours old but on another day, so it shows "yesterday".
			if (date.getDate() != nowDate.getDate()) {
				holder.msgTimeText.setText("昨天");
			} else {
				// Hour and minute below 10 get a leading zero, so 9 and 5 become 09:05.
				holder.msgTimeText.setText((date.getHours() > 9 ? date.getHours() : "0" + date.getHours()) + ":" + (date.getMinutes() > 9 ? date.getMinutes() : "0" + date.getMinutes()));
			}
		} else {
			// getYear counts from 1900 and getMonth from 0, hence the offsets; month and day are
			// not zero-padded, while hour and minute are.
			holder.msgTimeText.setText((date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + (date.getDate()) + " " + (date.getHours() > 9 ? date.getHours() : "0" + date.getHours()) + ":" + (date.getMinutes() > 9 ? date.getMinutes() : "0" + date.getMinutes()));
		}
		
		return view;
	}

}
