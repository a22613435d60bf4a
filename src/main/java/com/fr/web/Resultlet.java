package com.fr.web;

import com.fr.report.ResultWorkBook;

/**
 * 给出已经计算好的结果报表的Weblet.
 */
public abstract class Resultlet extends Weblet {
	public Resultlet() {
	}

	/**
	 * @param req 请求, 可能为null
	 * @return 结果报表
	 */
	public abstract ResultWorkBook createReport(ReportletRequest req) throws ReportletException;
}
