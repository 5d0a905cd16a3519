package com.raldanex.cashout.utils;

import android.util.Log;

/**
 * Logging of the library under one tag.
 */
public class LogUtil {
	private static final String TAG = "Params";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
