package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellCase;
import com.fr.report.PageSet;
import com.fr.report.RWorkSheet;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.core.cal.LayerPageReport;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * A result report that is still being worked out from its template while it is shown (the layer
 * reports). Its packee field is the template; getPackee gives the whole result as one sheet
 * (worked out to the end first), for the exporters that want the cells rather than the pages.
 */
public abstract class ActiveReport extends PackedReport {
	protected TemplateReport packee;

	private RWorkSheet wholeResult;

	protected ActiveReport(TemplateReport packee) {
		super(packee);
		this.packee = packee;
	}

	public Report getPackee() {
		if (wholeResult == null) {
			wholeResult = createWholeResult();
		}
		return wholeResult;
	}

	/**
	 * Walks the pages (without paper, without repeated rows) and puts the rows of their sheets one
	 * after the other.
	 */
	private RWorkSheet createWholeResult() {
		RWorkSheet rs = new RWorkSheet();
		try {
			if (packee instanceof WorkSheet) {
				((WorkSheet) packee).convertWithoutCellCaseToResultReport(rs);
			} else {
				rs.setReportSettings(packee.getReportSettings());
				rs.setReportPageAttr(packee.getReportPageAttr());
			}
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		rs.setCellCase(new DefaultCellCase());
		rs.rowHeightList_DEC.reset();
		rs.setResultWorkBook(getResultWorkBook());

		PageSet pageSet = generateReportPageSet(null);
		PageSet traversing = pageSet;
		if (pageSet instanceof LayerPageReport.LayerPageSet) {
			traversing = ((LayerPageReport.LayerPageSet) pageSet).getTraversingCase(false);
		}
		try {
			Report last = null;
			int rowOffset = 0;
			for (int i = 0; ; i++) {
				ReportPage page = traversing.getPage(i);
				if (page == null) {
					break;
				}
				Report source = page.getSourceReport();
				if (source == null || source == last) {
					continue;
				}
				if (last == null) {
					for (int c = 0, count = source.getColumnCount(); c < count; c++) {
						rs.setColumnWidth(c, source.getColumnWidth(c));
					}
				}
				append(rs, source, rowOffset);
				rowOffset += source.getRowCount();
				last = source;
			}
		} finally {
			if (traversing != pageSet) {
				traversing.release();
				pageSet.release();
			}
		}
		return rs;
	}

	private static void append(RWorkSheet rs, Report source, int rowOffset) {
		for (int r = 0, count = source.getRowCount(); r < count; r++) {
			rs.setRowHeight(rowOffset + r, source.getRowHeight(r));
		}
		for (Iterator it = source.cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			try {
				rs.addCellElement(ce.clone(ce.getColumn(), ce.getRow() + rowOffset, ce.getColumnSpan(), ce.getRowSpan()));
			} catch (CloneNotSupportedException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
