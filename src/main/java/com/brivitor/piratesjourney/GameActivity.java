/*
 * Hosts the game screen. At creation it shows a splash through a third-party SDK and, after
 * LOGO_DISPLAY_TIME, runs initData: a scaled background, a wake lock and game settings. It then
 * either calls startGame at once or hands off to DataUtils.unzipGameData when unpacked data is
 * missing or stale. Unzip progress and results come back through the static gameHandler, which
 * drives a progress dialog and calls startGame on success. startGame initializes helper utilities,
 * calls GL2JNILib.createView, prepares the accelerometer, registers a screen-off receiver and
 * frees the background and wake lock. Once mGLView is set, the lifecycle callbacks pause and
 * resume audio, the GL view and sensors, and onDestroy purges every utility before calling
 * CommonUtils.killSelf.
 */
package com.brivitor.piratesjourney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.duoku.platform.DkPlatformSettings;
import com.lanberix.funcell.common.sdk.api.ChannelConfig;
import com.lanberix.funcell.sdk.dk.v1_3.api.ThirdSDK;
import com.dravalix.PlatformInterface;
import com.brivitor.piratesjourney.utils.audio.AudioEngine;
import com.brivitor.piratesjourney.utils.common.CommonUtils;
import com.brivitor.piratesjourney.utils.data.DataUtils;
import com.brivitor.piratesjourney.utils.gl.GL2JNILib;
import com.brivitor.piratesjourney.utils.gl.GL2JNIView;
import com.brivitor.piratesjourney.utils.keyboard.TextObject;
import com.brivitor.piratesjourney.utils.notification.NotificationUtils;
import com.brivitor.piratesjourney.utils.system.DebugUtil;
import com.brivitor.piratesjourney.utils.system.DeviceInfo;
import com.brivitor.piratesjourney.utils.view.MyRelativeLayout;
import com.brivitor.piratesjourney.utils.weibo.WeiboUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

public class GameActivity extends Activity
{
	private static final String TAG = "GameActivity";
	
	static {
		// Runs once when the class is initialized, so the native library is loaded before onCreate
		// or any native call.
		System.loadLibrary(GameActivity.LIB_NAME);
	}
	
	
	/**
	 * The lifecycle methods test this for null to decide whether game resources are active; while
	 * it stays null, onResume and onPause skip the audio, GL and sensor work.
	 */
	public GL2JNIView mGLView = null;
	private ThirdSDK thirdSdk;
	
	private static final String LIB_NAME = "piratesjourney";
	private static final boolean GLVIEW_IN_LAYOUT_WIDGET = false;
	
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_LIFE_CYCLE = true;
	private static final boolean DEBUG_INIT_DATA = true;
	
	// relative layout of game
	private MyRelativeLayout gameLayout = null;
	// background of game
	private Bitmap backgroundBitmap = null;
	
	// dialog bandles
	public static final int DIALOG_EXIT_GAME = 1;
	public static final int DIALOG_NEED_MOUNT_SD = 2;
	public static final int DIALOG_SD_SPACE_NOT_ENOUGH = 3;
	public static final int DIALOG_UNZIP_FAILED = 4;
	public static final int DIALOG_CANNOT_CONNECT_ANDROID_MARKET = 5;
	public static final int DIALOG_GOOGLE_BILLING_NOT_SUPPORTED = 6;
	public static final int DIALOG_GOOGLE_BILLING_INPROGRESS = 7;
	public static final int DIALOG_PAYMENT_PURCHASED = 8;
	public static final int DIALOG_GCM_ERROR_ACCOUNT_MISSING = 9;
	public static final int DIALOG_GCM_ERROR_AUTHENTICATION_FAILED = 10;
	public static final int DIALOG_LOADING = 11;
	
	// message id for game handler
	public static final int MSG_UNZIP_DATA_SHOW_LOADING_DIALOG = 1000;
	public static final int MSG_UNZIP_DATA_FAILED = 1001;
	public static final int MSG_UNZIP_DATA_SET_PROGRESS = 1002;
	public static final int MSG_UNZIP_DATA_SUCCEEDED = 1003;
	public static final int MSG_ACQUIRE_WAKE_LOCK = 1004;
	public static final int MSG_RELEASE_WAKE_LOCK = 1005;
	
