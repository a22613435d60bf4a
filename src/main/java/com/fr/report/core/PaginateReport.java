package com.fr.report.core;

import com.fr.report.ArrayPageSet;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.RWorkSheet;

/**
 * A result sheet shown for page-break preview: it knows, for each of its columns and rows, the
 * template column and row it comes from, which the repeated columns and rows are given in.
 */
public class PaginateReport extends PackedReport {
	private int[] columnOriginalIndexes;
	private int[] rowOriginalIndexes;

	/**
	 * @param sheet the result sheet
	 * @param columnOriginalIndexes per column the template column, null when they are the same
	 * @param rowOriginalIndexes per row the template row, null when they are the same
	 */
	public PaginateReport(RWorkSheet sheet, int[] columnOriginalIndexes, int[] rowOriginalIndexes) {
		super(sheet);
		this.columnOriginalIndexes = columnOriginalIndexes;
		this.rowOriginalIndexes = rowOriginalIndexes;
	}

	public RWorkSheet toRWorkSheet() {
		return (RWorkSheet) packee;
	}

	public int[] get_col_oi_int_list() {
		return originalIndexes(columnOriginalIndexes, packee.getColumnCount());
	}

	public int[] get_row_oi_int_list() {
		return originalIndexes(rowOriginalIndexes, packee.getRowCount());
	}

	private static int[] originalIndexes(int[] indexes, int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = indexes != null && i < indexes.length ? indexes[i] : i;
		}
		return result;
	}

	public PageSet generateReportPageSet(PaperSetting paperSetting) {
		return new ArrayPageSet(new PaginateReportPageGenerator(this, paperSetting).getReportPages(), false);
	}
}
