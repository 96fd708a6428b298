/*
 * Downloads an image from a URL, then shows it, hands it to a callback or saves it for the
 * gallery. loadHeadImage and loadHeadImageWithCallback both run BaseAsynctask, which fetches the
 * bytes through HttpUtils and passes them with 500 and 500 to BitmapUtils.loadBitmap. Its isshow
 * flag decides whether the bitmap goes into the ImageView or to the Imgcallback. saveImageToAlbum
 * instead runs SaveImageTask, which opens the URL directly, writes the file and broadcasts a media
 * scan. All tasks share the uri, file, view, dialog and callback fields, so starting another load
 * before one ends changes what the earlier task uses.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.raltalia.MayiSeller.R;
import com.raltalia.MayiSeller.Util.BitmapUtils;
import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.DialogUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 加载图片
 * 
 */
public class LoadImageControl {

	Activity context;
	String uri;
	ImageView view;
	Dialog dialog;
	/**
	 * When non-null, the downloaded bitmap is also written here as JPEG, replacing any existing
	 * file.
	 */
	File file;// 本地文件
	Imgcallback callback;

	public interface Imgcallback {
		void callback(Bitmap bit);
	}

	public LoadImageControl(Activity context) {
		this.context = context;
	}

	public void loadHeadImage(String uri, ImageView view,File file) {
		this.uri = uri;
		this.view = view;
		this.file=file;
		dialog=DialogUtil.createLoadingDialog(context, null);
		// The placeholder stays in place if the download fails, because a null result leaves the
		// view untouched.
		view.setImageResource(R.drawable.noimg);//默认图片
		// true selects the ImageView path, where callback is never used.
		new BaseAsynctask(true).execute();
	}
	
	/**
	 *  耗时比较少  不需要进度条
	 */
	public void saveImageToAlbum(String uri,File file) {
		// No dialog is created here, and SaveImageTask never touches dialog.
		this.uri = uri;
		this.file=file;
		new SaveImageTask().execute();
	}

	/**
	 * 加载图片耗时比较多  显示进度条
	 */
	public void loadHeadImageWithCallback(String uri,File file,Imgcallback callback) {
		this.uri = uri;
		this.file=file;
		dialog=DialogUtil.createLoadingDialog(context, null);
		this.callback=callback;
		dialog.show();
		// false sends the result, or null, to callback, and the dialog is dismissed after the
		// callback in both cases.
		new BaseAsynctask(false).execute();
	}
	
	class BaseAsynctask extends AsyncTask<Void, Void, Bitmap> {
		
		boolean isshow=true;//是否显示该图片
		
		
		
		public BaseAsynctask(boolean isshow) {
			super();
			this.isshow = isshow;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bm = null;
			try {
				HttpEntity entity = HttpUtils.getEntity(uri, null, 1,context);
				ContentUtil.makeLog("图片URL", uri.toString());
				if (entity != null) {
					// EntityUtils.toByteArray reads the whole body into memory before decoding; a
					// null entity leaves bm null.
					bm = BitmapUtils.loadBitmap(EntityUtils.toByteArray(entity), 500, 500);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// On the display path the dialog is dismissed only on success; loadHeadImage
				// creates it but never calls show.
				if(isshow){
					view.setImageBitmap(result);
					if(file!=null){
						saveCompressPic(result, file);
					}
					dialog.dismiss();
				}else{
					if(file!=null){
						saveCompressPic(result, file);
					}
					ContentUtil.makeLog("图片",result.toString());
					callback.callback(result);
				}
			}else if(!isshow){
				// no picture: the callback hears of it here, on the UI thread (loadHeadImage has none)
				callback.callback(null);
			}
			if(!isshow){
				dialog.dismiss();
			}
		}
	}
	

	/**
	 * 保存图片
	 */
	private File saveCompressPic(Bitmap bm, File file) {
		FileOutputStream out = null;
		if (bm != null) {
			// If createNewFile throws, the error is only printed, and the FileOutputStream below
			// may then throw FileNotFoundException, which ends in a null return.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				try {
					file.delete();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				out = new FileOutputStream(file);
				// Writes JPEG at quality 80 on the 0–100 scale; the file is returned only when
				// compress reports success, otherwise null.
				if (bm.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					out.flush();
					out.close();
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
	
	/**
	 * 加载图片
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Bitmap>{
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bm=null;
			try {
				URL url = new URL(uri);
				InputStream is=url.openStream();
				// decodeStream returns null for data it cannot decode, which makes onPostExecute
				// skip the save and the toast.
				bm=BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return bm;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if(result!=null){
				saveCompressPic(result, file);
				// Uri.fromFile gives a file uri for the broadcast, which asks the media scanner to
				// index the saved file so gallery apps list it.
				Uri fileUri = Uri.fromFile(file);
		        /*把本地图片插入相册*/
		        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
		        context.sendBroadcast(intent);
		        ContentUtil.makeToast(context, "保存成功");
			}
		}
	}
}
