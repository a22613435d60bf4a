package com.fr.base.core.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fr.report.script.core.FArray;

/**
 * Conversions from JSON text.
 */
public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * The members of a JSON object text as a Map: nested objects become Maps, arrays become
	 * FArrays (as the formulas use arrays), JSON null becomes null. Null or blank text gives an
	 * empty map.
	 */
	public static Map jsonString2Map(String jsonString) throws JSONException {
		if (jsonString == null || jsonString.trim().length() == 0) {
			return new HashMap();
		}
		return jsonObject2Map(new JSONObject(jsonString));
	}

	private static Map jsonObject2Map(JSONObject jo) throws JSONException {
		Map map = new HashMap();
		Iterator keys = jo.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, toJava(jo.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return jsonObject2Map((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray ja = (JSONArray) value;
			List list = new ArrayList(ja.length());
			for (int i = 0; i < ja.length(); i++) {
				list.add(toJava(ja.get(i)));
			}
			return new FArray(list);
		}
		return value;
	}
}
