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
		// Every visible row tagged with this url gets it. A null bitmap means the load failed, so
		// the failure drawable goes in.
		for (int i = 0; i < listView.getChildCount(); i++) {
			ImageView img = (ImageView) listView.getChildAt(i).findViewWithTag(url);
			if (img != null && bm != null) {
				img.setImageBitmap(bm);
			} else if (img != null) {
				img.setImageResource(R.drawable.load_fail_2x);// 下载失败
			}
		}
	}

}
