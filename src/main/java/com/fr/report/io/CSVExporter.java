/*
 * Writes each report of a result workbook to a stream as comma-separated lines. The workbook
 * export pairs every report with its paper setting. Layered reports are split into pages first,
 * and each page is written as its own block; other reports are written in a single pass.
 * exportReport rebuilds the cells into a WorkSheet grid, writes one line per row and flushes
 * without closing, so all reports and pages follow one another in the same stream.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.CellElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportGetter;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 将<code>ResultWorkBook</code>导出到CSV格式的输出流。
 *
 * </p>
 * <b>使用范例</b>
 * </p>
 * <code>CSVExporter exporter = new CSVExporter()</code>
 * </br>
 * <code>exporter.export(outputStream, ResultWorkBook);</code>
 */
public class CSVExporter extends AbstractAppExporter {

    /**
     * 将一个报表的单元格按行写成逗号分隔的文本。
     *
     * @param oOut OutputStream
     * @param rw   ReportGetter
     */
    private void exportReport(OutputStream oOut, ReportGetter rw) throws Exception {
    	// Copying into a WorkSheet gives row and column counts and lookup by position over
    	// whatever cells the getter iterates.
    	WorkSheet ws = new WorkSheet();
    	Iterator iterator = rw.cellIterator();
    	while(iterator.hasNext()) {
    		ws.addCellElement((CellElement)iterator.next());
    	}
        StringBuffer sb = null;
        String value = null;

        PrintWriter pWriter = new PrintWriter(new OutputStreamWriter(oOut));
        CellElement cellElement = null;
        int rowCount = ws.getRowCount();
        int columnCount = ws.getColumnCount();
        for (int i = 0; i < rowCount; i++) {
            sb = new StringBuffer();
            for (int j = 0; j < columnCount; j++) {
                value = "";
                // The lookup takes the column first, then the row.
                cellElement = ws.getCellElement(j, i);
                // Only a cell anchored exactly at (j, i) gives text; a position that returns a
                // cell anchored elsewhere stays empty, so a cell spanning two columns prints once
                // and is followed by an empty field.
                if ((cellElement != null) && (cellElement.getColumn() == j) &&
                    (cellElement.getRow() == i)) {
                	Object cellValue = cellElement.getValue();
                	// A null value is formatted as an empty string.
                	if(cellValue==null) {
                		cellValue = "";
                	}
                    value = PaintUtils.valueToText(cellValue,
                        cellElement.getStyle().getFormat());
                }
                // A comma goes before every field except the first, so three columns with only the
                // middle one holding x give the line ",x,".
                if (j != 0) {
                    sb.append(",");
                }
                sb.append(value);

            }
            if (sb != null) {
                pWriter.println(sb.toString());
                sb = null;
            }
        }
        // Flushing without closing leaves the stream open for the next report or page.
        pWriter.flush();
    }

    /**
     * 将结果工作簿导出到输出流。
     *
     * @param out the output stream into which the result workbook will be
     *    exported.
     * @param rwh the result workbook to be exported.
     * @exception Exception the exception thrown if any.
     */
    public void export(OutputStream out, ResultWorkBook rwh) throws Exception {
        // The list is read by report index, one paper setting for each report.
        List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(rwh);
        for (int i = 0, count = rwh.getReportCount(); i < count; i++) {
        	export(out, rwh.getReport(i), (PaperSetting)paperSettingList.get(i));
        }
    }
    private void export(OutputStream oOut, Report rw, PaperSetting ps) throws Exception {
		if((rw instanceof LayerReport) || (rw instanceof LayerPageReport)) {
			FRContext.getLogger().log(Level.INFO, "LayerReport start export");
    		// The layered report is paginated with its paper setting, and the traversing page set
    		// is released once its pages are written.
    		PageSet ps0 = ((Report)rw).generateReportPageSet(ps);
    		PageSet tc = ps0.getTraversingCase();
    		export(oOut, tc);
    		tc.release();
    	} else if(rw!=null) {
    		FRContext.getLogger().log(Level.INFO, "UnLayerReport start export");   
            exportReport(oOut, rw);
    	}
    }

	/**
	 * Export the <code>PageSet</code> to a specific <code>OutputStream</code>
	 *
	 * @param out     the specific OutputStream
	 * @param pageSet the PageSet to be exported
	 * @exception Exception the exception thrown if any
	 */
	public void export(OutputStream out, PageSet pageSet) throws Exception {
		int pageTotal = pageSet.size();
        for (int i = 0; i < pageTotal; i++) {
            ReportPage report = pageSet.getPage(i);
            if(report == null) {
            	// Export stops at the first missing page, so no later page is written.
            	break;
            }
            exportReport(out, report);
        }
    }   
}
