/*
 * Holds the system InputMethodManager between init and purge; it is null before init and after
 * purge.
 */
package com.brivitor.piratesjourney.utils.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.brivitor.piratesjourney.GameActivity;

/**
 * The soft keyboard that the game's text fields use.
 */
public class TextObject {
	public static InputMethodManager inputMethodManager = null;

	public static void init() {
		// Read through the running GameActivity, which must already be set when init runs.
		inputMethodManager = (InputMethodManager) GameActivity.gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void purge() {
		inputMethodManager = null;
	}
}
