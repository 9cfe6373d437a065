/*
 * 替身：UC 游戏 SDK（第三方登录与支付服务，不在本项目中）。只有 UcSdkUser 调用的成员，无界面。
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存注册的接收者，调用的结果以事件送给它们：初始化成功 1，登录成功 4（新的 sid），登录失败 5，
 * 支付成功 7，支付失败 8，退出 15。支付默认未支付，只有测试自己的调用能设为已支付。
 */
public class UCGameSdk {
	private static final UCGameSdk sInstance = new UCGameSdk();
	private final List<SDKEventReceiver> mReceivers = new CopyOnWriteArrayList<>();
	private boolean mInited;
	private String mLoginRefusal;
	private boolean mPaid;
	/** 最近一次 initSdk、pay 收到的参数 */
	public SDKParams initParams;
	public SDKParams payParams;

	public static UCGameSdk defaultSdk() {
		return sInstance;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		mReceivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		mReceivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		initParams = params;
		mInited = true;
		sendEvent(1);
	}

	public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (!mInited) {
			throw new AliNotInitException();
		}
		if (mLoginRefusal != null) {
			sendEvent(5, mLoginRefusal);
		} else {
			sendEvent(4, UUID.randomUUID().toString());
		}
	}

	public void pay(Activity activity, SDKParams params) {
		payParams = params;
		if (mPaid) {
			sendEvent(7, new Bundle());
		} else {
			sendEvent(8, "未支付");
		}
	}

	public void exit(Activity activity, SDKParams params) {
		sendEvent(15, "exit");
	}

	/** 测试用：之后的登录以此原因失败，null 恢复成功 */
	public void setLoginRefusal(String reason) {
		mLoginRefusal = reason;
	}

	/** 测试用：之后的支付是否已支付 */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	/**
	 * 把事件交给每个接收者订阅了它的方法（私有方法也可以）
	 */
	public void sendEvent(int event, Object... args) {
		for (SDKEventReceiver receiver : mReceivers) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe != null && subscribe.event() == event) {
					method.setAccessible(true);
					try {
						method.invoke(receiver, args);
					} catch (IllegalAccessException | InvocationTargetException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
