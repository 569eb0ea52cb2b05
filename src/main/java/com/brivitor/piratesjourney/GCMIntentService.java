/*
 * Turns GCM registration results into account dialogs on the running game. onHandleIntent runs on
 * the service's worker thread, so the chosen dialog is posted to the game's UI thread. Only the
 * ACCOUNT_MISSING and AUTHENTICATION_FAILED errors map to a dialog; other errors, successful
 * registrations and other actions are dropped.
 */
package com.brivitor.piratesjourney;

import android.app.IntentService;
import android.content.Intent;

/**
 * Receives GCM's registration result. An account error is shown on the running game, unless the
 * player asked to be reminded later.
 */
public class GCMIntentService extends IntentService {
	/**
	 * Static, so a single remind-me-later choice silences every later intent for the life of the
	 * process, because nothing in this class clears it.
	 */
	public static boolean isAlertMute = false;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Read once into a final local, so the posted Runnable shows the dialog on this same
		// instance even if the static changes before it runs.
		final GameActivity gameActivity = GameActivity.gameActivity;
		if (isAlertMute || gameActivity == null || !"com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			return;
		}
		String error = intent.getStringExtra("error");
		final int dialog;
		if ("ACCOUNT_MISSING".equals(error)) {
			dialog = GameActivity.DIALOG_GCM_ERROR_ACCOUNT_MISSING;
		} else if ("AUTHENTICATION_FAILED".equals(error)) {
			dialog = GameActivity.DIALOG_GCM_ERROR_AUTHENTICATION_FAILED;
		} else {
			return;
		}
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				gameActivity.showDialog(dialog);
			}
		});
	}
}
