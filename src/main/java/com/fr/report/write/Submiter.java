package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.report.Report;
import com.fr.report.TableDataSource;

import java.util.Map;

/**
 * 把填报的报表数据提交出去
 */
public interface Submiter extends XMLable {
	/**
	 * 提交
	 * @param report 填报后的报表
	 * @param tds 数据集来源
	 * @param map 参数
	 */
	public void execute(Report report, TableDataSource tds, Map map) throws Exception;
}
