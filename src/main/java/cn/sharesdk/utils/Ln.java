/*
 * Logging wrappers over android.util.Log that write nothing unless the shared static DebugMode
 * flag is true. The overloads taking an exception log its text with the message in brackets, and
 * the error and warning ones then log each stack frame on its own line.
 */
package cn.sharesdk.utils;

import android.util.Log;

/** 日志工具 */
public class Ln {
	
	/**
	 * Off by default; every method reads it on each call, so flipping it turns all levels on or
	 * off together.
	 */
	public static boolean DebugMode = false;
	
	public static void d(String tag, String msg) {
		if (DebugMode) {
			Log.d(tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Exception e) {
		if (DebugMode) {
			Log.d(tag, e.toString() + ":  [" + msg + "]");
		}
	}
	
	public static void e(String tag, String msg) {
		if (DebugMode) {
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Exception e) {
		if (DebugMode) {
			Log.e(tag, e.toString() + ":  [" + msg + "]");
			// Only the e and w overloads dump frames; d, i and v log a single line.
			StackTraceElement[] eles = e.getStackTrace();
			for (StackTraceElement ele : eles) {
				Log.e(tag, "        at\t " + ele.toString());
			}
		}
	}
	
	public static void i(String tag, String msg) {
		if (DebugMode) {
			Log.i(tag, msg);
		}
	}
	
	public static void i(String tag, String msg, Exception e) {
		if (DebugMode) {
			Log.i(tag, e.toString() + ":  [" + msg + "]");
		}
	}
	
	public static void v(String tag, String msg) {
		if (DebugMode) {
			Log.v(tag, msg);
		}
	}
	
	public static void v(String tag, String msg, Exception e) {
		if (DebugMode) {
			Log.v(tag, e.toString() + ":  [" + msg + "]");
		}
	}
	
	public static void w(String tag, String msg) {
		if (DebugMode) {
			Log.w(tag, msg);
		}
	}
	
	public static void w(String tag, String msg, Exception e) {
		if (DebugMode) {
			Log.w(tag, e.toString() + ":  [" + msg + "]");
			StackTraceElement[] eles = e.getStackTrace();
			for (StackTraceElement ele : eles) {
				Log.w(tag, "        at\t " + ele.toString());
			}
		}
	}
	
}
