/*
 * Exports a result workbook to Excel with each report page as its own unit, named "Page" plus its
 * page number across the whole workbook. Page sets are built first for every non-layered report,
 * so that each page can be given the workbook's total page count and a number shifted by the pages
 * of earlier exported reports. Page sets are released after writing unless keepPageSets is set.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.io.core.PageToSheetExcelExporterReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 所有报表块按页导出，每个页面定成一个sheet，sheet名称叫做页面号码.
 * 注意，带有层次模板的报表除外，按可伸缩报表定义的MatrixCellElement往往占据一个页面，
 * 那么一页一个sheet的规则，有可能导致所有的内容只出现在一个sheet
 * 
 */
public class PageToSheetExcelExporter extends ExcelExporter {

	public PageToSheetExcelExporter(List paperSettingList) {
		super(paperSettingList);
	}

	public void export(OutputStream os, ResultWorkBook wb) throws Exception {
		export(os, wb, false);
	}

	protected void exportBook(ResultWorkBook wb, HSSFWorkbook wwb, List insertedPic, List blobs, List reports, boolean keepPageSets) throws Exception {

		for (int i = 0; i < wb.getReportCount(); i++) {
			reports.add(wb.getReport(i));
		}

		List ps = new ArrayList(wb.getReportCount());
		// Holds the count of pages from earlier exported reports. E.g. reports of 2 and 4 pages
		// with a layered report between them give bases 0 and 2 and a total of 6.
		IntList baseArray = new IntList(wb.getReportCount()); //根据pages得到的每格的base,利用此KJ数组
		IntList reportIndexArray = new IntList(wb.getReportCount());
		int totalPages = 0;

		for (int i = 0; i < wb.getReportCount(); i++) {
			// Layered reports get no entry in ps or baseArray, so the later loop index follows ps;
			// reportIndexArray keeps the report index of each entry.
			if (wb.getReport(i) instanceof LayerPageReport || wb.getReport(i) instanceof LayerReport) {
				FRContext.getLogger().log(Level.WARNING, "Report index :" + (i + 1) + ", Layer Report can not export by this way");
				continue;
			}

			Report report = wb.getReport(i);
			if (report != null) {
				ps.add(((Report)reports.get(i)).generateReportPageSet(paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i)).getTraversingCase());
				baseArray.add(totalPages); //当前base
				reportIndexArray.add(i);
				totalPages += ((PageSet)ps.get(ps.size() - 1)).size(); //当前总page数
			}
		}

		for (int i = 0; i < ps.size(); i++) {
			PageSet pages = (PageSet) ps.get(i);

			for (int j = 0; j < pages.size(); j++) {
				ReportPage rp = pages.getPage(j);
				rp.getPageInfo().setTotalPages(totalPages);
				// Shifts the report-local number to the workbook-wide one; e.g. page 1 of the
				// second report above becomes 3 and is named "Page3".
				rp.setCurrentPageNumber(rp.getCurrentPageNumber() + baseArray.get(i));
				PageToSheetExcelExporterReport reportUnit = new PageToSheetExcelExporterReport(rp);
				// reportIndexArray restores the report's original position, which differs from i
				// once any layered report has been skipped.
				innerExportReport(reportUnit, wb.getReportExportAttr(), "Page" + (rp.getCurrentPageNumber()), wwb, insertedPic, blobs, reportIndexArray.get(i));
			}

			if (!keepPageSets) {
				pages.release();
			}
		}
	}
}
