/*
 * Static helpers for report geometry, formula results and general cell values. Column-width and
 * row-height lists come from the report's own stored list when its type has one, and are otherwise
 * built by reading each column or row size through ReportGetter. The float-element calculation
 * walks these lists to find the cell where an element ends. Other methods clear cached formula
 * results across a book or report, test for null-like values, normalise reportlet paths, and turn
 * Excel-style general strings into formulas or numbers.
 */
package com.fr.report.core;

import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportGetter;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.core.ExcelReport;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.Iterator;

/**
 * 报表的辅助类。相当于F1中的Report的一些帮助方法
 *
 */
public class ReportHelper {
	/**
	 * 避免实例化
	 */
	private ReportHelper() {
	}

	/**
	 * 浮动元素最后单元格的位置和在其单元格中的像素位置
	 * @param r 报表
	 * @param floatElement 浮动元素
	 * @return 浮动元素最后单元格的位置和在其单元格中的像素位置
	 */
	public static Point[] calculateLastColumnAndRowOfFloatElement(Report r,
			FloatElement floatElement) {
		int sCol = floatElement.getColumn();
		int sRow = floatElement.getRow();
		int lDis = floatElement.getLeftDistance();
		int tDis = floatElement.getTopDistance();
		Dimension size = floatElement.getSize();

		DynamicValueList cdvl = getColumnWidthList(r);
		DynamicValueList rdvl = getRowHeightList(r);

		// Starting at minus the left offset removes the part of the start column that lies before
		// the element, so the loop stops at the first column whose running sum reaches the element
		// width. Example: lDis 10, widths 72, width 100: the start column gives 62 and the next
		// gives 134, so i is sCol+1 and xInCell is 100 - (134 - 72) = 38.
		int widthSum = -lDis;
		for (int i = sCol; ; i++) {
			widthSum += cdvl.get(i);
			if (widthSum >= size.getWidth()) {
				int xInCell = size.width - (widthSum - cdvl.get(i));
				// Rows are scanned the same way, but only once the end column is known; both loops
				// exit only through this return.
				int heightSum = -tDis;
				for (int j = sRow; ; j++) {
					heightSum += rdvl.get(j);
					if (heightSum >= size.getHeight()) {
						return new Point[] {
								new Point(i, j),
								new Point(xInCell,
										size.height - (heightSum - rdvl.get(j))) };
					}
				}
			}
		}
	}

	/**
	 * 转换链接报表路径
	 * @param path 路径
	 * @return 可以设置到cell里面链接的路径
	 */
	public static String converNewReportletPath(String path) {
		if (path == null) {
			return null;
		}
		// A .cpt path gets forward slashes and a leading separator; any other value is taken as a
		// dotted class name, so "a.b.C" becomes File.separator + "a/b/C.class".
		if (path.toLowerCase().endsWith(".cpt")) {
			path = Utils.replaceAllString(path, "\\\\", "/");
			path = Utils.replaceAllString(path, "\\", "/");
			if (!path.startsWith("/")) {
				path = File.separator + path;
			}
		} else {
			path = File.separator
					+ Utils.replaceAllString(path, ".", "/") + ".class";
		}
		return path;

	}

	/**
	 * 获取指定报表的行高list
	 * 
	 * @param r
	 *            报表
	 * @return 指定报表的行高list
	 */
	public static DynamicValueList getRowHeightList(Report r) {
		// A null report gets a new list built with 19 rather than reading any report.
		if (r == null) {
			return new DynamicValueList(1 * 19);
		}
		// AbstractReport and ExcelReport hand back their stored list field itself, not a newly
		// built list.
		if (r instanceof AbstractReport) {
			return ((AbstractReport) r).rowHeightList_DEC;
		} else if (r instanceof PaginateReport) {
			// A PaginateReport with no worksheet falls through to building a list from its row
			// heights.
			if (((PaginateReport) r).toRWorkSheet() != null) {
				return ((PaginateReport) r).toRWorkSheet().rowHeightList_DEC;
			}
		} else if (r instanceof ExcelReport) {
			return ((ExcelReport) r).rowHeightList;
		}
		return createRowHeightList(r);
	}
	
