package com.fr.chart.plot;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 一个系列的属性: 至多每种类型一个的DataSeriesCondition.
 */
public class SeriesAttr implements XMLable {

	private static final long serialVersionUID = 6528120578296401364L;

	public static final String XML_TAG = "SeriesAttr";

	private List conditionList = new ArrayList();

	public SeriesAttr() {
	}

	/**
	 * Adds a condition. One of the same type already there is replaced in its place.
	 * @param condition the condition to add
	 */
	public void addCondition(DataSeriesCondition condition) {
		if (condition == null) {
			return;
		}
		for (int i = 0; i < conditionList.size(); i++) {
			DataSeriesCondition c = (DataSeriesCondition) conditionList.get(i);
			if (Equals.equals(c.getConditionType(), condition.getConditionType())) {
				conditionList.set(i, condition);
				return;
			}
		}
		conditionList.add(condition);
	}

	/**
	 * The condition of the same type as the given one.
	 * @param condition a condition whose type is looked for
	 * @return the condition held of that type, or null when there is none
	 */
	public DataSeriesCondition isContains(DataSeriesCondition condition) {
		if (condition == null) {
			return null;
		}
		for (int i = 0; i < conditionList.size(); i++) {
			DataSeriesCondition c = (DataSeriesCondition) conditionList.get(i);
			if (Equals.equals(c.getConditionType(), condition.getConditionType())) {
				return c;
			}
		}
		return null;
	}

	public int getConditionSize() {
		return conditionList.size();
	}

	public DataSeriesCondition getCondition(int index) {
		return (DataSeriesCondition) conditionList.get(index);
	}

	public void removeCondition(DataSeriesCondition condition) {
		DataSeriesCondition c = isContains(condition);
		if (c != null) {
			conditionList.remove(c);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Condition".equals(reader.getTagName())) {
				String className = reader.getAttr("class");
				if (className == null) {
					return;
				}
				try {
					DataSeriesCondition condition = (DataSeriesCondition) FRCoreContext.classForName(className).newInstance();
					reader.readXMLObject(condition);
					addCondition(condition);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Each condition is wrapped in a Condition element naming its class.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writeConditions(writer);
		writer.end();
	}

	protected void writeConditions(XMLPrintWriter writer) {
		for (int i = 0; i < conditionList.size(); i++) {
			DataSeriesCondition c = (DataSeriesCondition) conditionList.get(i);
			writer.startTAG("Condition").attr("class", c.getClass().getName());
			c.writeXML(writer);
			writer.end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		SeriesAttr cloned = (SeriesAttr) super.clone();
		cloned.conditionList = new ArrayList();
		for (int i = 0; i < conditionList.size(); i++) {
			cloned.conditionList.add(((DataSeriesCondition) conditionList.get(i)).clone());
		}
		return cloned;
	}

	/**
	 * Equal when both hold equal conditions of the same types, in any order.
	 */
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		SeriesAttr other = (SeriesAttr) obj;
		if (other.conditionList.size() != this.conditionList.size()) {
			return false;
		}
		for (int i = 0; i < conditionList.size(); i++) {
			DataSeriesCondition c = (DataSeriesCondition) conditionList.get(i);
			if (!Equals.equals(other.isContains(c), c)) {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return conditionList.size();
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		for (int i = 0; i < conditionList.size(); i++) {
			DataSeriesCondition c = (DataSeriesCondition) conditionList.get(i);
			jo.put(c.getConditionType(), c.toJSONObject());
		}
		return jo;
	}
}
