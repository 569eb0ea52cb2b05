/*
 * Static native calls into the engine's audio, with no state kept on the Java side.
 */
package com.brivitor.piratesjourney.utils.audio;

/**
 * The game's sound, played by the engine.
 */
public class AudioEngine {
	public static native void init();
	public static native void pause();
	public static native void resume();
	public static native void purge();
}
