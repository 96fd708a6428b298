package com.raltalia.MayiSeller.Adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.ImageLoadListener;

/**
 * Finds the row image by its url tag. Rows now showing another url are not touched.
 */
class MessageImageCallback implements ImageLoadListener {
	final MessageAdapter adapter;
	private final ListView listView;

	MessageImageCallback(MessageAdapter messageAdapter, ListView listView) {
		this.adapter = messageAdapter;
		this.listView = listView;
	}

	@Override
	public void imageLoaded(String url, Bitmap bm) {
		// A null bitmap means the load failed, so the failure drawable goes in.
		if (bm != null) {
			ImageView img = (ImageView) listView.findViewWithTag(url);
			if (img != null) {
				img.setImageBitmap(bm);
			}
		} else {
			ImageView img = (ImageView) listView.findViewWithTag(url);// 下载失败
			if (img != null) {
				img.setImageResource(R.drawable.load_fail_2x);
			}
		}
	}

}
