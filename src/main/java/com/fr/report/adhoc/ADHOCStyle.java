package com.fr.report.adhoc;

import com.fr.base.Style;

/**
 * 即席报表的样式
 */
public interface ADHOCStyle {
	public Style getTitleStyle();

	public Style getSubTitleStyle();

	public Style getReportHeaderStyle();

	public Style getReportCotentStyle();

	public Style getSummaryStyle();

	/**
	 * 标题行的高度
	 */
	public int getRowTitleHeight();

	public int getColumnWidth();
}
