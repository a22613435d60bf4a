package com.fr.report.adhoc;

import com.fr.base.core.json.JSONObject;

/**
 * 即席报表的字段: 数据集的列名
 */
public class SimpleADHOCColumn implements TransJSON {
	private String columnName;

	public SimpleADHOCColumn() {
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public JSONObject createJSON() throws Exception {
		return new JSONObject().put("columnname", columnName);
	}

	/**
	 * 列名取"columnname", 没有时取"name"
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		if (jo.has("columnname")) {
			this.setColumnName(jo.getString("columnname"));
		} else if (jo.has("name")) {
			this.setColumnName(jo.getString("name"));
		}
	}
}
