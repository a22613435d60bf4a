package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * One kind of series attribute (border, background, line...). A SeriesAttr holds at most one
 * condition of each type.
 */
public interface DataSeriesCondition extends XMLable {

	/**
	 * The kind of the condition; conditions of the same type replace each other.
	 * @return the type key, the XML tag of the class
	 */
	public String getConditionType();

	public JSONObject toJSONObject() throws JSONException;
}
