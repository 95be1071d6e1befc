/*
 * Static forwarders that pass tag, message and throwable unchanged to android.util.Log, at the
 * debug, warning and error levels only.
 */
package com.dorrania.app.utils;

/**
 * The app's log, written to Android's log.
 */
public final class Log {

	/**
	 * Static methods only; no instances.
	 */
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
