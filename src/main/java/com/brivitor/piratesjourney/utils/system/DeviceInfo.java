/*
 * Builds a one-line description of the device at init, logs it, and clears it at purge.
 */
package com.brivitor.piratesjourney.utils.system;

import android.os.Build;

/**
 * The device that the game runs on.
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";

	public static String deviceName = null;

	public static void init() {
		// For example, maker M, model X1 and release 11 give "M X1, Android 11".
		deviceName = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
		DebugUtil.LogDebug(TAG, deviceName);
	}

	public static void purge() {
		deviceName = null;
	}
}
