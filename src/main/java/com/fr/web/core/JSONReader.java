package com.fr.web.core;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * 能从网页发来的JSON里读出设置的对象.
 */
public interface JSONReader {
	public void readJSON(JSONObject jo) throws JSONException;
}
