/*
 * Downloads an image through ImageTask, either into an ImageView or to an ImageCallback, and can
 * save it as a JPEG cache file. Each call stores its url, target, callback and dialog in fields
 * that the task reads when it runs. A later call therefore replaces what an earlier task that is
 * still pending will use. ImageTask calls saveBitmap on the UI thread after decoding.
 */
package com.raltalia.MayiSeller.request;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.LoadingDialogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoader {

	Activity activity;
	String url;
	ImageView imageView;
	File cacheFile;
	ImageCallback callback;
	Dialog dialog;

	public ImageLoader(Activity activity) {
		this.activity = activity;
	}

	public void loadImage(String url, ImageView imageView, File cacheFile) {
		this.url = url;
		this.imageView = imageView;
		this.cacheFile = cacheFile;
		this.dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		// The dialog is created but not shown here; ImageTask dismisses it only when a bitmap
		// arrives, and otherwise this placeholder stays.
		imageView.setImageResource(R.drawable.noimg);
		new ImageTask(this, true).execute();
	}

	public void downloadImage(String url, File cacheFile, ImageCallback callback) {
		this.url = url;
		this.cacheFile = cacheFile;
		this.dialog = LoadingDialogFactory.createLoadingDialog(activity, null);
		this.callback = callback;
		// Shown here; ImageTask dismisses it after the callback, whatever the result.
		dialog.show();
		new ImageTask(this, false).execute();
	}

	// Returns the written file, or null if nothing could be saved
	final File saveBitmap(Bitmap bitmap, File file) {
		if (bitmap != null) {
			// An existing file is deleted and created again so the JPEG replaces it; a failure to
			// create is only logged, and FileOutputStream then creates the file or fails by
			// itself.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					file.delete();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				// Uses quality 80 out of 100; the file is returned only when compress reports
				// success.
				if (bitmap
						.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
					fos.flush();
					fos.close();
					return file;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
