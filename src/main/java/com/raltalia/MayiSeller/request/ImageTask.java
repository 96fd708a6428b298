/*
 * Fetches the bytes at loader.url off the UI thread, decodes them to a bitmap and delivers it on
 * the UI thread. With toView true the bitmap goes into loader.imageView; otherwise it goes to
 * loader.callback. On either path a non-null cacheFile gets a JPEG copy through loader.saveBitmap.
 */
package com.raltalia.MayiSeller.request;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.BitmapUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

class ImageTask extends AsyncTask<Void, Void, Bitmap> {
	
	final ImageLoader loader;
	/**
	 * True for loadImage and false for downloadImage; it picks the delivery path and decides
	 * whether the dialog is dismissed on failure.
	 */
	boolean toView;

	public ImageTask(ImageLoader loader, boolean toView) {
		this.loader = loader;
		this.toView = toView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		try {
			HttpEntity entity = HttpUtil
					.sendRequest(loader.url, null, 1, loader.activity);
			AppUtil.logInfo("图片URL", loader.url.toString());
			if (entity != null) {
				bitmap = BitmapUtil
						.decodeSampledBytes(EntityUtils.toByteArray(entity),
								500, 500);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			if (toView) {
				loader.imageView.setImageBitmap(result);
				if (loader.cacheFile != null) {
					// Saving runs on the UI thread after the view already shows the bitmap, and
					// the returned file is not used.
					loader.saveBitmap(result, loader.cacheFile);
				}
				loader.dialog.dismiss();
			} else {
				if (loader.cacheFile != null) {
					loader.saveBitmap(result, loader.cacheFile);
				}
				AppUtil.logInfo("图片", result.toString() + "");
				loader.callback.callback(result);
			}
		} else if (!toView) {
			// No bitmap (no entity, or a network or read error): the callback gets null here, on
			// the UI thread.
			loader.callback.callback(null);
		}
		// For downloads the dialog is dismissed on both paths, after the callback has run.
		if (!toView)
			loader.dialog.dismiss();
	}

}
