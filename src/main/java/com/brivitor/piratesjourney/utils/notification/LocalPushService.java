/*
 * An empty started service. NotificationUtils starts and stops it, and onBind returns null, so
 * nothing can bind to it.
 */
package com.brivitor.piratesjourney.utils.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the game is in the background, for the game's local notifications.
 */
public class LocalPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
