/*
 * Keeps a single LdSharedPreferences instance bound to one file name from Constants.sharePreArray,
 * replacing it with a new instance whenever a caller asks for a different file. Its Save methods
 * stage and commit in one step; its Read methods return the stored value or the given default.
 */
package com.pelvovex.android.embedded.gamecenter.cache;

import com.pelvovex.android.embedded.gamecenter.util.Constants;

public class LdSharedPreferences extends LdAbsSharedPreferences {

	private static LdSharedPreferences instance;
	/**
	 * Index into NAME that getConfigName() reads; it is static so the superclass constructor can
	 * use it before this object exists.
	 */
	private static int indexToName;
	private static final String[] NAME = Constants.sharePreArray;

	private LdSharedPreferences() {
	}

	@Override
	public String getConfigName() {
		return NAME[indexToName];
	}

	/**
	 * 获取指定配置文件的实例，配置文件不同时重新创建
	 * 
	 * @param index 配置文件名在 Constants.sharePreArray 中的下标
	 * @return
	 */
	public static LdSharedPreferences getInstance(int index) {
		// indexToName must be set before new runs, because the superclass constructor calls
		// getConfigName(); asking for index 2 after index 0 replaces the instance with one opened
		// on NAME[2].
		if (instance == null) {
			indexToName = index;
			instance = new LdSharedPreferences();

		} else if (!instance.getConfigName().equals(NAME[index])) {
			indexToName = index;
			instance = new LdSharedPreferences();
		}
		return instance;
	}

	public boolean SaveInt(String key, int value) {
		putInt(key, value);
		return commit();
	}

	public int ReadInt(String key, int value) {
		return getInt(key, value);
	}

	public boolean SaveString(String key, String value) {
		putString(key, value);
		return commit();
	}

	public String ReadString(String key, String value) {
		return getString(key, value);
	}

	public boolean SaveBoolean(String key, boolean value) {
		putBoolean(key, value);
		return commit();
	}

	public boolean ReadBoolean(String key, boolean value) {
		return getBoolean(key, value);
	}

	public boolean SaveFloat(String key, float value) {
		putFloat(key, value);
		return commit();
	}

	public float ReadFloat(String key, float value) {
		return getFloat(key, value);
	}

	public boolean SaveLong(String key, long value) {
		putLong(key, value);
		return commit();
	}

	public long ReadLong(String key, long value) {
		return getLong(key, value);
	}

	public void ClearCache() {
		clear();
	}

}
