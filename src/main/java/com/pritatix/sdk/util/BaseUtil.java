/*
 * Small helpers used by the SDK: debug logging, reading a whole stream into a string, and
 * flattening a JSON object into a map of strings.
 */
package com.pritatix.sdk.util;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class BaseUtil {
	/**
	 * 输出调试日志
	 */
	public static void logDebugMsg(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 读出整个输入流（UTF-8），读完后关闭
	 */
	public static String readString(InputStream in) throws IOException {
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			// \A matches only at the start of input, so the first token is the whole stream; an
			// empty stream has no token and gives "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/**
	 * JSON 对象转为 Map，值都取字符串
	 */
	public static Map<String, String> jsonToMap(JSONObject json) {
		Map<String, String> map = new HashMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
