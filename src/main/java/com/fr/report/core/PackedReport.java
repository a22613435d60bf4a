package com.fr.report.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;

import java.util.Iterator;
import java.util.Map;

/**
 * A result report that wraps another report (the packee) and passes every call on to it;
 * subclasses override what they show differently.
 */
public abstract class PackedReport implements ResultReport {
	protected Report packee;

	private ResultWorkBook resultWorkBook;

	protected PackedReport(Report packee) {
		this.packee = packee;
	}

	public Report getPackee() {
		return packee;
	}

	public ResultWorkBook getResultWorkBook() {
		if (resultWorkBook == null && packee instanceof ResultReport) {
			return ((ResultReport) packee).getResultWorkBook();
		}
		return resultWorkBook;
	}

	public void setResultWorkBook(ResultWorkBook resultWorkBook) {
		this.resultWorkBook = resultWorkBook;
	}

	public FineBook getBook() {
		ResultWorkBook book = getResultWorkBook();
		return book != null ? book : packee.getBook();
	}

	public void recalculate(Map parameterMap) {
		if (packee instanceof ResultReport) {
			((ResultReport) packee).recalculate(parameterMap);
		}
	}

	public int getColumnWidth(int column) {
		return packee.getColumnWidth(column);
	}

	public void setColumnWidth(int column, int width) {
		packee.setColumnWidth(column, width);
	}

	public int getRowHeight(int row) {
		return packee.getRowHeight(row);
	}

	public void setRowHeight(int row, int height) {
		packee.setRowHeight(row, height);
	}

	public int getColumnCount() {
		return packee.getColumnCount();
	}

	public int getRowCount() {
		return packee.getRowCount();
	}

	public ReportSettings getReportSettings() {
		return packee.getReportSettings();
	}

	public void setReportSettings(ReportSettings settings) {
		packee.setReportSettings(settings);
	}

	public ReportPageAttr getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	public void setReportPageAttr(ReportPageAttr reportPageAttr) {
		packee.setReportPageAttr(reportPageAttr);
	}

	public ReportHF getHeader(int reportPageType) {
		return packee.getHeader(reportPageType);
	}

	public void setHeader(int reportPageType, ReportHF header) {
		packee.setHeader(reportPageType, header);
	}

	public ReportHF getFooter(int reportPageType) {
		return packee.getFooter(reportPageType);
	}

	public void setFooter(int reportPageType, ReportHF footer) {
		packee.setFooter(reportPageType, footer);
	}

	public PageSet generateReportPageSet(PaperSetting paperSetting) {
		return packee.generateReportPageSet(paperSetting);
	}

	public Iterator cellIterator() {
		return packee.cellIterator();
	}

	public Iterator intersect(int column, int row, int width, int height) {
		return packee.intersect(column, row, width, height);
	}

	public Iterator getColumn(int column) {
		return packee.getColumn(column);
	}

	public Iterator getRow(int row) {
		return packee.getRow(row);
	}

	public CellElement getCellElement(int column, int row) {
		return packee.getCellElement(column, row);
	}

	public Object getCellValue(int column, int row) {
		return packee.getCellValue(column, row);
	}

	public void setCellValue(int column, int row, Object value) {
		packee.setCellValue(column, row, value);
	}

	public void addCellElement(CellElement cellElement) {
		packee.addCellElement(cellElement);
	}

	public void addCellElement(CellElement cellElement, boolean override) {
		packee.addCellElement(cellElement, override);
	}

	public boolean removeCellElement(CellElement cellElement) {
		return packee.removeCellElement(cellElement);
	}

	public CellElement removeCellElement(int column, int row) {
		return packee.removeCellElement(column, row);
	}

	public void removeAllCellElements() {
		packee.removeAllCellElements();
	}

	public void insertRow(int row) {
		packee.insertRow(row);
	}

	public void insertColumn(int column) {
		packee.insertColumn(column);
	}

	public void removeRow(int row) {
		packee.removeRow(row);
	}

	public void removeColumn(int column) {
		packee.removeColumn(column);
	}

	public void merge(int row1, int row2, int column1, int column2) {
		packee.merge(row1, row2, column1, column2);
	}

	public Iterator floatIterator() {
		return packee.floatIterator();
	}

	public void addFloatElement(FloatElement floatElement) {
		packee.addFloatElement(floatElement);
	}

	public FloatElement getFloatElement(String name) {
		return packee.getFloatElement(name);
	}

	public FloatElement removeFloatElement(String name) {
		return packee.removeFloatElement(name);
	}

	public boolean removeFloatElement(FloatElement floatElement) {
		return packee.removeFloatElement(floatElement);
	}

	public void removeAllFloatElements() {
		packee.removeAllFloatElements();
	}

	public void bringFloatElementToFront(FloatElement floatElement) {
		packee.bringFloatElementToFront(floatElement);
	}

	public void sendFloatElementToBack(FloatElement floatElement) {
		packee.sendFloatElementToBack(floatElement);
	}

	public void bringFloatElementForward(FloatElement floatElement) {
		packee.bringFloatElementForward(floatElement);
	}

	public void sendFloatElementBackward(FloatElement floatElement) {
		packee.sendFloatElementBackward(floatElement);
	}

	public void readXML(XMLableReader reader) {
		packee.readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		packee.writeXML(writer);
	}

	public Object clone() throws CloneNotSupportedException {
		PackedReport cloned = (PackedReport) super.clone();
		if (packee != null) {
			cloned.packee = (Report) packee.clone();
		}
		return cloned;
	}
}
