/*
 * A static meeting point between the game and a platform SDK. PlatformInit stores the activity,
 * the IThirdPlatform adapter, its ChannelConfig and a FrameLayout for later static use. The
 * natives carry login, logout, payment and order results into the engine. The fields stay null
 * until PlatformInit runs, and a second call replaces all four.
 */
package com.dravalix;

import android.app.Activity;
import android.widget.FrameLayout;

import com.lanberix.funcell.common.sdk.api.ChannelConfig;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;

/**
 * Joins the platform SDK and the game. PlatformInit keeps what the game gives; the natives are
 * the platform's calls into the game's engine.
 */
public class PlatformInterface {
	public static Activity activity;
	public static IThirdPlatform platform;
	public static ChannelConfig channelConfig;
	public static FrameLayout layout;

	public static void PlatformInit(Activity activity, IThirdPlatform platform, ChannelConfig channelConfig, FrameLayout layout) {
		PlatformInterface.activity = activity;
		PlatformInterface.platform = platform;
		PlatformInterface.channelConfig = channelConfig;
		PlatformInterface.layout = layout;
	}

	/**
	 * Called from the platform side with what the SDK returned; all five strings go to the engine
	 * unchanged.
	 */
	public static native void LoginSuccess(String sessionId, String userId, String userName, String token, String extra);
	public static native void LoginCancel(int type);
	public static native void PlatformToGameLogout();
	public static native void doPayCallback(String result);
	public static native void getOrderListWithNoCallBack(String orderId);
}
