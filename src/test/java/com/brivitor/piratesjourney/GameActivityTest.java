/*
 * Robolectric tests that start GameActivity through GameStart and check it from the outside:
 * views, dialogs, preferences, services, the wake lock, and the log lines tagged engine that
 * record native calls. The unpack runs on a real thread, so tests that need it wait with play or
 * until, which poll the main looper. Static state such as GCMIntentService.isAlertMute and the
 * shared preferences can carry over between launches, so each test sets what it depends on.
 */
package com.brivitor.piratesjourney;

import static com.brivitor.piratesjourney.GameStart.engine;
import static com.brivitor.piratesjourney.GameStart.launch;
import static com.brivitor.piratesjourney.GameStart.play;
import static com.brivitor.piratesjourney.GameStart.started;
import static com.brivitor.piratesjourney.GameStart.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.brivitor.piratesjourney.utils.data.DataUtils;
import com.brivitor.piratesjourney.utils.gl.GL2JNIView;
import com.brivitor.piratesjourney.utils.notification.LocalPushService;
import com.dravalix.PlatformInterface;
import com.lanberix.funcell.sdk.dk.v1_3.api.ThirdSDK;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The application that Robolectric runs; it records started and stopped services and receives
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The alert dialog that Robolectric last saw created, which is the one the latest showDialog
	 * opened.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles the main looper after the click, so the activity the button starts, or its finish, has
	 * happened before the asserts run.
	 */
	private static void click(int button) {
		latest().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheSplashInitsTheSdkAndAfterThreeSecondsTheData() throws Exception {
		GameActivity game = launch().get();
		// The splash is the first child of gameLayout, ahead of the GL view that is added later.
		View splash = ((ViewGroup) game.findViewById(R.id.gameLayout)).getChildAt(0);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertTrue(PlatformInterface.platform instanceof ThirdSDK);
		assertSame(game, PlatformInterface.activity);
		// The first log line under this tag is the SDK's init, which shows that the adapter was
		// initialized during launch.
		assertEquals("init appid=0 category=ONLINE_Game orient=0", ShadowLog.getLogsForTag("DkPlatform").get(0).msg);

		// The condition already holds, so this only advances the three seconds of the splash and
		// returns.
		play(() -> true);
		assertEquals(View.GONE, splash.getVisibility());
		assertSame(game, GameActivity.gameActivity);
		// A wake lock was taken once the splash ended.
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		assertTrue(DataUtils.RESOURCE_ROOT_DIRECTORY.startsWith(game.getExternalFilesDir(null).getPath()));
	}

	@Test
	public void firstStartUnpacksTheGameDataAndTheNextStartsAtOnce() throws Exception {
		// Runs the real unpack of the packaged gamedata.zip, up to the GL view.
		started();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The loading dialog is closed again once the unpack succeeds.
		assertFalse(loading.isShowing());
		// The message keeps the last percent that was sent.
		assertTrue(shadowOf(loading).getMessage().toString().matches("Unpacking game data… \\d+%"));
		// Content from the unpacked asset, read at its place under the resource folder.
		assertEquals("2.0.8\n", Files.readString(new File(DataUtils.RESOURCE_ROOT_DIRECTORY, "version.txt").toPath()));
		assertTrue(new File(DataUtils.RESOURCE_ROOT_DIRECTORY, "scripts/main.lua").isFile());
		assertTrue(DataUtils.getSharedPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false));

		// Clears the recorded dialogs, so any dialog from the next launch would show up.
		ShadowDialog.reset();
		GameActivity second = launch().get();
		// The flag and the version match now, so the game starts without a loading dialog.
		play(() -> true);
		assertNotNull(second.mGLView);
		assertNull(ShadowDialog.getLatestDialog());

		// a new app version unpacks again
		DataUtils.getSharedPreferences().edit().putInt("KEY_APP_VERSION", 0).commit();
		GameActivity third = launch().get();
		// Waits for the GL view instead of a fixed time, because the unpack runs again.
		play(() -> third.mGLView != null);
		// The loading dialog is back, proving that the stored version 0 counted as expired.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void anUnpackThatEndsWhilePausedStartsTheGameAndTheWakeLockStaysReleased() throws Exception {
		ActivityController<? extends GameActivity> controller = launch();
		// the splash's end alone, so that the unpack's messages wait until after the pause
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The pause comes before the unpack's messages are handled.
		controller.pause();
		// The GL view still appears while paused: the unpack's completion starts the game in any
		// state.
		until(() -> controller.get().mGLView != null);
		controller.resume();
		assertNotNull(controller.get().mGLView);
		// Resuming after the game has started does not take the wake lock again.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aFailedUnpackShowsTheUnzipFailedDialog() throws Exception {
		GameActivity game = launch().get();
		// a file where the data folder goes
		assertTrue(new File(game.getExternalFilesDir(null), "resource").createNewFile());
		// Two dialogs: the loading dialog first, then the failure alert, which is what the wait
		// looks for.
		play(() -> ShadowDialog.getShownDialogs().size() == 2);
		assertEquals(game.getString(R.string.dialog_msg_unzip_failed), shadowOf(latest()).getMessage());
		// The game never starts after a failed unpack.
		assertNull(game.mGLView);
	}

	@Test
	public void storageNotMountedAsksForItAndOkFinishes() throws Exception {
		GameActivity game = launch().get();
		// Set after launch but before the splash ends, so the storage check made after the splash
		// sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		play(() -> true);
		assertEquals(game.getString(R.string.dialog_msg_need_mount_sd), shadowOf(latest()).getMessage());
		// OK on this dialog finishes the activity; there is no way forward without storage.
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertNull(game.mGLView);
	}

	@Test
	public void gameStartPutsTheGLViewIntoTheLayout() throws Exception {
		GameActivity game = started().get();
		assertTrue(game.mGLView instanceof GL2JNIView);
		assertSame(game.getGameLayout(), game.mGLView.getParent());
		// Once the game has started, the layout behind the GL view is black.
		assertEquals(Color.BLACK, ((ColorDrawable) game.getGameLayout().getBackground()).getColor());
		// The wake lock is already released once the game is running.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Starting the game initializes the engine's audio.
		assertTrue(engine().contains("AudioEngine.init()"));
	}

	@Test
	public void accelerometerEventsReachTheEngineOnlyWhileEnabledAndResumed() throws Exception {
		ActivityController<? extends GameActivity> controller = started();
		GameActivity game = controller.get();
		SensorManager sensorManager = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// One reading of 9.81, 0 and -9.81 on the x, y and z axes.
		Runnable shake = () -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 9.81f, 0, -9.81f }).build());
		// Turns the sensor on; 60 is passed as it stands.
		game.enableAccelerometer(true, 60);
		shake.run();
		controller.pause();
		shake.run();
		controller.resume();
		shake.run();
		game.enableAccelerometer(false, 60);
		shake.run();
		// Only the first and third shakes arrive: the one while paused and the one after disabling
		// are dropped. The expected values show each axis divided by -9.81, so 9.81 gives -1, 0
		// gives -0 and -9.81 gives 1.
		List<String> events = engine().stream().filter(line -> line.startsWith("GL2JNILib.accelerometerEvent")).collect(Collectors.toList());
		assertEquals(List.of("GL2JNILib.accelerometerEvent(-1.000000, -0.000000, 1.000000)", "GL2JNILib.accelerometerEvent(-1.000000, -0.000000, 1.000000)"), events);
	}

	@Test
	public void pauseAndResumeReachTheEngine() throws Exception {
		ActivityController<? extends GameActivity> controller = started();
		// Drops the start-up lines, so only what the lifecycle step causes is compared.
		ShadowLog.clear();
		controller.pause();
		// Audio is paused before the scripts are told, and resume keeps the same order.
		assertEquals(List.of("AudioEngine.pause()", "CommonUtils.onLuaPause()"), engine());
		ShadowLog.clear();
		controller.resume();
		assertEquals(List.of("AudioEngine.resume()", "CommonUtils.onLuaResume()"), engine());
	}

	@Test
	public void backgroundStartsThePushServiceOnceAndForegroundStopsIt() throws Exception {
		ActivityController<? extends GameActivity> controller = started();
		String service = LocalPushService.class.getName();
		// Going to the background, pause and then stop, starts the push service.
		controller.pause().stop();
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A screen-off while already in the background starts no second service.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		// Coming back to the front stops the service.
		controller.restart().resume();
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// screen off while in front
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// A screen-off while in front starts the service as well.
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backShowsTheExitDialogWhoseYesFinishesAndNothingWhilePaused() throws Exception {
		ActivityController<? extends GameActivity> controller = started();
		GameActivity game = controller.get();
		game.onBackPressed();
		assertEquals(game.getString(R.string.dialog_msg_exit_game), shadowOf(latest()).getMessage());
		// The negative button only dismisses the dialog, and the game keeps running.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(latest().isShowing());
		assertFalse(game.isFinishing());
		game.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		controller.pause();
		// Clears the recorded dialogs, so any dialog the paused back press made would be seen.
		ShadowDialog.reset();
		game.onBackPressed();
		// While paused, the back key opens nothing.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void everyDialogOpensWithItsString() throws Exception {
		GameActivity game = launch().get();
		// Indexed by id - 1, so the ids from DIALOG_EXIT_GAME to
		// DIALOG_GCM_ERROR_AUTHENTICATION_FAILED are taken to run 1 to 10, in this order.
		int[] messages = { R.string.dialog_msg_exit_game, R.string.dialog_msg_need_mount_sd, R.string.dialog_msg_sd_space_not_enough,
				R.string.dialog_msg_unzip_failed, R.string.dialog_msg_cannot_connect, R.string.dialog_msg_billing_not_supported,
				R.string.dialog_msg_billing_inprogress, R.string.dialog_msg_payment_purchased, R.string.dialog_msg_gcm_error_account_missing,
				R.string.dialog_msg_gcm_error_authentication_failed };
		for (int id = GameActivity.DIALOG_EXIT_GAME; id <= GameActivity.DIALOG_GCM_ERROR_AUTHENTICATION_FAILED; id++) {
			game.showDialog(id);
			assertTrue(latest().isShowing());
			assertEquals(game.getString(messages[id - 1]), shadowOf(latest()).getMessage());
		}
		// The loading dialog lies outside that range and is a ProgressDialog rather than an alert.
		game.showDialog(GameActivity.DIALOG_LOADING);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void learnMoreOpensTheHelpUrlOfTheLocale() throws Exception {
		GameActivity game = launch().get();
		// The default locale is set before the dialog opens, and the link is checked after the
		// click.
		Locale.setDefault(Locale.US);
		game.showDialog(GameActivity.DIALOG_CANNOT_CONNECT_ANDROID_MARKET);
		click(AlertDialog.BUTTON_NEGATIVE);
		// hl takes the language and gl takes the country in lower case: en_US gives hl=en&gl=us.
		assertEquals("https://support.google.com/googleplay/?hl=en&gl=us", shadowOf(game).getNextStartedActivity().getDataString());

		// no country: the language stands for the region
		Locale.setDefault(new Locale("de"));
		game.showDialog(GameActivity.DIALOG_GOOGLE_BILLING_NOT_SUPPORTED);
		click(AlertDialog.BUTTON_NEGATIVE);
		// A locale with no country gives de for both hl and gl.
		assertEquals("https://support.google.com/googleplay/?hl=de&gl=de", shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void gcmErrorsOpenTheirSettingsUntilRemindMeLater() throws Exception {
		GameActivity game = started().get();
		// The flag is static and outlives earlier tests, so it is reset here.
		GCMIntentService.isAlertMute = false;
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		// Called directly on the test thread, which Robolectric treats as the main thread, so
		// runOnUiThread shows the dialog at once.
		new GCMIntentService().onHandleIntent(registration.putExtra("error", "ACCOUNT_MISSING"));
		assertEquals(game.getString(R.string.dialog_msg_gcm_error_account_missing), shadowOf(latest()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		// Positive on the missing-account dialog opens the add-account settings.
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(game).getNextStartedActivity().getAction());
		// putExtra replaces the error on the same intent.
		new GCMIntentService().onHandleIntent(registration.putExtra("error", "AUTHENTICATION_FAILED"));
		assertEquals(game.getString(R.string.dialog_msg_gcm_error_authentication_failed), shadowOf(latest()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		// Positive on the authentication dialog opens the sync settings.
		assertEquals(Settings.ACTION_SYNC_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

		game.showDialog(GameActivity.DIALOG_GCM_ERROR_ACCOUNT_MISSING);
		// Negative is remind me later, which sets the mute flag.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(GCMIntentService.isAlertMute);
		ShadowDialog.reset();
		new GCMIntentService().onHandleIntent(registration.putExtra("error", "ACCOUNT_MISSING"));
		// Once muted, the same error shows nothing.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
