package com.fr.web.core;

import com.fr.report.CellElement;
import com.fr.report.ReportGetter;

/**
 * 单元格的背景大小: 它所跨的各列宽度之和与各行高度之和.
 */
public class CellBackgroundDimension implements BackgroundDimension {
	private CellElement cellElement;
	private ReportGetter reportGetter;

	public CellBackgroundDimension(CellElement cellElement, ReportGetter reportGetter) {
		this.cellElement = cellElement;
		this.reportGetter = reportGetter;
	}

	public int getWidth() {
		int width = 0;
		for (int i = 0; i < this.cellElement.getColumnSpan(); i++) {
			width += this.reportGetter.getColumnWidth(this.cellElement.getColumn() + i);
		}
		return width;
	}

	public int getHeight() {
		int height = 0;
		for (int i = 0; i < this.cellElement.getRowSpan(); i++) {
			height += this.reportGetter.getRowHeight(this.cellElement.getRow() + i);
		}
		return height;
	}
}
