/*
 * Wraps one Android SharedPreferences file whose name a subclass supplies, reading values straight
 * from it and staging writes in one Editor that is kept for the object's lifetime. Writes reach
 * storage only when commit() or clear() runs.
 */
package com.pelvovex.android.embedded.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;

import java.util.Map;

public abstract class LdAbsSharedPreferences {
	private SharedPreferences shareConfig;
	private Editor editorConfig;

	/**
	 * Calls the abstract getConfigName() through getConfigSharedPref() while the subclass is still
	 * being constructed, so a subclass must answer from state that is already set before its own
	 * constructor body runs.
	 */
	public LdAbsSharedPreferences() {
		shareConfig = getConfigSharedPref();
		editorConfig = shareConfig.edit();
	}

	public SharedPreferences getConfigSharedPref() {
		return GameCenterApplication.getApplication().getSharedPreferences(
				getConfigName(), Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return shareConfig.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		return shareConfig.getString(key, defValue);
	}

	public Float getFloat(String key, Float defValue) {
		return shareConfig.getFloat(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return shareConfig.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return shareConfig.getLong(key, defValue);
	}

	public Map<String, ?> getAllValue() {
		return shareConfig.getAll();
	}

	/**
	 * Each put only stages the value in the shared editor; nothing is stored until commit() is
	 * called.
	 */
	public void putBoolean(String key, boolean value) {
		editorConfig.putBoolean(key, value);
	}

	public void putString(String key, String value) {
		editorConfig.putString(key, value);
	}

	public void putFloat(String key, Float value) {
		editorConfig.putFloat(key, value);
	}

	public void putInt(String key, int value) {
		editorConfig.putInt(key, value);
	}

	public void putLong(String key, long value) {
		editorConfig.putLong(key, value);
	}

	public boolean commit() {
		return editorConfig.commit();
	}

	/**
	 * Stages removal of every key and commits in the same call.
	 */
	public void clear() {
		editorConfig.clear();
		editorConfig.commit();
	}

	public abstract String getConfigName();
}
