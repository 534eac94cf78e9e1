package com.gc.daijia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 轻量存储：应用私有的一个配置文件
 */
public class SharedPreferencesUtil {

	/**
	 * Every instance reads and writes this same file.
	 */
	private static final String FILE_NAME = "daijia";

	private SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 未保存过时返回 ""
	 */
	public String getStringValueByKey(String key) {
		return preferences.getString(key, "");
	}

	public boolean getBooleanValueByKey(String key) {
		// Keys that were never saved read as false.
		return preferences.getBoolean(key, false);
	}

	public void saveValueByKey(String key, String value) {
		// commit() writes to disk on the calling thread before it returns.
		preferences.edit().putString(key, value).commit();
	}

	public void saveValueByKey(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
