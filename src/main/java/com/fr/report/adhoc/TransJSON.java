package com.fr.report.adhoc;

import com.fr.base.core.json.JSONObject;

/**
 * 可以和JSON互相转换的对象
 */
public interface TransJSON {
	public JSONObject createJSON() throws Exception;

	public void parseJSON(JSONObject jo) throws Exception;
}
