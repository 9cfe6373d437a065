/*
 * Connects the game-facing channel SDK interface to the UC game SDK. init loads the "uc" channel
 * config, registers eventReceiver and starts the SDK. Login, pay and quit calls go to UCGameSdk,
 * and their results come back later to the annotated receiver methods, which pass them on through
 * mHandler messages or login verification. configMap is set only in init and is read by the login
 * callback, so init must run before login. mRepeatCreate is set on a relaunch, and onDestroy then
 * skips unregistering.
 */
package com.pritatix.sdk.channel.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Map;

public class UcSdkUser extends ChannelSdkBase {
	/**
	 * 配置文件参数
	 */
	private Map<String, Object> configMap;
	/**
	 * 重复创建标志
	 */
	public boolean mRepeatCreate = false;

	public UcSdkUser(Activity activity, String channelId) {
		super(activity, channelId);
	}

	/**
	 * The UC SDK dispatches to these methods by event number once the receiver is registered in
	 * init.
	 */
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {

		/**
		 * 初始化成功回调
		 */
		@Subscribe(event = 1)
		private void onInitSucc() {
			BaseUtil.logDebugMsg("UcsdkUser", "初始化成功");
		}

		/**
		 * 初始化失败回调
		 */
		@Subscribe(event = 2)
		private void onInitFailed(String reason) {
			BaseUtil.logDebugMsg("UcsdkUser", "初始化失败:" + reason);
		}

		/**
		 * 登陆成功回调
		 */
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			 // Verification params get the session id as sid and the configured appId as gameId.
			 // The accountId in the verified response becomes the userId in the returned bundle.
			 Map verifyParams = getVerifyParams();
			 verifyParams.put("sid",sid);
			 verifyParams.put("gameId",configMap.get("appId"));
			loginVerify(loginFormat(verifyParams), new IChannelLoginData() {

				@Override
				public Bundle onLoginVerify(Map<String, String> data) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", data.get("accountId"));
					return bundle;
				}
			});
		}

		/**
		 * 登陆失败回调
		 */
		@Subscribe(event = 5)
		private void onLoginFailed(String reason) {
			loginFailNotify(-1,reason);
		}

		/**
		 * 支付成功回调
		 */
		@Subscribe(event = 7)
		private void onPaySucc(Bundle bundle) {
			// Payment results are reported only as handler messages. The failure reason is not
			// passed on.
			mHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
			bundle.putString("result", "00");
		}

		/**
		 * 支付失败回调
		 */
		@Subscribe(event = 8)
		private void onPayFail(String reason) {
			mHandler.sendEmptyMessage(MSG_PAY_FAILED);
		}

		// A confirmed exit reports quit success. A cancelled exit (event 16) sends nothing, so the
		// quit callback gets no answer in that case.
		@Subscribe(event = 15)
		private void onExit(String data) {
			mHandler.sendEmptyMessage(MSG_QUIT_SUCCESS);
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
		}
	};
	
	@Override
	public void init() {
		configMap = SdkConfigManager.getInstanse().getChannelConfig(
                "uc");
		Intent intent = mActivity.getIntent();
		// 判断intent是否带有FLAG_ACTIVITY_BROUGHT_TO_FRONT标志
		boolean relaunch = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
		if (relaunch) {
			// 重复启动时不初始化，直接关闭activity
			Toast.makeText(mActivity,
					"请重新打开游戏（onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT）",
					Toast.LENGTH_SHORT).show();
			mRepeatCreate = true; // 标记出现此异常状态
			mActivity.finish();
			return;
		}

		// 设置注册监听
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

		ParamInfo gpi = new ParamInfo();
		// 设置渠道游戏ID
		gpi.setGameId(Integer.valueOf(String.valueOf(configMap.get("appId"))));
		// 设置游戏显示界面方向
		if("0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"))) {
			gpi.setOrientation(UCOrientation.LANDSCAPE);
		} else {
			gpi.setOrientation(UCOrientation.PORTRAIT);
		}

		SDKParams sdkParams = new SDKParams();

		// 传入启动intent的dataString
		 sdkParams.put("pullup_info",intent.getDataString());

		/*
		 * SDK 日志等级
		 */
		sdkParams.put("logLevel", UCLogLevel.DEBUG);

		/*
		 * 调试模式
		 */
		sdkParams.put("debugMode", false);
		sdkParams.put("gameParams", gpi);

		try {
			// Only AliLackActivityException is caught here, and it is shown as a toast. Events 1
			// and 2 only log the init outcome.
			UCGameSdk.defaultSdk().initSdk(mActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "初始化失败，请重启游戏",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void doSdkLogin(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("offline_login", false);
			UCGameSdk.defaultSdk().login(mActivity, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			// Exceptions thrown by the login call are reported straight to the caller with code
			// -1.
			loginFailNotify(-1, e.toString());
		} catch (AliNotInitException e) {
			e.printStackTrace();
			loginFailNotify(-1, e.toString());
		}
	}

	@Override
	public void doSdkPay(String  data, IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		final Map<String,Object> map = getPayParams(data);
		// amount is parsed from its string form, so a missing or non-numeric value throws. These
		// values are final so that onGenerateOrder can copy them into the bundle together with the
		// notifyUrl from the order response.
		final float amount = Float.valueOf(String.valueOf(map.get("amount")));
		final String productName = String.valueOf(map.get("productName"));
		final String game = (String) map.get("game");
		generateOrder(payFormat(map), new IChannelPayData() {

			@Override
			public Bundle onGenerateOrder(Map<String, String> data) {
				Bundle bundle = new Bundle();
				bundle.putFloat("amount",amount);
				bundle.putString("notifyUrl",data.get("notifyUrl"));
				bundle.putString("productName",productName);
				bundle.putString("game",game);
				return bundle;
			}
		});
	}

	@Override
	public void doSdkLogout(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		// Logout never calls the UC SDK and reports success at once.
		mHandler.sendEmptyMessage(MSG_LOGOUT_SUCCESS);
	}

	@Override
	public void doSdkQuit(IPritaTixCallback callback) {
		mIPritaTixCallback = callback;
		try {
			// The quit outcome comes back through the exit events below; a failed call is reported here.
			UCGameSdk.defaultSdk().exit(mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailed(-1, e.toString());
		}
	}

	@Override
	public void doChannelPay(Bundle bundle) {
		float amountFen = bundle.getFloat("amount");
		// The bundle amount is divided by 100 before it is sent as order_amount. For example, 600
		// becomes 6.0.
		float amount = amountFen /100;
		String orderId = bundle.getString("pritatixNo");
		String attachInfo = "attachInfo";
		// The "" default covers a missing key, so notifyUrl is sent only when the bundle holds a
		// non-empty value.
		String notifyUrl = bundle.getString("notifyUrl","");
		String productName = bundle.getString("productName");
		String game = bundle.getString("game");

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("app_name",game);
		sdkParams.put("product_name",productName);
		sdkParams.put("order_amount", amount);
		sdkParams.put("attach_info",attachInfo);  // 附加信息
		sdkParams.put("cp_order_id", orderId);
		if(!TextUtils.isEmpty(notifyUrl)) {
			sdkParams.put("notifyUrl", notifyUrl);
		}

		/*
		 * 调用充值接口，将以上设置的充值参数传入充值接口
		 */
		try {
			UCGameSdk.defaultSdk().pay(mActivity, sdkParams);
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from the pay call is reported with the same failure message as event 8.
			mHandler.sendEmptyMessage(MSG_PAY_FAILED);
		}
		
	}

	@Override
	public void onDestroy() {
		// 如果是重复进入游戏，不做任何反初始化处理
		if (mRepeatCreate) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"onDestroy is repeat activity!");
			return;
		}
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}
}
