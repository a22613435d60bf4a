package com.fr.web;

import java.util.HashMap;
import java.util.Map;

/**
 * 从参数Map取值的ReportletRequest; 报表会话生成时用请求和会话的全部参数.
 */
public class MapReportletRequest implements ReportletRequest {
	private Map parameterMap;

	public MapReportletRequest(Map parameterMap) {
		this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
	}

	public Object getParameter(String parameterName) {
		return this.parameterMap.get(parameterName);
	}

	public Map getParameterMap() {
		return this.parameterMap;
	}
}
