/*
 * Wraps android.util.Log at four levels, dropping every message while the private LOG_IS_ACCESSED
 * flag is false; this class never sets it true.
 */
package com.telnono.video.classic.brick.common;

import android.util.Log;

public class MyLog {
	private static boolean LOG_IS_ACCESSED = false;

	public static void logV(String tag, String msg) {
		if (LOG_IS_ACCESSED) {
			Log.v(tag, msg);
		}
	}

	public static void logE(String tag, String msg) {
		if (LOG_IS_ACCESSED) {
			Log.e(tag, msg);
		}
	}

	public static void logD(String tag, String msg) {
		if (LOG_IS_ACCESSED) {
			Log.d(tag, msg);
		}
	}

	public static void logI(String tag, String msg) {
		if (LOG_IS_ACCESSED) {
			Log.i(tag, msg);
		}
	}
}
