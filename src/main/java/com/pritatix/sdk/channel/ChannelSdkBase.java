/*
 * Base for channel adapters: a subclass sets mIPritaTixCallback, then loginVerify or generateOrder
 * POSTs JSON on a background thread, and the main-looper handler turns the reply into game
 * callbacks. A verified login goes through the channel's IChannelLoginData to onSuccess. A created
 * order goes through IChannelPayData and then to doChannelPay. The handler calls
 * mIPritaTixCallback with no null check, so it must be set before any message arrives.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道 SDK 基类：保存游戏的回调，向 Pritatix 服务器登录校验和下单，结果在主线程回调
 */
public abstract class ChannelSdkBase {
	/** 登录校验通过 */
	private static final int MSG_LOGIN_VERIFIED = 1;
	/** 服务器已生成订单 */
	private static final int MSG_ORDER_GENERATED = 2;
	/** 登录或下单失败，arg1 为错误码，obj 为原因 */
	private static final int MSG_FAILED = 3;
	/**
	 * Subclasses may post these to mHandler: each success gives the game an empty Bundle, and pay
	 * failure gives a fixed code of -1.
	 */
	protected static final int MSG_PAY_SUCCESS = 5;
	protected static final int MSG_PAY_FAILED = 6;
	protected static final int MSG_LOGOUT_SUCCESS = 7;
	protected static final int MSG_QUIT_SUCCESS = 8;

	protected Activity mActivity;
	protected String mChannelId;
	protected IPritaTixCallback mIPritaTixCallback;
	/**
	 * Only the latest interface is kept, so if a second request is sent before the first reply
	 * comes back, both replies go through the newer one.
	 */
	private IChannelLoginData mChannelLoginData;
	private IChannelPayData mChannelPayData;

	/**
	 * Uses the main looper, so game callbacks and doChannelPay run on the main thread whichever
	 * thread posted the message.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_VERIFIED:
				mIPritaTixCallback.onSuccess(mChannelLoginData.onLoginVerify((Map<String, String>) msg.obj));
				break;
			case MSG_ORDER_GENERATED:
				Map<String, String> data = (Map<String, String>) msg.obj;
				Bundle bundle = mChannelPayData.onGenerateOrder(data);
				// This is added after the channel builds its bundle, so it overwrites any
				// pritatixNo the channel set.
				bundle.putString("pritatixNo", data.get("orderNo"));
				doChannelPay(bundle);
				break;
			case MSG_FAILED:
				mIPritaTixCallback.onFailed(msg.arg1, (String) msg.obj);
				break;
			case MSG_PAY_SUCCESS:
			case MSG_LOGOUT_SUCCESS:
			case MSG_QUIT_SUCCESS:
				mIPritaTixCallback.onSuccess(new Bundle());
				break;
			case MSG_PAY_FAILED:
				mIPritaTixCallback.onFailed(-1, "支付失败");
				break;
			}
		}
	};

	public ChannelSdkBase(Activity activity, String channelId) {
		mActivity = activity;
		mChannelId = channelId;
	}

	/**
	 * 服务器校验登录后，渠道从返回数据中取出给游戏的参数
	 */
	public interface IChannelLoginData {
		Bundle onLoginVerify(Map<String, String> data);
	}

	/**
	 * 服务器生成订单后，渠道用返回数据准备渠道支付的参数
	 */
	public interface IChannelPayData {
		Bundle onGenerateOrder(Map<String, String> data);
	}

	public abstract void init();

	public abstract void doSdkLogin(IPritaTixCallback callback);

	public abstract void doSdkPay(String data, IPritaTixCallback callback);

	public abstract void doSdkLogout(IPritaTixCallback callback);

	public abstract void doSdkQuit(IPritaTixCallback callback);

	/**
	 * 订单生成后调用渠道支付，在主线程执行
	 */
	public abstract void doChannelPay(Bundle bundle);

	public abstract void onDestroy();

	/**
	 * 登录校验的公共参数
	 */
	protected Map<String, Object> getVerifyParams() {
		Map<String, Object> params = new HashMap<>();
		params.put("channelId", mChannelId);
		return params;
	}

	protected String loginFormat(Map<String, Object> params) {
		return new JSONObject(params).toString();
	}

	/**
	 * 游戏传入的支付 JSON 转为参数
	 */
	protected Map<String, Object> getPayParams(String data) {
		// Bad JSON throws IllegalArgumentException to the caller. Values become strings, so
		// {"amount":650} gives "650".
		try {
			return new HashMap<String, Object>(BaseUtil.jsonToMap(new JSONObject(data)));
		} catch (JSONException e) {
			throw new IllegalArgumentException("支付参数不是 JSON：" + data, e);
		}
	}

	protected String payFormat(Map<String, Object> params) {
		// Changes the caller's map, and channelId is put last, so it overrides a channelId from
		// the game's pay JSON.
		params.put("channelId", mChannelId);
		return new JSONObject(params).toString();
	}

	protected void loginVerify(String body, IChannelLoginData channelLoginData) {
		// Stored before the request thread starts, so the handler always finds it when the reply
		// arrives.
		mChannelLoginData = channelLoginData;
		post("/login/verify", body, MSG_LOGIN_VERIFIED);
	}

	protected void generateOrder(String body, IChannelPayData channelPayData) {
		mChannelPayData = channelPayData;
		post("/order/create", body, MSG_ORDER_GENERATED);
	}

	/**
	 * 渠道登录失败，通知游戏
	 */
	protected void loginFailNotify(int code, String msg) {
		// Uses MSG_FAILED so that channel login errors reach onFailed on the main thread, the same
		// way server refusals do.
		mHandler.obtainMessage(MSG_FAILED, code, 0, msg).sendToTarget();
	}

	/**
	 * 在子线程向服务器提交请求：返回 code 为 0 时把 data 交给主线程的 what 消息，否则按失败处理
	 */
	private void post(final String path, final String body, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg;
				try {
					// path is appended to serverUrl with no separator added.
					HttpURLConnection conn = (HttpURLConnection) new URL(
							PropertiesUtil.getPropertiesValue("serverUrl") + path).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes("UTF-8"));
					}
					JSONObject result = new JSONObject(BaseUtil.readString(conn.getInputStream()));
					// A missing code reads as -1, and only 0 succeeds. When it does, a missing or
					// non-object data field throws into the catch below.
					int code = result.optInt("code", -1);
					msg = code == 0
							? mHandler.obtainMessage(what, BaseUtil.jsonToMap(result.getJSONObject("data")))
							: mHandler.obtainMessage(MSG_FAILED, code, 0, result.optString("msg"));
				} catch (Exception e) {
					// Network, HTTP-error and parse failures all become code -1, with the
					// exception text as the reason.
					msg = mHandler.obtainMessage(MSG_FAILED, -1, 0, e.toString());
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
