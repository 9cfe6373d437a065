/*
 * Runs UcSdkUser through init, login, pay, logout, quit and destroy on a Robolectric activity
 * against a locally started PritatixServer, printing each callback result. Each step waits for the
 * results list to grow by one before the next step begins. The final assertion checks that every
 * step answered once, in order.
 */
package com.pritatix.sdk.channel.uc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.server.PritatixServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例：扮演游戏一方，在 Robolectric 的 Activity 上依次初始化、登录、支付、登出、退出、销毁，打印每个结果。
 * 运行：mvn -B test -Dtest=UcSdkUserExample
 */
@RunWith(RobolectricTestRunner.class)
public class UcSdkUserExample {
	private final List<String> results = new ArrayList<>();

	private IPritaTixCallback print(final String job) {
		return new IPritaTixCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				// Success and failure both record the step name, so the list counts answers, not
				// successes.
				results.add(job);
				System.out.println(job + "成功 " + bundle);
			}

			@Override
			public void onFailed(int code, String msg) {
				results.add(job);
				System.out.println(job + "失败 " + code + " " + msg);
			}
		};
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PritatixServer server = new PritatixServer();
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		UcSdkUser user = new UcSdkUser(activity, "uc");
		user.init();
		user.doSdkLogin(print("登录"));
		// Reuses the test's await, which returns without failing after about two seconds. A
		// missing answer therefore shows up only in the final assertion.
		UcSdkUserTest.await(results, 1);
		user.doSdkPay("{\"amount\":650,\"productName\":\"钻石\",\"game\":\"示例游戏\"}", print("支付"));
		UcSdkUserTest.await(results, 2);
		user.doSdkLogout(print("登出"));
		UcSdkUserTest.await(results, 3);
		user.doSdkQuit(print("退出"));
		UcSdkUserTest.await(results, 4);
		user.onDestroy();
		server.stop();
		assertEquals("[登录, 支付, 登出, 退出]", results.toString());
	}
}
