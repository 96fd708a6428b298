package com.raltalia.MayiSeller.Adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltalia.MayiSeller.Util.ImageLoadListener;

class Products2ImageCallback implements ImageLoadListener {
	final ModifyUseProductsAdapter2 adapter;
	private final ListView listView;

	Products2ImageCallback(ModifyUseProductsAdapter2 modifyUseProductsAdapter,
			ListView listView) {
		this.adapter = modifyUseProductsAdapter;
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
