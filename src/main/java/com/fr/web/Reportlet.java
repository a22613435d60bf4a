package com.fr.web;

import com.fr.report.TemplateWorkBook;

/**
 * 给出报表模板的Weblet; 结果由ShowWorkBookPolicy计算.
 */
public abstract class Reportlet extends Weblet {
	public Reportlet() {
	}

	/**
	 * @param req 请求, 可能为null
	 * @return 报表模板
	 */
	public abstract TemplateWorkBook createReport(ReportletRequest req) throws ReportletException;
}
