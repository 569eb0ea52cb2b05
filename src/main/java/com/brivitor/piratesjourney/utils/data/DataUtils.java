/*
 * Places the game data under the app's external files folder and records in SharedPreferences
 * whether it has been unpacked, and by which version code. initGameSettings must run first,
 * because it sets RESOURCE_ROOT_DIRECTORY, which unzipGameData reads. Every method reaches the
 * activity through GameActivity.gameActivity. unzipGameData reports to GameActivity.gameHandler
 * from its own thread.
 */
package com.brivitor.piratesjourney.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.brivitor.piratesjourney.GameActivity;
import com.brivitor.piratesjourney.utils.system.DebugUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The game's settings and the game data that ships in assets, unpacked to external storage.
 */
public class DataUtils {
	private static final String TAG = "DataUtils";
	private static final String GAME_DATA_FILE = "gamedata.zip";
	private static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
	private static final String KEY_APP_VERSION = "KEY_APP_VERSION";

	// folder of the unpacked game data
	public static String RESOURCE_ROOT_DIRECTORY = null;

	public static void initGameSettings() {
		// The resource folder under the app-specific external files folder. It is null until this
		// runs, and null again after purge.
		RESOURCE_ROOT_DIRECTORY = new File(GameActivity.gameActivity.getExternalFilesDir(null), "resource").getPath();
	}

	public static void purge() {
		RESOURCE_ROOT_DIRECTORY = null;
	}

	public static SharedPreferences getSharedPreferences() {
		// A single private preferences file, named after TAG, holds both the unzip flag and the
		// version code.
		return GameActivity.gameActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// the data was unpacked by another version of the app
	public static boolean isAppVersionExpired() {
		// A missing key reads as -1. With a version code of, say, 12, a first start compares -1
		// with 12 and counts as expired.
		return getSharedPreferences().getInt(KEY_APP_VERSION, -1) != getAppVersion();
	}

	private static int getAppVersion() {
		try {
			return GameActivity.gameActivity.getPackageManager().getPackageInfo(GameActivity.gameActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is then the value that unzipGameData stores and that isAppVersionExpired compares
			// against.
			return 0;
		}
	}

	/**
	 * Unpacks the game data off the main thread and tells gameHandler: loading dialog, progress in
	 * percent, then succeeded or failed. Success stores the unzip flag and the app version.
	 */
	public static void unzipGameData() {
		// Everything the worker needs is captured here, on the calling thread, so the thread never
		// reads the statics that purge clears.
		final Handler handler = GameActivity.gameHandler;
		final SharedPreferences preferences = getSharedPreferences();
		final int appVersion = getAppVersion();
		final File root = new File(RESOURCE_ROOT_DIRECTORY);
		final Context context = GameActivity.gameActivity.getApplicationContext();
		// Sent before the thread starts, so the loading dialog is queued ahead of any progress
		// message.
		handler.sendEmptyMessage(GameActivity.MSG_UNZIP_DATA_SHOW_LOADING_DIALOG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both streams close when the loop ends or an entry fails, and closing zip also
				// closes in.
				try (InputStream in = context.getAssets().open(GAME_DATA_FILE); ZipInputStream zip = new ZipInputStream(in)) {
					// Taken before any reading, as the total for the percentage below.
					int size = in.available();
					byte[] buffer = new byte[8192];
					for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
						// Entry names resolve under root, so a/b.lua lands at root/a/b.lua.
						File file = new File(root, entry.getName());
						if (entry.isDirectory()) {
							file.mkdirs();
							continue;
						}
						// A file entry can come before its folder's entry, or without one, so the
						// parents are made here. If the folder can't be made, FileOutputStream
						// throws, and the catch reports the failure.
						file.getParentFile().mkdirs();
						try (OutputStream out = new FileOutputStream(file)) {
							// read gives only the current entry's bytes and returns -1 at its end,
							// so each file gets exactly its own content.
							for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
								out.write(buffer, 0, n);
							}
						}
						// The percent of the asset consumed, taking available() as the bytes still
						// unread. For example, size 1000 with 250 left gives (1000 - 250) * 100 /
						// 1000 = 75. One message is sent per file and none per folder.
						handler.obtainMessage(GameActivity.MSG_UNZIP_DATA_SET_PROGRESS, (size - in.available()) * 100 / size, 0).sendToTarget();
					}
					// commit writes before the success message goes out, so the next start already
					// sees the flag and the version. A failure before this point leaves both as
					// they were.
					preferences.edit().putBoolean(KEY_HAS_UNZIP_DATA, true).putInt(KEY_APP_VERSION, appVersion).commit();
					handler.sendEmptyMessage(GameActivity.MSG_UNZIP_DATA_SUCCEEDED);
				} catch (IOException e) {
					DebugUtil.LogException(TAG, e);
					// Files written before the failure stay on disk; only the message tells the
					// game.
					handler.sendEmptyMessage(GameActivity.MSG_UNZIP_DATA_FAILED);
				}
			}
		}).start();
	}
}
