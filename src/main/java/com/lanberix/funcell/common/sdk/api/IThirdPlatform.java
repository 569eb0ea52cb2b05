/*
 * The calls the game makes on a platform adapter, one implementation per channel. Most calls
 * return nothing, and PlatformInterface's natives carry login and payment results back to the
 * engine.
 */
package com.lanberix.funcell.common.sdk.api;

import android.os.Bundle;

/**
 * What the game asks of a third-party platform SDK; one adapter a channel.
 */
public interface IThirdPlatform {
	void doInit();
	void doLogin();
	void doLogout();
	void doRegister();
	void doPay(Bundle bundle);
	void doBBS();
	void doCancelLogin();
	void doCenter(int type, String cpCustomStr);
	void doDestroy();
	void doFeedback();
	void doSdkStatistics();
	void doSdkNotifyZone();
	void doActivateStaticstics();
	void doIntoGameStaticstics();
	void doSdkOther(int type, String result);
	String getPlatFormName();
	int getPlatFormId();
	String getDownloadUrl();
	void TotalUI(String ui);
	void doLevelChange();
	void showLogo();
	void startCopyFiles();
	void doAntiAddictionQuery(String userId, String sessionId);
}
