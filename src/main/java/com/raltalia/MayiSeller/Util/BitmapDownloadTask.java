/*
 * Downloads one image from owner.url off the UI thread, then on the UI thread sets it into
 * owner.imageView and, when owner.callback is set, hands it to owner.onBitmapLoaded. The task only
 * reads the ImageBinding it is given.
 */
package com.raltalia.MayiSeller.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

class BitmapDownloadTask  extends AsyncTask {

	final ImageBinding owner;

	BitmapDownloadTask(ImageBinding owner) {
		super();
		this.owner = owner;
	}

	protected Bitmap downloadBitmap(Void...args) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(owner.url);
			InputStream in = url.openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if the URL is malformed, the stream fails or the bytes are not a decodable image;
		// the view is then given a null bitmap, which clears it.
		return bitmap;
	}

	protected void showBitmap(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		owner.imageView.setImageBitmap(bitmap);
		if (owner.callback != null) {
			owner.onBitmapLoaded(bitmap, owner.callback);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadBitmap();
	}

	@Override
	protected void onPostExecute(Object result) {
		showBitmap ((Bitmap)result);
	}
	
	

}
