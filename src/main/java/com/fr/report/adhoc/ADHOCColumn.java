package com.fr.report.adhoc;

import com.fr.base.core.json.JSONObject;

/**
 * 即席报表字段,在简单的字段基础上加上排序功能
 */
public class ADHOCColumn extends SimpleADHOCColumn implements TransJSON {
	public static int ASENDING = 1;
	
	public static int DESENDING = 2;
	
	/**
	 * 0 is the default and means neither ASENDING (1) nor DESENDING (2).
	 */
	public int sort = 0;

	public ADHOCColumn() {
		super();
	}

	/**
	 * @return the sort
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * JSON方式打包对象数据，目前返回null
	 * @return null
	 * @throws Exception
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = null;
		
		return jo;
	}
	/**
	 * 把JSON数据解析至自己内存
	 * @param jo JSON数据
	 * @throws Exception
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		super.parseJSON(jo);
		// "sort" is read unconditionally, whereas the parent decides for its own keys.
		this.setSort(jo.getInt("sort"));
	}
}
