/*
 * Static helpers for short toasts, plus log and toast variants that act only while
 * MyApplication.isDebug is true, so debug output can be turned off in one place.
 */
package com.raltalia.MayiSeller.Util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.raltalia.MayiSeller.Application.MyApplication;

public class AppUtil {

	public static void showToast(Context context, String msg) {

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Request URLs, parameters and signatures logged by the other utilities here all pass through
	 * this check.
	 */
	public static void logInfo(String title, String message) { 
		if (MyApplication.isDebug)
			Log.i(title, message);
	}
	/**
	 * 根据调试标记,区分出是否显示吐丝
	 * @param context
	 * @param msg
	 */
	public static void showToastIfDebug(Context context, String msg) {
		
		if (MyApplication.isDebug)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
