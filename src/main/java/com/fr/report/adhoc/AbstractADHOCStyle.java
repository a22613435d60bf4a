package com.fr.report.adhoc;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.StyleUtils;

import java.awt.Color;

public abstract class AbstractADHOCStyle implements ADHOCStyle {
	
	//即席报表的各种样式
	protected Style titleStyle = Style.getInstance();
	
	protected Style subTitleStyle = Style.getInstance();
	
	protected Style reportHeaderStyle = Style.getInstance();
	
	protected Style rowHeaderStyle = Style.getInstance();
	
	protected Style columnHeaderStyle = Style.getInstance();
	
	protected Style reportCotentStyle = Style.getInstance();
	
	protected Style summaryStyle = Style.getInstance();
	
	/**
	 * 行标题高度
	 */
	protected int rowTitleHeight = 40;
	
	/**
	 * 列宽
	 */
	protected int columnWidth = 96;
	
	/**
	 * 初始化所有的样式
	 */
	protected void initStyles() {
		// Each Style call returns a new Style rather than changing the existing one, so every
		// result is assigned back to its field. Skipping the assignment would silently drop that
		// change.
		titleStyle = StyleUtils.setReportFontSize(titleStyle,20);
		//加粗
		titleStyle = StyleUtils.boldReportFont(titleStyle);
		//居中
		titleStyle = titleStyle.deriveHorizontalAlignment(0);
		
		subTitleStyle = subTitleStyle.deriveHorizontalAlignment(4);
		
		// Border arguments come in width and color pairs for the four sides. Every header, content
		// and summary style gets the same one-unit black border.
		reportHeaderStyle = reportHeaderStyle.deriveBorder(1,Color.BLACK
				,1,Color.BLACK,1,Color.BLACK,
				1,Color.BLACK);
		// Only the report header receives a background. The color is RGB 153, 204, 255, set on top
		// of the border derived above.
		reportHeaderStyle = reportHeaderStyle.deriveBackground(ColorBackground.getInstance(new Color(153,204,255)));
		
		rowHeaderStyle = rowHeaderStyle.deriveBorder(1,Color.BLACK
				,1,Color.BLACK,1,Color.BLACK,
				1,Color.BLACK);
		
		columnHeaderStyle = columnHeaderStyle.deriveBorder(1,Color.BLACK
				,1,Color.BLACK,1,Color.BLACK,
				1,Color.BLACK);
		
		reportCotentStyle = reportCotentStyle.deriveBorder(1,Color.BLACK
				,1,Color.BLACK,1,Color.BLACK,
				1,Color.BLACK);
		
		summaryStyle = summaryStyle.deriveBorder(1,Color.BLACK
				,1,Color.BLACK,1,Color.BLACK,
				1,Color.BLACK);
		
	}

	/**
	 * @return the titleStyle
	 */
	public Style getTitleStyle() {
		return titleStyle;
	}

	/**
	 * @param titleStyle the titleStyle to set
	 */
	public void setTitleStyle(Style titleStyle) {
		this.titleStyle = titleStyle;
	}

	/**
	 * @return the subTitleStyle
	 */
	public Style getSubTitleStyle() {
		return subTitleStyle;
	}

	/**
	 * @param subTitleStyle the subTitleStyle to set
	 */
	public void setSubTitleStyle(Style subTitleStyle) {
		this.subTitleStyle = subTitleStyle;
	}

	/**
	 * @return the reportHeaderStyle
	 */
	public Style getReportHeaderStyle() {
		return reportHeaderStyle;
	}

	/**
	 * @param reportHeaderStyle the reportHeaderStyle to set
	 */
	public void setReportHeaderStyle(Style reportHeaderStyle) {
		this.reportHeaderStyle = reportHeaderStyle;
	}

	/**
	 * @return the rowHeaderStyle
	 */
	public Style getRowHeaderStyle() {
		return rowHeaderStyle;
	}

	/**
	 * @param rowHeaderStyle the rowHeaderStyle to set
	 */
	public void setRowHeaderStyle(Style rowHeaderStyle) {
		this.rowHeaderStyle = rowHeaderStyle;
	}

	/**
	 * @return the columnHeaderStyle
	 */
	public Style getColumnHeaderStyle() {
		return columnHeaderStyle;
	}

	/**
	 * @param columnHeaderStyle the columnHeaderStyle to set
	 */
	public void setColumnHeaderStyle(Style columnHeaderStyle) {
		this.columnHeaderStyle = columnHeaderStyle;
	}

	/**
	 * @return the reportCotentStyle
	 */
	public Style getReportCotentStyle() {
		return reportCotentStyle;
	}

	/**
	 * @param reportCotentStyle the reportCotentStyle to set
	 */
	public void setReportCotentStyle(Style reportCotentStyle) {
		this.reportCotentStyle = reportCotentStyle;
	}

	
	/**
	 * @return the summaryStyle
	 */
	public Style getSummaryStyle() {
		return summaryStyle;
	}

	/**
	 * @param summaryStyle the summaryStyle to set
	 */
	public void setSummaryStyle(Style summaryStyle) {
		this.summaryStyle = summaryStyle;
	}

	/**
	 * @return the rowTitleHeight
	 */
	public int getRowTitleHeight() {
		return rowTitleHeight;
	}

	/**
	 * @param rowTitleHeight the rowTitleHeight to set
	 */
	public void setRowTitleHeight(int rowTitleHeight) {
		this.rowTitleHeight = rowTitleHeight;
	}

	/**
	 * @return the columnWidth
	 */
	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * @param columnWidth the columnWidth to set
	 */
	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
}
