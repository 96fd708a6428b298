/*
 * Receives finished image loads for the message list and puts each result into the list's
 * ImageView tagged with that url. A null bitmap gets the failure drawable instead.
 */
package com.raltalia.MayiSeller.Adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.ImageLoadListener;

class MessageListImageCallback implements ImageLoadListener {
	private ImageView image;
	final MessageListAdapter adapter;
	private final ListView listView;

	MessageListImageCallback(MessageListAdapter messageListAdapter,
			ListView listView) {
		this.adapter = messageListAdapter;
		this.listView = listView;
	}

	@Override
	public void imageLoaded(String url, Bitmap bm) {
		if (bm != null) {
			// findViewWithTag returns only the first match, so at most one view is updated, and a
			// row that has been rebound to another url is skipped.
			image = (ImageView) listView.findViewWithTag(url);
			if (image != null) {
				image.setImageBitmap(bm);
			}
		} else {
			image = (ImageView) listView.findViewWithTag(url);// 下载失败
			if (image != null) {
				image.setImageResource(R.drawable.load_fail_2x);
			}
		}
	}

}
