package com.fr.web;

/**
 * 生成报表时的请求, 只提供参数.
 */
public interface ReportletRequest {
	/**
	 * @param parameterName 参数名
	 * @return 参数值, 没有时为null
	 */
	public Object getParameter(String parameterName);
}
