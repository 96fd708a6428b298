/*
 * Puts a loaded bitmap into the product list's ImageView tagged with its url and refreshes the
 * adapter. A null bitmap or a missing view changes nothing, and no failure image is set.
 */
package com.raltalia.MayiSeller.Adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltalia.MayiSeller.Util.ImageLoadListener;

class ProductImageCallback implements ImageLoadListener {
	final ModifyUseProductsAdapter adapter;
	private final ListView listView;

	ProductImageCallback(ModifyUseProductsAdapter modifyUseProductsAdapter,
			ListView listView) {
		this.adapter = modifyUseProductsAdapter;
		this.listView = listView;
	}

	@Override
	public void imageLoaded(String url, Bitmap bm) {
		ImageView img = (ImageView) listView.findViewWithTag(url);
		if (bm != null && img != null) {

			img.setImageBitmap(bm);
			adapter.notifyDataSetChanged();
		}
	}
}
