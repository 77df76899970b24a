/*
 * Turns a task's connection-property map into a JSON object string for one database column, and
 * back again. Building gives "{}" for a null or empty map. Parsing skips a null or empty string
 * and copies each key's value onto the task through setConnProperty.
 */
package com.ng.downloader.db;

import android.text.TextUtils;

import com.ng.downloader.core.Downloader;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.ql.utils.debug.QLLog;

public class HeaderTool {

	private static final String TAG = HeaderTool.class.getSimpleName();

	public static String buildRequestProperty(HashMap<String, String> propertys) {
		String result = "{}";
		if (null != propertys && !propertys.isEmpty()) {
			JSONObject jsonObj = new JSONObject(propertys);
			result = jsonObj.toString();
			QLLog.i(TAG, "result:" + result);
		}
		return result;
	}

	public static void parseRequestProperty(Downloader task, String jsonData) {
		if (!TextUtils.isEmpty(jsonData)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonData);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					// getString turns non-string values into text; a JSONException is printed and
					// ends the loop, keeping the properties already copied.
					String value = jsonObj.getString(key);
					task.setConnProperty(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
