/*
 * Drives ThirdSDK, the game's link to the Duoku platform, under Robolectric and checks what
 * reaches the game engine. Each test launches the game through GameStart and takes the installed
 * platform object. It then queues the stubbed DkPlatform's next answer with answerNext, or plays
 * its floating window. Finally it inspects the intent the SDK started and the ordered list of
 * engine calls that GameStart.engine returns. Clearing the Robolectric log also empties that list.
 */
package com.lanberix.funcell.sdk.dk.v1_3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.brivitor.piratesjourney.GameActivity;
import com.brivitor.piratesjourney.GameStart;
import com.dravalix.PlatformInterface;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ThirdSDKTest {
	private ActivityController<? extends GameActivity> controller;
	private ThirdSDK sdk;

	@Before
	public void launch() throws Exception {
		controller = GameStart.launch();
		// The cast holds only if GameStart.launch has installed a ThirdSDK as
		// PlatformInterface.platform, and every test calls its methods.
		sdk = (ThirdSDK) PlatformInterface.platform;
	}

	private Intent started() {
		// Takes and removes the next intent started on the game activity, which is where the
		// stub's invokeActivity started the SDK screen.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	@Test
	public void loginAnswersReachTheGame() throws Exception {
		DkPlatform.answerNext("{\"state_code\":1021,\"user_name\":\"jack\",\"user_id\":\"42\",\"user_sessionid\":\"s1\"}");
		sdk.doLogin();
		Intent intent = started();
		assertEquals(DKContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1001, intent.getIntExtra("function_code", 0));
		// Login answers reach the engine later than doLogin returns, so this waits until the first
		// call is recorded.
		GameStart.until(() -> !GameStart.engine().isEmpty());
		// The answer's session id s1 and user id 42 fill all five arguments, and user_name jack is
		// not passed on.
		assertEquals(List.of("PlatformInterface.LoginSuccess(s1, 42, 42, s1, s1)"), GameStart.engine());

		// Empties the engine list as well, so only the calls made below are compared.
		ShadowLog.clear();
		// No answer is queued, so the stub answers 1106, a cancelled sign-in.
		sdk.doLogin();
		DkPlatform.answerNext("{\"state_code\":1004}");
		sdk.doLogin();
		// a success that lacks the user id
		DkPlatform.answerNext("{\"state_code\":1021,\"user_name\":\"jack\",\"user_sessionid\":\"s1\"}");
		sdk.doLogin();
		// The three answers give only the two calls below, so one of them reaches the engine with
		// nothing. The sleep lets late calls show up before the exact list is compared.
		Thread.sleep(200);
		assertEquals(List.of("PlatformInterface.LoginCancel(1)", "PlatformInterface.PlatformToGameLogout()"), GameStart.engine());
	}

	@Test
	public void payOpensTheRechargeAndQueriesTheOrderWhenPaidOrUnpaid() {
		Bundle bundle = new Bundle();
		bundle.putFloat("MONEY", 6.99f);
		bundle.putString("ORDER_STRING", "order-7");
		bundle.putString("PAY_ITEM_NAME", "Gold");
		sdk.doPay(bundle);
		Intent intent = started();
		assertEquals(DKPaycenterActivity.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals(2001, extras.getInt("function_code"));
		// 6.99 becomes 6 because the fraction is dropped. The ratio 17 does not come from the
		// bundle.
		assertEquals("6", extras.getString("cp_amount"));
		assertEquals("17", extras.getString("cp_exchange_ratio"));
		assertEquals("order-7", extras.getString("cp_order_id"));
		assertEquals("Gold", extras.getString("cp_pay_desc"));
		assertEquals("Gold", extras.getString("cp_gamebi_name"));
		// No answer was queued, so the stub's unpaid reply (-1, cp_order_id order-7) leads to this
		// order query. The list is checked with no wait, so pay answers reach the engine at once.
		assertEquals(List.of("PlatformInterface.doPayCallback()", "PlatformInterface.getOrderListWithNoCallBack(order-7)"), GameStart.engine());

		ShadowLog.clear();
		DkPlatform.answerNext("{\"state_code\":0,\"message\":\"paid\",\"cp_order_id\":null}");
		sdk.doPay(bundle);
		DkPlatform.answerNext("{\"state_code\":1,\"message\":\"pending\"}");
		sdk.doPay(bundle);
		// The paid answer still queries order-7 although its cp_order_id is null, while the
		// pending answer gives only doPayCallback.
		assertEquals(List.of("PlatformInterface.doPayCallback()", "PlatformInterface.getOrderListWithNoCallBack(order-7)",
				"PlatformInterface.doPayCallback()"), GameStart.engine());
	}

	@Test
	public void theFloatingWindowLogsOutOnlyOn2005() {
		DkPlatform.reportSuspendWindow("{\"state_code\":2001}");
		// Text that is not JSON must neither throw nor call the engine.
		DkPlatform.reportSuspendWindow("not json");
		assertTrue(GameStart.engine().isEmpty());
		DkPlatform.reportSuspendWindow("{\"state_code\":2005}");
		assertEquals(List.of("PlatformInterface.PlatformToGameLogout()"), GameStart.engine());
	}

	@Test
	public void destroyReachesTheSdkAndPurgesTheGame() {
		controller.pause().stop().destroy();
		// Exactly one DkPlatform line, logged during launch, comes before the destroy line.
		assertEquals("destroy", ShadowLog.getLogsForTag("DkPlatform").get(1).msg);
		// The stub's destroy dropped the floating-window callback, so this 2005 no longer logs out
		// and the engine shows only the purge.
		DkPlatform.reportSuspendWindow("{\"state_code\":2005}");
		assertEquals(List.of("AudioEngine.purge()"), GameStart.engine());
		assertNull(GameActivity.gameHandler);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
