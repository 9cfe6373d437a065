/*
 * Loads pritatix.properties from the classpath on the first lookup and answers every later key
 * from it; a key that is not in the file gives null.
 */
package com.pritatix.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 SDK 配置 pritatix.properties
 */
public class PropertiesUtil {
	private static Properties sProperties;

	public static synchronized String getPropertiesValue(String key) {
		if (sProperties == null) {
			sProperties = new Properties();
			try (InputStream in = PropertiesUtil.class.getClassLoader()
					.getResourceAsStream("pritatix.properties")) {
				sProperties.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("读取 pritatix.properties 失败", e);
			}
		}
		return sProperties.getProperty(key);
	}
}
