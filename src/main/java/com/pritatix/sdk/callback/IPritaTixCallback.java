package com.pritatix.sdk.callback;

import android.os.Bundle;

/**
 * SDK 回调给游戏的结果
 */
public interface IPritaTixCallback {
	/**
	 * 成功
	 */
	void onSuccess(Bundle bundle);

	/**
	 * 失败
	 */
	void onFailed(int code, String msg);
}