	private ProgressDialog loadingDialog = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes the class. Every
	 * case dereferences the static gameActivity, so messages may only arrive after initData has
	 * set it and before releaseData clears it.
	 */
	public static Handler gameHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_UNZIP_DATA_SHOW_LOADING_DIALOG:
				{
					gameActivity.showLoadingDialog();
					break;
				}
				case MSG_UNZIP_DATA_FAILED:
				{
					gameActivity.dismissLoadingDialog();
					gameActivity.showDialog(DIALOG_UNZIP_FAILED);
					break;
				}
				case MSG_UNZIP_DATA_SET_PROGRESS:
				{
					// arg1 carries the progress value that setLoadingDialogProgress formats into
					// the dialog message.
					gameActivity.setLoadingDialogProgress(msg.arg1);
					break;
				}
				case MSG_UNZIP_DATA_SUCCEEDED:
				{
					// The dialog is dismissed before startGame, which is the same setup the direct
					// path in onCreate runs.
					gameActivity.dismissLoadingDialog();
					gameActivity.startGame();
					break;
				}
				case MSG_ACQUIRE_WAKE_LOCK:
				{
					gameActivity.acquireWakeLock();
					break;
				}
				case MSG_RELEASE_WAKE_LOCK:
				{
					gameActivity.releaseWakeLock();
					break;
				}
				default:
				{
					super.handleMessage(msg);
					break;
				}
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_EXIT_GAME:
				dialog = new AlertDialog.Builder(this)
						.setMessage(R.string.dialog_msg_exit_game)
						.setPositiveButton(R.string.yes, getFinishGameBtnListener())
						.setNegativeButton(com.dravalix.pirate.baidu.dk.R.string.no, null)
						.create();
				break;
			case DIALOG_NEED_MOUNT_SD:
				// These start-failure dialogs cannot be cancelled and their only button finishes
				// the activity, so the game cannot go on without storage or unpacked data.
				dialog = createStartFailedDialog(R.string.dialog_msg_need_mount_sd);
				break;
			case DIALOG_SD_SPACE_NOT_ENOUGH:
				dialog = createStartFailedDialog(R.string.dialog_msg_sd_space_not_enough);
				break;
			case DIALOG_UNZIP_FAILED:
				dialog = createStartFailedDialog(R.string.dialog_msg_unzip_failed);
				break;
	
