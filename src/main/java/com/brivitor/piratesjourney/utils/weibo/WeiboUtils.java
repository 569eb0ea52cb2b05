/*
 * Holds no state and calls no SDK; Init only logs that sharing is off.
 */
package com.brivitor.piratesjourney.utils.weibo;

import com.brivitor.piratesjourney.utils.system.DebugUtil;

/**
 * Weibo sharing. This build carries no Weibo SDK, so there is nothing to share through.
 */
public class WeiboUtils {
	private static final String TAG = "WeiboUtils";

	public static void Init() {
		DebugUtil.LogDebug(TAG, "no Weibo SDK in this build: sharing is off");
	}
}
