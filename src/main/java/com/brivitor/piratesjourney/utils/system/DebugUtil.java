/*
 * Thin wrappers over android.util.Log. LogException logs the exception's toString and its stack
 * trace at error level.
 */
package com.brivitor.piratesjourney.utils.system;

import android.util.Log;

public class DebugUtil {
	public static void LogDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void LogException(String tag, Exception e) {
		Log.e(tag, e.toString(), e);
	}
}
