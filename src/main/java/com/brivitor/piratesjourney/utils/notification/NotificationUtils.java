/*
 * Starts LocalPushService when the game goes to the background and stops it when the game returns
 * to the front. It works through the application context, which is kept from init to purge.
 */
package com.brivitor.piratesjourney.utils.notification;

import android.content.Context;
import android.content.Intent;

import com.brivitor.piratesjourney.GameActivity;

/**
 * Runs the local push service while the game is in the background.
 */
public class NotificationUtils {
	private static Context context = null;

	public static void init() {
		// The application context rather than the activity, so this static reference does not keep
		// a destroyed activity alive.
		context = GameActivity.gameActivity.getApplicationContext();
	}

	public static void purge() {
		context = null;
	}

	// before init there is no game to notify of
	public static void startLocalPushService() {
		// Before init, or after purge, both calls do nothing. A repeated start reaches the service
		// that is already running.
		if (context != null) {
			context.startService(new Intent(context, LocalPushService.class));
		}
	}

	public static void stopLocalPushService() {
		if (context != null) {
			context.stopService(new Intent(context, LocalPushService.class));
		}
	}
}
