/*
 * Stand-in for the Duoku (Baidu) game SDK, a sign-in and billing service that is not served. No one
 * signs in and nothing is paid: invokeActivity starts the SDK's screen and answers as that screen
 * does when the player leaves it, sign-in cancelled (1106) or payment unpaid (-1). Only a test's
 * own call to answerNext gives another answer; reportSuspendWindow plays the floating window.
 */
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DkPlatform {
	private static final String TAG = "DkPlatform";

	private static IDKSDKCallBack suspendWindowCallBack;
	private static String nextAnswer;

	public static void init(Context context, DkPlatformSettings settings) {
		Log.i(TAG, "init appid=" + settings.appid + " category=" + settings.gameCategory + " orient=" + settings.orient);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		Log.i(TAG, "invokeActivity " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
		context.startActivity(intent);
		String answer = nextAnswer;
		nextAnswer = null;
		if (answer == null) {
			try {
				JSONObject json = new JSONObject().put("state_code", 1106);
				if (intent.getIntExtra("function_code", 0) == 2001) {
					json.put("state_code", -1).put("message", "unpaid").put("cp_order_id", intent.getStringExtra("cp_order_id"));
				}
				answer = json.toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		Log.i(TAG, "answer " + answer);
		// The callback runs inside invokeActivity on the caller's thread, whereas the real SDK
		// answers only after its screen is closed.
		callBack.onResponse(answer);
	}

	/** The answer of the next screen that invokeActivity starts; for tests only. */
	public static void answerNext(String answer) {
		nextAnswer = answer;
	}

	/** The floating window sends its callback this response. */
	public static void reportSuspendWindow(String response) {
		Log.i(TAG, "suspend window " + response);
		if (suspendWindowCallBack != null) {
			suspendWindowCallBack.onResponse(response);
		}
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
		suspendWindowCallBack = null;
	}
}
