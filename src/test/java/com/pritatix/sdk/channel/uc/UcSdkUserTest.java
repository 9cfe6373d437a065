/*
 * Tests UcSdkUser against the UCGameSdk singleton and a PritatixServer started before each test.
 * start builds each activity and user and records the user, so tearDown can destroy every
 * instance. tearDown also clears the shared SDK's login refusal and paid flag, which the singleton
 * would otherwise carry into the next test. Server replies arrive from background threads, so
 * tests call await to run the main looper until enough results are in.
 */
package com.pritatix.sdk.channel.uc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.server.PritatixServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UcSdkUserTest {
	private static final String PAY_JSON = "{\"amount\":650,\"productName\":\"钻石\",\"game\":\"测试游戏\"}";

	private final PritatixServer server = new PritatixServer();
	private final UCGameSdk sdk = UCGameSdk.defaultSdk();
	private final List<UcSdkUser> users = new ArrayList<>();
	private Activity activity;
	/** 回调收到的结果：成功为 Bundle，失败为 "错误码 原因" */
	private final List<Object> results = new ArrayList<>();
	private final IPritaTixCallback callback = new IPritaTixCallback() {
		@Override
		public void onSuccess(Bundle bundle) {
			results.add(bundle);
		}

		@Override
		public void onFailed(int code, String msg) {
			results.add(code + " " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		server.start();
	}

	@After
	public void tearDown() {
		for (UcSdkUser user : users) {
			user.onDestroy();
		}
		sdk.setLoginRefusal(null);
		sdk.setPaid(false);
		server.stop();
	}

	private UcSdkUser start(Intent intent) {
		// The intent's flags reach the activity, which lets a test simulate a relaunch with
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT.
		activity = Robolectric.buildActivity(Activity.class, intent).create().get();
		UcSdkUser user = new UcSdkUser(activity, "uc");
		user.init();
		users.add(user);
		return user;
	}

	/**
	 * 让主线程处理后台线程送回的结果，直到回调收到 count 个结果或等满约两秒
	 */
	static void await(List<?> results, int count) throws InterruptedException {
		// Returns without failing on timeout, so the assertions that follow report the shortfall.
		// For example, await(results, 2) when only one result ever arrives waits all hundred
		// rounds.
		for (int i = 0; i < 100 && results.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void initPassesConfigToSdkAndGetsInitSuccess() {
		start(new Intent());
		// initParams holds what initSdk last received, so this checks the game parameters that
		// UcSdkUser built.
		ParamInfo gameParams = (ParamInfo) sdk.initParams.get("gameParams");
		assertEquals(1234567, gameParams.getGameId());
		assertEquals(UCOrientation.LANDSCAPE, gameParams.getOrientation());
		// The tag is spelled UcsdkUser here and must match exactly.
		assertEquals("初始化成功", ShadowLog.getLogsForTag("UcsdkUser").get(0).msg);
	}

	@Test
	public void relaunchShowsToastAndFinishes() {
		UcSdkUser user = start(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请重新打开游戏"));
		assertTrue(activity.isFinishing());
		assertTrue(user.mRepeatCreate);
	}

	@Test
	public void relaunchedInstanceDoesNotAnswerLiveLogin() throws Exception {
		UcSdkUser live = start(new Intent());
		start(new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		live.doSdkLogin(callback);
		await(results, 2);
		assertEquals(1, server.accountIds.size());
		assertEquals(1, results.size());
	}

	@Test
	public void loginGivesServerAccountIdAsUserId() throws Exception {
		start(new Intent()).doSdkLogin(callback);
		await(results, 1);
		assertEquals(1, server.accountIds.size());
		// The userId the game receives must equal the accountId the server derived from the sid.
		assertEquals(server.accountIds.get(0), ((Bundle) results.get(0)).getString("userId"));
	}

	@Test
	public void loginFailureAndServerRefusalReachCallbackAsFailures() throws Exception {
		UcSdkUser user = start(new Intent());
		sdk.setLoginRefusal("用户取消登录");
		user.doSdkLogin(callback);
		await(results, 1);
		// A channel refusal reaches onFailed as code -1 with the SDK's reason.
		assertEquals("-1 用户取消登录", results.get(0));
		// 渠道给出空 sid 时服务器拒绝校验
		sdk.sendEvent(4, "");
		await(results, 2);
		assertEquals("1001 sid为空", results.get(1));
		assertTrue(server.accountIds.isEmpty());
		// 没有有效的 activity 时 SDK 拒绝登录
		new UcSdkUser(null, "uc").doSdkLogin(callback);
		await(results, 3);
		// Only the -1 code is fixed; the reason text is not checked.
		assertTrue(((String) results.get(2)).startsWith("-1 "));
	}

	@Test
	public void payUsesServerOrderAndEndsUnpaidThenPaid() throws Exception {
		UcSdkUser user = start(new Intent());
		user.doSdkPay(PAY_JSON, callback);
		await(results, 1);
		// The game's amount of 650 is expected to arrive as 6.5f, that is, divided by 100.
		assertEquals(6.5f, (Float) sdk.payParams.get("order_amount"), 0f);
		// cp_order_id must be the order number the server has just generated.
		assertEquals(server.orderNos.get(0), sdk.payParams.get("cp_order_id"));
		assertEquals(PropertiesUtil.getPropertiesValue("serverUrl") + "/pay/notify", sdk.payParams.get("notifyUrl"));
		// While the SDK is unpaid, the answer matches the base class's fixed MSG_PAY_FAILED reply.
		assertEquals("-1 支付失败", results.get(0));

		sdk.setPaid(true);
		user.doSdkPay(PAY_JSON, callback);
		await(results, 2);
		// A second payment gets a fresh order number, the second one the server recorded.
		assertEquals(server.orderNos.get(1), sdk.payParams.get("cp_order_id"));
		assertTrue(results.get(1) instanceof Bundle);
	}

	@Test
	public void logoutSucceeds() {
		start(new Intent()).doSdkLogout(callback);
		// The test idles once without sleeping, so it expects logout to answer without a server
		// round trip.
		shadowOf(getMainLooper()).idle();
		assertTrue(results.get(0) instanceof Bundle);
	}

	@Test
	public void quitSucceedsOnExitEvent() {
		start(new Intent()).doSdkQuit(callback);
		shadowOf(getMainLooper()).idle();
		assertTrue(results.get(0) instanceof Bundle);
	}

	@Test
	public void destroyedInstanceGetsNoMoreEvents() {
		UcSdkUser user = start(new Intent());
		user.onDestroy();
		user.doSdkQuit(callback);
		shadowOf(getMainLooper()).idle();
		// After onDestroy, quit must produce no callback at all, neither success nor failure.
		assertTrue(results.isEmpty());
	}
}
