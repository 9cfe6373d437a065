/*
 * Loads pritatix_config.json from the classpath into a singleton that is created on first use, and
 * hands out each channel's section as a fresh map of string values. A missing or unparsable file
 * makes getInstanse throw IllegalStateException; sInstance then stays null, so the next call tries
 * again.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.util.BaseUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道配置，读取 pritatix_config.json
 */
public class SdkConfigManager {
	private static SdkConfigManager sInstance;
	private final JSONObject mConfig;

	private SdkConfigManager() {
		try {
			mConfig = new JSONObject(BaseUtil.readString(SdkConfigManager.class.getClassLoader()
					.getResourceAsStream("pritatix_config.json")));
		} catch (Exception e) {
			throw new IllegalStateException("读取 pritatix_config.json 失败", e);
		}
	}

	public static synchronized SdkConfigManager getInstanse() {
		if (sInstance == null) {
			sInstance = new SdkConfigManager();
		}
		return sInstance;
	}

	/**
	 * 某个渠道的配置参数
	 */
	public Map<String, Object> getChannelConfig(String name) {
		// A channel name that is absent, or whose value is not an object, gives an empty map
		// rather than null.
		JSONObject channel = mConfig.optJSONObject(name);
		return new HashMap<String, Object>(BaseUtil.jsonToMap(channel == null ? new JSONObject() : channel));
	}
}
