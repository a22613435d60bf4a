/*
 * Exports a result workbook to Excel laid out by pages. Each report's page set is walked to find
 * its grid of pages, and that grid is cut into blocks that fit within EXCELROWS and EXCELCOLS,
 * each block exported under its own name. If any report is a LayerReport or LayerPageReport, the
 * whole export goes to LargeDataPageExcelExporter instead. Page sets for all reports are built
 * before any block is written, so each report's starting page and the workbook's total page count
 * are known.
 */
package com.fr.report.io;

import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.io.core.PageExcelExporterReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 导出报表的页面格式.
 * 导出的页面要按乘积规律,能做出长方形,否则就不要导出,因为那样做的页面是不能看的
 * 用内在的规则来决定单元格于页面的对应,既导出页面时要先遍历出整体的页面集合
 * 
 */
public class PageExcelExporter extends ExcelExporter {

	public PageExcelExporter(List paperSettingList) {
		super(paperSettingList);
	}

	public void export(OutputStream os, ResultWorkBook wb) throws Exception {
		export(os, wb, false);
	}

	public void export(OutputStream os, ResultWorkBook wb, boolean keepPageSets) throws Exception {
		if (wb == null) {
			throw new Exception("Report can not be null!");
		}

		// All reports are checked before anything is written. A single layered report anywhere
		// sends the entire workbook to the large-data exporter, and the method returns without
		// calling the superclass export.
		for (int i = 0; i < wb.getReportCount(); i++) {
			if (wb.getReport(i) instanceof LayerReport || wb.getReport(i) instanceof LayerPageReport) {
				//报表块中有层次报表,就用另一套新的导出
				new LargeDataPageExcelExporter(paperSettingList, true).export(os, wb, keepPageSets);
				return;
			}
		}

		super.export(os, wb, keepPageSets);
	}

	/**
	 * 分析页面，保存结果到各页面边界的集合中，导出。
	 */
	protected void exportBook(ResultWorkBook wb, HSSFWorkbook wwb, List insertedPic, List blobs, List reports, boolean keepPageSets) throws Exception {
		for (int i = 0; i < wb.getReportCount(); i++) {
			reports.add(wb.getReport(i));
		}

		PageSet[] ps = new PageSet[wb.getReportCount()];
		// Each entry is the number of pages in all earlier reports; e.g. reports of 3 and 5 pages
		// give bases 0 and 3 and a totalPages of 8.
		int[] baseArray = new int[wb.getReportCount()]; //根据pages得到的每格的base,利用此KJ数组
		int totalPages = 0;

		for (int i = 0; i < wb.getReportCount(); i++) {
			Report report = wb.getReport(i);
			if (report != null) {
				// When paperSettingList is given, it is indexed by report position, so it needs an
				// entry for every report.
				ps[i] = ((Report)reports.get(i)).generateReportPageSet(paperSettingList == null ? null : (PaperSetting) paperSettingList.get(i)).getTraversingCase();

				baseArray[i] = totalPages; //当前base

				totalPages += ps[i].size(); //当前总page数
			}
		}

		for (int i = 0; i < wb.getReportCount(); i++) {
			Report report = (Report)reports.get(i);
			PageSet pages = ps[i];

			PaperSetting tmpPs = null;

			// i = 0 同 1
			int columnBreaks = 0, rowBreaks = 0;
			int sumColumns = 0, sumRows = 0;
			IntList colSplits = new IntList();
			colSplits.add(1);
			IntList rowSplits = new IntList();
			rowSplits.add(1);
			
			int pageOrder = ReportUtils.getReportSettings(report).getPageOrder();
			
			// With page order 0, pages run down the first page column before moving across. The
			// first loop stops once the page y coordinate no longer grows, which leaves rowBreaks
			// equal to the number of page rows.
			if(pageOrder == 0){

				// column:行数
				for (int j = 0; j < pages.size(); j++) {
					ReportPage rp = pages.getPage(j);
					if (rowBreaks >= rp.getXY()[1]) {
						break;
					}
					rowBreaks = rp.getXY()[1];
	
					sumRows = sumRows + rp.getRowCount();
					
					// When a page pushes the row total past EXCELROWS, a new block starts at that
					// page's row and the count restarts with that page's rows. E.g. if page 3
					// overflows, page rows 1–2 and 3 onward go to separate blocks.
					if(sumRows > EXCELROWS){
						rowSplits.add(rowBreaks);
						sumRows = rp.getRowCount();
					}
				}
	
				// row:列数
				columnBreaks = pages.size() / rowBreaks;
				for (int j = 0; j < pages.size(); j += rowBreaks) {
					
					ReportPage rp = pages.getPage(j);
					
					sumColumns = sumColumns + rp.getColumnCount();
					if (sumColumns > EXCELCOLS) {
						colSplits.add(rp.getXY()[0]);
						sumColumns = rp.getColumnCount();
					}
				}
				
			}else {
				// For the other page order, pages run across first, so the same scan is mirrored:
				// count page columns, then step by columnBreaks down the first column.
				for (int j = 0; j < pages.size(); j++) {
					ReportPage rp = pages.getPage(j);
					if (columnBreaks >= rp.getXY()[0]) {
						break;
					}
					columnBreaks = rp.getXY()[0];
					
					sumColumns = sumColumns + rp.getColumnCount();
					if (sumColumns > EXCELCOLS) {
						colSplits.add(columnBreaks);
						sumColumns = rp.getColumnCount();
					}
				}
	
				// row:行数
				rowBreaks = pages.size() / columnBreaks;
				

				for (int j = 0; j < pages.size(); j += columnBreaks) {
					
					ReportPage rp = pages.getPage(j);
					
					sumRows = sumRows + rp.getRowCount();
					if(sumRows > EXCELROWS){
						rowSplits.add(rp.getXY()[1]);
						sumRows = rp.getRowCount();
					}
				}

			}

			// Carries this report's first-page offset and the workbook total to every block, so
			// page numbers stay continuous across reports.
			FT ft = new FT(baseArray[i], totalPages);

			int[] colRow = {columnBreaks, rowBreaks};

			for(int m = 0; m < colSplits.size(); m++){
				// Each split starts a range that ends where the next split begins. The last range
				// ends at columnBreaks+1 so it still includes the final page column; e.g. splits
				// {1,4} with 6 page columns give columns 1–3 and 4–6.
				FT col = new FT(colSplits.get(m), m != colSplits.size() - 1 ? colSplits.get(m + 1) : columnBreaks+1);
				for(int n = 0; n < rowSplits.size(); n++){
					FT row = new FT(rowSplits.get(n), n != rowSplits.size() - 1 ? rowSplits.get(n + 1) : rowBreaks+1);
					PageExcelExporterReport per = new PageExcelExporterReport(
							report, pages, col, row, ft, colRow, pageOrder);
					// Blocks after the first in either direction get a numeric suffix; e.g. the
					// second column block in the first row block is named with "_2".
					innerExportReport(per, wb.getReportExportAttr(), wb.getReportName(i) + (m == 0 ? "" : ("_" + (m+1))) + (n == 0 ? "" : ("_" + (n+1))),
							wwb, insertedPic, blobs, i);
				}
			}
			
			// Pages are released only after every block of this report has been exported from
			// them.
			if (!keepPageSets) {
				pages.release();
			}
		}
	}
}
