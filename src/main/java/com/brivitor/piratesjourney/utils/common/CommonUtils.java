/*
 * Keeps the running GameActivity from init to purge, so onBackPressed can open the exit dialog,
 * and declares the natives that tell the engine's scripts of pause and resume.
 */
package com.brivitor.piratesjourney.utils.common;

import com.brivitor.piratesjourney.GameActivity;

/**
 * Calls between the game's activity and the engine's scripts.
 */
public class CommonUtils {
	private static GameActivity gameActivity = null;

	public static void init() {
		gameActivity = GameActivity.gameActivity;
	}

	public static void purge() {
		gameActivity = null;
	}

	// the exit dialog, once the game has started
	public static void onBackPressed() {
		// Before init, or after purge, the back key does nothing.
		if (gameActivity != null) {
			gameActivity.showDialog(GameActivity.DIALOG_EXIT_GAME);
		}
	}

	public static native void onLuaPause();
	public static native void onLuaResume();

	public static void killSelf() {
		// Ends the process at once, so no further activity callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
