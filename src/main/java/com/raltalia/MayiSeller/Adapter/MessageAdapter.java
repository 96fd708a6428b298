/*
 * Chat message adapter. Each ChatBean uses the own-message layout when its sender key equals the
 * logged-in user's id, and the other party's layout otherwise. Avatars come from an ImageLoader
 * whose callback gets this adapter and the ListView. Each image view is tagged with the URL it
 * expects, and a fallback image shows while no bitmap is returned. A single PopupWindow is built
 * up front; long clicks on a message reach a listener with its position, and popSetListener wires
 * the popup's copy row to that position.
 */
package com.raltalia.MayiSeller.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raltalia.MayiSeller.Application.MyApplication;
import com.raltalia.MayiSeller.Bean.ChatBean;
import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.ImageLoader;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	Activity context;
	LayoutInflater inflater;
	ArrayList list;
	ListView lv;
	/**
	 * Other party's avatar URL, used for every message not sent by the current user.
	 */
	String headUrl;
	/**
	 * The popup's content view, where popSetListener finds the copy row; getView's local view
	 * shadows this field.
	 */
	private View view;
	PopupWindow popwin;
	private LinearLayout rl;
	private ImageLoader loader;

	@SuppressWarnings("deprecation")
	public MessageAdapter(Activity context, ArrayList list, ListView lv, String headUrl) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.lv = lv;
		this.headUrl = headUrl;

		view = inflater.inflate(R.layout.popwin_copy, null);
		popwin = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so that outside touches can dismiss the popup.
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setOutsideTouchable(true);
		popwin.setFocusable(true);
		
		loader = new ImageLoader(context, new MessageImageCallback(this, lv));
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
	public ChatBean getItem(int position) {
		return (ChatBean) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MessageViewHolder holder = null;
		AppUtil.logInfo("下标", position+"");
		ChatBean bean = (ChatBean) list.get(position);
		// index 1: own message layout, index 2: other party's layout; re-inflate when the recycled view has the wrong one
		if (view == null) {
			if (MyApplication.userInfo.getUserMixId().equals(bean.getSendUserKey())) {
				view = inflater.inflate(R.layout.messageitem2, null);
				holder = new MessageViewHolder(this, view);
				holder.index = 1;
				view.setTag(holder);
			} else {
				view = inflater.inflate(R.layout.messageitem1, null);
				holder = new MessageViewHolder(this, view);
				holder.index = 2;
				view.setTag(holder);
			}
		} else {
			// The tag is always a MessageViewHolder because every view this adapter returns was
			// tagged with one.
			holder = (MessageViewHolder) view.getTag();
			if (MyApplication.userInfo.getUserMixId().equals(bean.getSendUserKey())) {
				// For example, a recycled view holding index 2 that is reused for the user's own
				// message is discarded and replaced.
				if (holder.index == 2) {
					view = inflater.inflate(R.layout.messageitem2, null);
					holder = new MessageViewHolder(this, view);
					holder.index = 1;
					view.setTag(holder);
				}
			} else {
				if (holder.index == 1) {
					view = inflater.inflate(R.layout.messageitem1, null);
					holder = new MessageViewHolder(this, view);
					holder.index = 2;
					view.setTag(holder);
				}
			}
		}

		if (MyApplication.userInfo.getUserMixId().equals(bean.getSendUserKey())) {
			
			String headUrl = MyApplication.userInfo.getHeadIvUrl();
			Bitmap bm = loader.loadBitmap(headUrl);
			// The tag records which URL this view should show, since a recycled view may have held
			// another avatar.
			holder.headImage.setTag(headUrl);
			if (bm != null) {
				holder.headImage.setImageBitmap(bm);
			} else {
				holder.headImage.setImageResource(R.drawable.load_fail_2x);
			}

			holder.msgText.setText(bean.getData());
			holder.timeText.setText(bean.getSendDateTime());
		} else {
			
			// This is the field, the other party's URL; the local headUrl exists only in the
			// own-message branch.
			Bitmap bm = loader.loadBitmap(this.headUrl);
			holder.headImage.setTag(this.headUrl);
			if (bm != null) {
				holder.headImage.setImageBitmap(bm);
			} else {
				holder.headImage.setImageResource(R.drawable.load_fail_2x);
			}

			holder.msgText.setText(bean.getData());
			holder.timeText.setText(bean.getSendDateTime());
		}

		// A new listener is made on every bind, so a recycled view always reports its current
		// position, never an old one.
		holder.msgText.setOnLongClickListener(new MessageLongClickListener(this, position));

		return view;
	}

	/**
	 * Call with the position of the message just long-clicked; each call replaces the copy row's
	 * previous listener.
	 */
	public void popSetListener(int position) {
		rl = (LinearLayout) view.findViewById(R.id.popwin_copy_mainRl);
		rl.setOnClickListener(new CopyMessageClickListener(this, position));
	}
	
	/**
	 * Swaps the list reference rather than its contents, then redraws every row.
	 */
	public void setDataChange(ArrayList list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
