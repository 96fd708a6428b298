/*
 * Posts the log parameters that LogSender prepared, off the main thread, and returns the raw
 * response body. On the main thread that body is compared with "success" and the result goes to
 * the sender's callback. No dialog is shown, and any exception gives a null body.
 */
package com.raltalia.MayiSeller.request;

import android.os.AsyncTask;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.Util.HttpUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 发送log
 */
class LogSaveTask extends AsyncTask<Void, Void, String> {

	final LogSender outer;
	private InputStream is;

	LogSaveTask(LogSender outer) {
		this.outer = outer;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			is = HttpUtil.sendRequest(outer.url, outer.params,
					2, outer.context).getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			String string = "";
			while ((line = reader.readLine()) != null) {
				string += line;
			}
			AppUtil.logInfo("响应json", "" + string);
			is.close();
			return string;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only an exact body of "success" counts as true; a null body from a failed request, or
		// any other text, reports false.
		if ("success".equals(result)) {
			outer.callback.onResult(true);
		}else{
			outer.callback.onResult(false);
		}
	}
}
