/*
 * Launches the app's launcher activity under Robolectric and drives the main looper until the game
 * is ready. launch sets up the device and runs create, start and resume. play advances the
 * three-second splash in looper time, then hands over to until. until alternates real sleeps with
 * looper idles, because the unpack runs on its own thread and posts its messages. engine reads
 * back the native calls that were logged under the engine tag.
 */
package com.brivitor.piratesjourney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: runs the game under Robolectric, its host here, as Android launches it, on a device
 * with mounted storage and an accelerometer, past the splash and the first-run unpack, and prints
 * the log and what the screen then holds. Not part of the plain test run:
 * mvn -B test -Dtest=GameStart
 * The tests start the game through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/** Plays the device's part and launches the app's launcher activity: the splash shows. */
	public static ActivityController<? extends GameActivity> launch() throws ClassNotFoundException {
		// Storage must read as mounted, or the game stops at the mount dialog instead of
		// unpacking.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		// Adds an accelerometer, so getDefaultSensor finds one when the game asks.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Takes the activity from the manifest's launcher entry, so the test starts whatever
		// Android would start.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException unless the launcher activity is a GameActivity.
		// setup runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(GameActivity.class), launch).setup();
	}

	/** Launches the game and runs it past the splash and the first-run unpack. */
	public static ActivityController<? extends GameActivity> started() throws Exception {
		ActivityController<? extends GameActivity> controller = launch();
		// mGLView is set only once the game has started, which makes it the signal that the unpack
		// is done.
		play(() -> controller.get().mGLView != null);
		return controller;
	}

	/** Runs the main looper past the splash, then until done holds, for 5 s at most. */
	public static void play(BooleanSupplier done) throws InterruptedException {
		// Advances looper time by three seconds and runs what comes due, including the end of the
		// splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		until(done);
	}

	/** Runs the main looper until done holds, for 5 s at most: work goes on off the main thread. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s of real time. On timeout it returns quietly, and
		// the caller's asserts then fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			// The sleep gives the unpack thread time to work, and idle then handles the messages
			// it posted.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What reached the engine stand-in. */
	public static List<String> engine() {
		// Each message in log order, one per native call.
		return ShadowLog.getLogsForTag("engine").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void start() throws Exception {
		// Prints the log as it happens, so the output shows the start as well as the result.
		ShadowLog.stream = System.out;
		GameActivity game = started().get();
		System.out.println("--- the screen ---");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ShadowAlertDialog shadow = Shadow.extract(dialog);
			System.out.println("dialog " + shadow.getTitle() + ": " + shadow.getMessage() + (dialog.isShowing() ? " (showing)" : " (closed)"));
		}
		ViewGroup layout = game.getGameLayout();
		// Black prints as ff000000, with the alpha first.
		System.out.println("game layout, background #" + Integer.toHexString(((ColorDrawable) layout.getBackground()).getColor()));
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Marks the GL view and whether each child is visible, so the splash shows as hidden
			// after the start.
			System.out.println("  " + child.getClass().getSimpleName() + (child == game.mGLView ? " (mGLView)" : "") + (child.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
		}
	}
}
