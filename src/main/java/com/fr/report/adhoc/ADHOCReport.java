package com.fr.report.adhoc;

import com.fr.report.WorkBook;

/**
 * 即席报表: 由JSON配置生成模板
 */
public interface ADHOCReport extends TransJSON {
	/**
	 * 按配置生成的模板
	 */
	public WorkBook createWorkBook();
}