  /**
   * 创建从指定指定报表行高的DynamicValueList
   * @param r 实现报表接口的类
   */	
	public static DynamicValueList createRowHeightList(ReportGetter r) {
		int rowCount = r.getRowCount();
		DynamicValueList rhl = new DynamicValueList(19, rowCount);
		for (int i = 0; i < rowCount; i++) {
			rhl.set(i, r.getRowHeight(i));
		}
		return rhl;
	}
	

	/**
	 * 获取指定报表的列宽list
	 * 
	 * @param r
	 *            报表
	 * @return 指定报表的列宽list
	 */
	public static DynamicValueList getColumnWidthList(Report r) {
		// Same dispatch as getRowHeightList, with 72 in place of 19.
		if (r == null) {
			return new DynamicValueList(72);
		}
		if (r instanceof AbstractReport) {
			return ((AbstractReport) r).columnWidthList_DEC;
		} else if (r instanceof PaginateReport) {
			if (((PaginateReport) r).toRWorkSheet() != null) {
				return ((PaginateReport) r).toRWorkSheet().columnWidthList_DEC;
			}
		} else if (r instanceof ExcelReport) {
			return ((ExcelReport) r).columnWidthList;
		}
		return createColumnWidthList(r);
	}
	
    /**
     * 创建从指定指定报表列宽的DynamicValueList
     * @param r 实现报表接口的类
     */	
	public static DynamicValueList createColumnWidthList(ReportGetter r) {
		int columnCount = r.getColumnCount();
		DynamicValueList dvl = new DynamicValueList(72, columnCount);
		for (int i = 0; i < columnCount; i++) {
			dvl.set(i, r.getColumnWidth(i));
		}
		return dvl;
	}
	

	/**
	 * 空值，或者是复线公式计算结果为空的值
	 */
	public static boolean isNull(Object obj) {
		// Recursive, so a Formula whose result is null, Primitive.NULL or another such Formula
		// also counts as null.
		return obj == null || obj == Primitive.NULL
				|| (obj instanceof Formula && isNull(((Formula) obj).getResult()));
	}

	/**
	 * 清空报表里所有公式的执行结果
	 * 
	 * @param book
	 *            Workbook
	 */
	public static void clearFormulaResult(FineBook book) {
		int reportCount = book.getReportCount();
		for (int i = 0; i < reportCount; i++) {
			clearFormulaResult(book.getReport(i));
		}
	}

	/**
	 * 清空报表里所有公式的执行结果
	 * 
	 * @param r
	 *            Report
	 */
	public static void clearFormulaResult(Report r) {
		// Setting results to null makes isNull report every formula cell as null until it is
		// evaluated again.
		Iterator ceIt = r.cellIterator();
		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			if (ce.getValue() instanceof Formula) {
				((Formula) ce.getValue()).setResult(null);
			}
		}
	}
	
	/**
	 * 按照EXCEL的规则处理General类型中的数字
	 * @param value 字符串
	 * @return 如果是数字，转换为数字，否则仍然返回字符串
	 */
	public static Object convertGeneralStringAccordingToExcel(Object value) {
		if (value == null || !(value instanceof String)) {
			return value;
		}
		String s = (String) value;
		// A leading "=" makes the whole string a Formula, for example "=A1+1".
		if (s.startsWith("=")) {
            return new Formula(s);
		} else if (s.length() > 0) {
			// Accounting notation: digits in parentheses such as "(12.5)" become "-12.5" before
			// parsing; an empty string skips this and is returned unchanged.
			if (s.matches("\\(\\d+(\\.\\d+)*\\)")) {
				s = "-" + s.substring(1, s.length() - 1);
			}
			Number number = Utils.string2Number(s);
			if (number != null) {
				return number;
			}
		}
		return value;
	}

}
