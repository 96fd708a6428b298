/*
 * Uploads one image file through HttpUtils.uploadImage and passes the returned string to a
 * callback as the image URL. uploadHeadImage shows a loading dialog, stores the callback and
 * starts BaseAsyncTask. The upload runs off the UI thread, and onPostExecute dismisses the dialog
 * and reports the result.
 */
package com.raltalia.MayiSeller.Control;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.ContentUtil;
import com.raltalia.MayiSeller.Util.DialogUtil;
import com.raltalia.MayiSeller.Util.HttpUtils;

import java.io.File;
import java.io.InputStream;

/*
 * 上传图片通用类
 */
public class UploadImage {
	uploadCallBack callback;
	private Dialog dialog;
	/**
	 * params is a single string passed unchanged to HttpUtils.uploadImage, unlike the name-value
	 * lists built by the other upload classes.
	 */
	public void uploadHeadImage(String url, File file, String params,
			Context context, UploadImage.uploadCallBack callback) {
		
		dialog = DialogUtil.createLoadingDialog(context, null);
		dialog.show();
		this.callback = callback;
		new BaseAsyncTask(url, file, params, context).execute();
	}

	class BaseAsyncTask extends AsyncTask<Void, Void, String> {

		Boolean isModify;
		InputStream is;
		Context context;
		private String headImageUrl;
		String url;
		File file;
		String params;

		public BaseAsyncTask(String url, File file, String params,
				Context context) {
			this.context = context;
			this.url = url;
			this.file = file;
			this.params = params;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String jsString = HttpUtils.uploadImage(url, file,
					params, context);
			headImageUrl = jsString;
			ContentUtil.makeLog("图片URL", jsString);
			return headImageUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any non-null string counts as success, even an empty one. On null only a failure
			// toast is shown, and the callback is not called.
			if (headImageUrl != null) {
				dialog.dismiss();
				ContentUtil.makeToast(context, "上传成功");
				callback.isSuccess(true, headImageUrl);
			} else {
				dialog.dismiss();
				ContentUtil.makeToast(context, "上传失败");
			}

		}

	}

	public interface uploadCallBack{
		void isSuccess(boolean isSuccess,String url); 
	}
}
