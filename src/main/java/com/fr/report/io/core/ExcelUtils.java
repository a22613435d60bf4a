package com.fr.report.io.core;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDateUtil;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString;

/**
 * Helpers for reading Excel files.
 */
public class ExcelUtils {

	private ExcelUtils() {
	}

	/**
	 * The value of a cell: a Date for a number in a date format, else a Double; the text of a
	 * text cell; a Boolean; the value last calculated for a formula; "" for a blank cell and null
	 * for an error or no cell.
	 */
	public static Object getHSSFCellValue(HSSFCell cell) {
		if (cell == null) {
			return null;
		}

		switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				return numericValue(cell);
			case HSSFCell.CELL_TYPE_STRING:
				HSSFRichTextString text = cell.getRichStringCellValue();
				return text == null ? "" : text.getString();
			case HSSFCell.CELL_TYPE_BOOLEAN:
				return Boolean.valueOf(cell.getBooleanCellValue());
			case HSSFCell.CELL_TYPE_FORMULA:
				// The file keeps the last result of the formula: text when it was text, else a number.
				HSSFRichTextString result = cell.getRichStringCellValue();
				if (result != null && result.getString() != null && result.getString().length() > 0) {
					return result.getString();
				}
				return numericValue(cell);
			case HSSFCell.CELL_TYPE_BLANK:
				return "";
			default:
				return null;
		}
	}

	private static Object numericValue(HSSFCell cell) {
		if (HSSFDateUtil.isCellDateFormatted(cell)) {
			return cell.getDateCellValue();
		}
		return Double.valueOf(cell.getNumericCellValue());
	}
}
