/*
 * Receives bitmaps from the adapter's ImageLoader and puts each one into the row ImageView tagged
 * with its url. getView tags each remote image with its showUrl, so findViewWithTag finds the
 * matching visible row, if there is one.
 */
package com.raltalia.MayiSeller.Adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltalia.MayiSeller.Util.ImageLoadListener;

class DistributionProductImageCallback implements ImageLoadListener {
	final DistributionUseProductsAdapter adapter;
	private final ListView listView;

	DistributionProductImageCallback(DistributionUseProductsAdapter adapter,
			ListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void imageLoaded(String url, Bitmap bm) {
		ImageView img = (ImageView) listView.findViewWithTag(url);
		// Skipped when the load failed or no row is tagged with this url.
		if (bm != null && img != null) {

			img.setImageBitmap(bm);
			// The list redraws its rows once the image is set.
			adapter.notifyDataSetChanged();
		}
	}
}
