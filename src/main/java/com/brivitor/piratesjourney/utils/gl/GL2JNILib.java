/*
 * Declares the engine's GL natives, fed by GL2JNIView's renderer and by accelerometer readings,
 * and builds the GL view on the running game.
 */
package com.brivitor.piratesjourney.utils.gl;

import android.view.ViewGroup;

import com.brivitor.piratesjourney.GameActivity;

/**
 * The engine's GL side: the natives live in the engine library that GameActivity loads.
 */
public class GL2JNILib {
	public static native void accelerometerEvent(float x, float y, float z);

	// the renderer hands the engine the surface size and each frame
	public static native void init(int width, int height);
	public static native void step();

	/**
	 * Creates the game's GL view on the running game, filling its layout.
	 */
	public static void createView() {
		GameActivity gameActivity = GameActivity.gameActivity;
		GL2JNIView view = new GL2JNIView(gameActivity);
		gameActivity.getGameLayout().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Set after addView, so mGLView is non-null only once the view sits in the layout. The
		// tests wait on it as the sign that the game has started.
		gameActivity.mGLView = view;
	}
}