			case DIALOG_CANNOT_CONNECT_ANDROID_MARKET:
				dialog = createGoogleBillingErrorDialog(R.string.dialog_title_cannot_connect, R.string.dialog_msg_cannot_connect);
				break;
			case DIALOG_GOOGLE_BILLING_NOT_SUPPORTED:
				dialog = createGoogleBillingErrorDialog(R.string.dialog_title_billing_not_supported, R.string.dialog_msg_billing_not_supported);
				break;
			case DIALOG_GOOGLE_BILLING_INPROGRESS:
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.dialog_msg_billing_inprogress)
				.setPositiveButton(com.dravalix.pirate.baidu.dk.R.string.ok, null)
				.setCancelable(false)
				.create();
				break;
			case DIALOG_PAYMENT_PURCHASED:
				dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.dialog_msg_payment_purchased)
				.setPositiveButton(com.dravalix.pirate.baidu.dk.R.string.ok, null)
				.setCancelable(false)
				.create();
				break;
			case DIALOG_GCM_ERROR_ACCOUNT_MISSING:
				// The id is passed on as a tag so the positive button can choose which settings
				// screen to open.
				dialog = createGoogleGCMErrorDialog(DIALOG_GCM_ERROR_ACCOUNT_MISSING, R.string.dialog_msg_gcm_error_account_missing);
				break;
			case DIALOG_GCM_ERROR_AUTHENTICATION_FAILED:
				dialog = createGoogleGCMErrorDialog(DIALOG_GCM_ERROR_AUTHENTICATION_FAILED, R.string.dialog_msg_gcm_error_authentication_failed);
				break;
			case DIALOG_LOADING:
				dialog = createLoadingDialog();
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}
	
	/*
	 * dialog common buttons
	 */
	// button to finish game
	private DialogInterface.OnClickListener getFinishGameBtnListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				GameActivity.this.finish();
			}
		};
	}
	
	// button to dismiss dialog
	private DialogInterface.OnClickListener getDialogDismissBtnListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}
	
	/**
	 * Fills placeholders from the default locale: %lang% becomes the lowercased language, and
	 * %region% becomes the lowercased country, or the language when the locale has no country.
	 * With en_US, "x/%lang%/%region%" becomes "x/en/us"; with a bare "fr" locale both become "fr".
	 * Strings without either placeholder come back unchanged.
	 */
	private String replaceLanguageAndRegion(String string) {
		final String LANG_KEY = "%lang%";
		final String REGION_KEY = "%region%";
		if(string.contains(LANG_KEY) || string.contains(REGION_KEY)) {
			
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();
			
			string = string.replace(LANG_KEY, language.toLowerCase());
			
			if(country.length() == 0)
				string = string.replace(REGION_KEY, language.toLowerCase());
			else
				string = string.replace(REGION_KEY, country.toLowerCase());
		}
		
		return string;
	}
	
	/*
	 * button to learn more information about google billing
	 */
	private DialogInterface.OnClickListener getGoogleBillingErrorNegativeBtnListener() {
		// The URL is resolved when the listener is built, that is when the dialog is created, and
		// the cached dialog keeps that URL.
		final String url = replaceLanguageAndRegion(this.getString(R.string.google_billing_help_url));
		final Uri helpUri = Uri.parse(url);
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				startActivity(intent);
			}
		};
	}
	
	/*
	 * create gcm buttons by tag
	 */
	private DialogInterface.OnClickListener getGCMPositiveBtnListener(final int tag) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// The tag picks the screen: a missing account opens add-account, and failed
				// authentication opens sync settings.
				switch (tag) {
					case DIALOG_GCM_ERROR_ACCOUNT_MISSING: {
						intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
						break;
					}
					case DIALOG_GCM_ERROR_AUTHENTICATION_FAILED: {
						intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
						break;
					}
				}
				
				startActivity(intent); 
			}
		};
	}
	private DialogInterface.OnClickListener getGCMNegativeBtnListener() {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The remind-later button only sets the static GCMIntentService.isAlertMute flag;
				// AlertDialog buttons dismiss the dialog on their own.
				GCMIntentService.isAlertMute = true;
			}
		};
	}
	
	
	
	/**
	 * Null arguments leave that part of the dialog unchanged. For each button, the visible
	 * Button's text is updated when getButton finds one, and setButton also stores the text and
	 * listener. A null listener is replaced with one that just dismisses.
	 */
	private void refreshDialog(AlertDialog dlg, String title, String message, String positiveBtnTxt, DialogInterface.OnClickListener positiveBtnListener, String negativeBtnTxt, DialogInterface.OnClickListener negativeBtnListener) {
		if (title != null) {
			dlg.setTitle(title);
		}
		
		if (message != null) {
			dlg.setMessage(message);
		}
		
		if (positiveBtnTxt != null) {
			Button posBtn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
			if (posBtn != null) {
				posBtn.setText(positiveBtnTxt);
			}
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnTxt, positiveBtnListener == null ? getDialogDismissBtnListener() : positiveBtnListener);
		}
		
		if (negativeBtnTxt != null) {
			Button negBtn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negBtn != null) {
				negBtn.setText(negativeBtnTxt);
			}
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnTxt, negativeBtnListener == null ? getDialogDismissBtnListener() : negativeBtnListener);
		}
	}
	
	/*
	 * create dialogs
	 */
	// create start failed dialog
	private AlertDialog createStartFailedDialog(int message){
		return new AlertDialog.Builder(this)
		.setTitle(R.string.sorry)
		.setIcon(android.R.drawable.stat_notify_sdcard_usb)
		.setMessage(message)
		.setPositiveButton(com.dravalix.pirate.baidu.dk.R.string.ok, getFinishGameBtnListener())
		.setCancelable(false)
		.create();
	}
	
	/*
	 * create google billing dialog for cannot_connect and billing_not_supported
	 */
	private AlertDialog createGoogleBillingErrorDialog(int title, int message){
		// OK only closes the dialog, and learn-more opens the locale-specific billing help page in
		// a viewer activity.
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(com.dravalix.pirate.baidu.dk.R.string.ok, null)
				.setNegativeButton(R.string.learn_more, getGoogleBillingErrorNegativeBtnListener())
				.create();
	}
	
	private AlertDialog createGoogleGCMErrorDialog(int tag, int message) {
		return new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title_gcm_error)
		.setMessage(message)
		.setPositiveButton(com.dravalix.pirate.baidu.dk.R.string.ok, getGCMPositiveBtnListener(tag))
		.setNegativeButton(R.string.remind_me_later, getGCMNegativeBtnListener())
		.setCancelable(false)
		.create();
	}
	
	/**
	 * A spinner with no message that cannot be cancelled; it is separate from loadingDialog, which
	 * the unzip messages drive.
	 */
	private Dialog createLoadingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		dialog.setCancelable(false);
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// isBackEnabled is true only between onResume and onPause, so back presses are forwarded
		// to CommonUtils only while in the foreground. super is never called, so back never
		// finishes the activity here.
		if(isBackEnabled) {
			CommonUtils.onBackPressed();
		}
	}


	public static GameActivity gameActivity = null;
	
	// Accelerometer Event
	private boolean m_accelerometerEnabled;
	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	private SensorEventListener m_sensorEventListener;
	
	/**
	 * fUpdatePeriod is only logged; registration always uses SENSOR_DELAY_GAME. m_sensorManager is
	 * set in startGame, so this must not run before it. The flag is stored so that
	 * suspendResumeSensors can restore it.
	 */
	public void enableAccelerometer(boolean enabled, float fUpdatePeriod) {
		// should save this information
		if (DEBUG_LIFE_CYCLE) DebugUtil.LogDebug(TAG, "enableAccelerometer " + enabled + ": " + fUpdatePeriod + " Hz");
		updateAccelerometer(enabled);
		m_accelerometerEnabled = enabled;
	}

	protected void updateAccelerometer(boolean enabled) {
		// Unregistering first keeps repeated enable calls from registering the listener twice.
		m_sensorManager.unregisterListener(m_sensorEventListener);
		
		if (enabled) {
			m_sensorManager.registerListener(m_sensorEventListener,
				m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	/**
	 * Pausing unregisters without touching m_accelerometerEnabled, so resuming restores the game's
	 * last choice.
	 */
	protected void suspendResumeSensors(boolean resume) {
		if (resume) {
			updateAccelerometer(m_accelerometerEnabled);
		}
		else {
			updateAccelerometer(false);
		}
	}
	
	class MySensorEventListener implements SensorEventListener {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		public void onSensorChanged(SensorEvent event) {
			// converts m/s^2 into units of gravity, with the axes inverted
			final float kGravityFactor = 0.101936795f;
			
			// A device lying flat face up reads about 9.81 on Z, which becomes about -1.0 here.
			float accelX = event.values[SensorManager.DATA_X] * -kGravityFactor;
			float accelY = event.values[SensorManager.DATA_Y] * -kGravityFactor;
			float accelZ = event.values[SensorManager.DATA_Z] * -kGravityFactor;
			
			GL2JNILib.accelerometerEvent( accelX, accelY, accelZ);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// calling super
		if (DEBUG_LIFE_CYCLE) DebugUtil.LogWarn(TAG, "GameActivity onCreate");
		super.onCreate(savedInstanceState);
		
		// update UI and show logo
		setContentView(R.layout.game_layout);
		
		// thirdSdk must exist from here on, because PlatformInit and showSplash use it and
		// onDestroy calls doDestroy on it without a null check.
		thirdSdk = new ThirdSDK(this, 0, "请叫我海盗", "YOUR_APP_KEY",
				DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, 17);
		PlatformInterface.PlatformInit(GameActivity.this, thirdSdk, new ChannelConfig(
				168, 16810, "2.0.8", "duoku", "szdc"), new FrameLayout(GameActivity.this));
		
		ViewGroup layout = findViewById(R.id.gameLayout);
		thirdSdk.showSplash(layout);
		
		Handler handler = new Handler();
		// The rest of setup waits LOGO_DISPLAY_TIME on the main thread so the splash stays
		// visible. canStartGame chooses between starting now and unpacking data, and the splash is
		// hidden in either case.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
				initWeibo();
				if (canStartGame()) {
					DebugUtil.LogWarn(TAG, "canStartGame");
					startGame();
				}
				thirdSdk.hideSplash();
			}
			
		}, LOGO_DISPLAY_TIME);
	}
	
	/**
	 * 初始化微博分享功能
	 */
	private void initWeibo() {
		WeiboUtils.Init();
	}
	/**
	 * In milliseconds; it is used both for the splash delay in onCreate and in startDisplayLogo.
	 */
	private static final long LOGO_DISPLAY_TIME = 3000;
	
	
	// private wake lock
	private PowerManager.WakeLock mWakeLock = null;
	
	private void initData() {
		// Publishes this instance for the static handler, which needs it before any unzip message
		// is handled.
		GameActivity.gameActivity = this;
		gameLayout = findViewById(R.id.gameLayout);
		Display display = GameActivity.gameActivity.getWindowManager().getDefaultDisplay();
		
		Resources res = getResources();

		// The default image is scaled to the display size and the source is recycled at once, so
		// only the scaled copy stays in memory. That copy is freed again in startGame. An image
		// that already has the display size comes back as the same bitmap and is kept.
		Bitmap unzipBitmap = BitmapFactory.decodeResource(res, R.drawable.brivitor_default);
		backgroundBitmap = Bitmap.createScaledBitmap(unzipBitmap, display.getWidth(), display.getHeight(), true);
		if (backgroundBitmap != unzipBitmap) {
			unzipBitmap.recycle();
		}
		
		gameLayout.setBackgroundDrawable(new BitmapDrawable(res, backgroundBitmap));
		
		PowerManager mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM keeps the screen on but dimmed during loading, and ON_AFTER_RELEASE keeps it
		// lit a little longer after release. The lock is held from here until startGame releases
		// it.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyWakeTag");
		acquireWakeLock();
		
		DataUtils.initGameSettings();
	}
	
	private boolean isScreenLocked = false;
	
	/**
	 * isScreenLocked records that the lock should be held, so onPause releases it and onResume
	 * takes it again across background periods.
	 */
	private void acquireWakeLock() {
		if (mWakeLock != null) {
			isScreenLocked = true;
			mWakeLock.acquire();
		}
	}
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			isScreenLocked = false;
			// onPause may have released it already
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	}
	
	/**
	 * Returns true only when storage is mounted and unpacked data is current. Missing storage
	 * shows the blocking mount dialog. Stale data starts DataUtils.unzipGameData and returns
	 * false, and the only other caller of startGame is the MSG_UNZIP_DATA_SUCCEEDED case of
	 * gameHandler.
	 */
	private boolean canStartGame() {
		boolean canStartGame = true;
		if (!DataUtils.isStorageMounted()) {
			showDialog(GameActivity.DIALOG_NEED_MOUNT_SD);
			canStartGame = false;
		} else {
			File resourceRootDir = new File(DataUtils.RESOURCE_ROOT_DIRECTORY);
			// Any one of these forces unpacking: an expired app version, a missing
			// KEY_HAS_UNZIP_DATA flag, or a missing resource root directory.
			if (DataUtils.isAppVersionExpired() || !DataUtils.getSharedPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false) || !resourceRootDir.exists()) {
				DataUtils.unzipGameData();
				canStartGame = false;
			}
		}
		
		return canStartGame;
	}
	
	private void showLoadingDialog() {
		// Built directly rather than through showDialog, so it is never cached;
		// dismissLoadingDialog nulls the field, which turns later progress updates into no-ops.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setTitle(R.string.dialog_title_unzipping_file);
		setLoadingDialogProgress(0);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void setLoadingDialogProgress(int progress) {
		if (loadingDialog != null) {
			// String.format fills the resource's placeholder with progress, so the string resource
			// must hold a matching integer specifier.
			loadingDialog.setMessage(String.format(getString(R.string.dialog_msg_unzipping_file), progress));
		}
		
	}
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Must run once and only after initData, because it recycles backgroundBitmap from initData
	 * and then nulls it. Utilities are initialized before GL2JNILib.createView. The sensor fields
	 * are set here, which enableAccelerometer depends on.
	 */
	private void startGame() {
		if (DEBUG_LIFE_CYCLE) DebugUtil.LogDebug(TAG, "startGame");

		initUtils();
		
		GL2JNILib.createView();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		enableHardwareAcceleration();
		
		m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_sensorEventListener = new MySensorEventListener();
		
		// register screen off receiver
		registScrennOffReceiver();
		
		releaseWakeLock();
		
		// The drawable is detached before recycle so the layout never draws a recycled bitmap.
		gameLayout.setBackgroundDrawable(null);
		gameLayout.setBackgroundColor(Color.BLACK);
		backgroundBitmap.recycle();
		backgroundBitmap = null;
		
		System.gc();
	}
	
	
	/**
	 * Shows a logo as the GL view background for LOGO_DISPLAY_TIME, then clears it; this needs
	 * mGLView to be set.
	 */
	private void startDisplayLogo(int logoRes) {
		mGLView.setBackgroundResource(logoRes);
		gameHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGLView.setBackgroundResource(0);
				System.gc();
			}
		}, LOGO_DISPLAY_TIME);
		
	}
	
	private void initUtils() {
		DeviceInfo.init();
		
		CommonUtils.init();
		NotificationUtils.init();
		AudioEngine.init();
		TextObject.init();
	}
	
	public boolean isEnterBackground = false;
	
	// enable hardware acceleration for Android SDK 3.0+
	private void enableHardwareAcceleration() {
		// The flag value is read by reflection. If the lookup throws, acceleratedFlag stays -1 and
		// the window flags are left unchanged.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   // Get the flag value for hardware accel
		   int acceleratedFlag = -1;
		   try {
		      Field field = WindowManager.LayoutParams.class.getField("FLAG_HARDWARE_ACCELERATED");
		      acceleratedFlag = field.getInt(null);
		   }
		   catch(Exception e) {
			   DebugUtil.LogException(TAG, e);
		   }
		   
		   if(acceleratedFlag != -1) {
			   DebugUtil.LogWarn(TAG, "Enabled Hardware Acceleration, acceleratedFlag: " + acceleratedFlag);
			   getWindow().setFlags(acceleratedFlag, acceleratedFlag);
		   }
		}
	}

	public MyRelativeLayout getGameLayout() {
		return gameLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugUtil.LogWarn(TAG, "GameActivity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestart() {
		DebugUtil.LogWarn(TAG, "GameActivity onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		DebugUtil.LogWarn(TAG, "GameActivity onStart");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		isBackEnabled = true;
		DebugUtil.LogWarn(TAG, "GameActivity onResume");
		
		// Takes the lock back only if it was held before onPause released it.
		if (isScreenLocked) {
			mWakeLock.acquire();
		}
		
		// Before mGLView exists, resume handles only the back flag and the wake lock.
		if(mGLView != null) {
			doEnterForeground();
		}
		
		super.onResume();
	}
	
	private void doEnterForeground() {
		// Clearing this lets doEnterBackGround start the local push service again in the next
		// background period.
		isEnterBackground = false;
	
		NotificationUtils.stopLocalPushService();
	
		AudioEngine.resume();
	
		mGLView.onResume();
		
		CommonUtils.onLuaResume();
	
		suspendResumeSensors(true);
	}
	
	private boolean isBackEnabled = true;
	
	@Override
	protected void onPause() {
		isBackEnabled = false;
		DebugUtil.LogWarn(TAG, "GameActivity onPause");
		if (isScreenLocked) {
			mWakeLock.release();
		}
		
		if(mGLView != null) {
			AudioEngine.pause();
			CommonUtils.onLuaPause();
			mGLView.onPause();
			
			suspendResumeSensors(false);
			
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		DebugUtil.LogWarn(TAG, "GameActivity onStop");
		
		doEnterBackGround();
		
		super.onStop();
	}
	
	private void doEnterBackGround() {
		// The guard makes a screen-off broadcast and onStop together start the push service only
		// once per background period.
		if(!isEnterBackground) {
			isEnterBackground = true;
			NotificationUtils.startLocalPushService();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// thirdSdk is destroyed before releaseData tears down the views and utilities, and
		// killSelf comes last.
		thirdSdk.doDestroy();
		DebugUtil.LogWarn(TAG, "GameActivity onDestroy");
		releaseData();
		CommonUtils.killSelf();
	}
	
	/**
	 * After this, the static gameActivity and gameHandler are null, and every view under the
	 * content root is removed.
	 */
	private void releaseData() {
		if(mWakeLock != null) {
			mWakeLock = null;
		}
		
		unregistScreenOffReceiver();
		
		m_sensorEventListener = null;
		m_sensorManager = null;
		m_accelerometer = null;

		AudioEngine.purge();
		TextObject.purge();
		DeviceInfo.purge();
		DataUtils.purge();
		CommonUtils.purge();
		NotificationUtils.purge();
		
		GameActivity.gameActivity = null;
		mGLView = null;
		gameHandler = null;
		gameLayout = null;
		
		ViewGroup decorViewGroup = (ViewGroup)getWindow().getDecorView();
		// The decor view's first child is the content root; its drawing cache is dropped and its
		// children removed.
		ViewGroup contentViewGroup = (ViewGroup)decorViewGroup.getChildAt(0);
		contentViewGroup.destroyDrawingCache();
		contentViewGroup.removeAllViews();
		
		System.gc();
	}
	
	private ScreenOffReceiver screenOffReceiver = null;

	private class ScreenOffReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Turning the screen off is handled the same as going to the background.
	    	doEnterBackGround();
	    }

	}
	
	private void registScrennOffReceiver() {
        screenOffReceiver = new ScreenOffReceiver(); 
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF); 
        registerReceiver(screenOffReceiver, filter);
	}
	
	private void unregistScreenOffReceiver() {
		// The receiver is registered only in startGame, so if the game never started there is
		// nothing to unregister.
		if(screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
    }
	
}
