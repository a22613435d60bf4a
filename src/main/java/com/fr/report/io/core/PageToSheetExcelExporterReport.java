package com.fr.report.io.core;

import com.fr.report.FineBook;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportHelper;

import java.util.Iterator;

/**
 * 表示将一个页面导出为Excel的一个sheet
 */
public class PageToSheetExcelExporterReport extends ExcelReport {
	private ReportPage reportPage;

	public PageToSheetExcelExporterReport(ReportPage reportPage) {
		super();
		this.reportPage = reportPage;
		this.columnWidthList = ReportHelper.createColumnWidthList(reportPage);
		this.rowHeightList = ReportHelper.createRowHeightList(reportPage);
	}

	/**
	 * 获取指定索引的列宽
	 */
	public int getColumnWidth(int index) {
		return columnWidthList.get(index);
	}

	/**
	 * 获取指定索引的行高
	 */
	public int getRowHeight(int index) {
		return rowHeightList.get(index);
	}

	public int getColumnCount() {
		return reportPage.getColumnCount();
	}

	public int getRowCount() {
		return reportPage.getRowCount();
	}

	public Iterator getRow(int row) {
		return reportPage.getRow(row);
	}

	/**
	 * 单元格迭代器
	 */
	public Iterator cellIterator() {
		return reportPage.cellIterator();
	}

	public Iterator floatIterator() {
		return reportPage.floatIterator();
	}

	@Override
	public ReportHF getFooter(int footerIndex) {
		return reportPage.getFooter(footerIndex);
	}

	@Override
	public ReportHF getHeader(int headerIndex) {
		return reportPage.getHeader(headerIndex);
	}

	@Override
	public ReportPageAttr getReportPageAttr() {
		return reportPage.getReportPageAttr();
	}

	@Override
	public ReportSettings getReportSettings() {
		return reportPage.getReportSettings();
	}

	@Override
	public ResultWorkBook getResultWorkBook() {
		return null;
	}

	@Override
	public void setResultWorkBook(ResultWorkBook book) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 获得Excel Book
	 * @return FineBook
	 */
	public FineBook getBook() {
		return null;
	}
}
