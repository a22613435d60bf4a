/*
 * Exports reports as plain text, one line per row with tabs for column steps, each value formatted
 * by its cell style. Packed reports are first unwrapped to their innermost report. Layered reports
 * are paged, and each page's cells are written followed by blank lines; other reports are written
 * straight from their cell iterator. Output goes through default-charset writers that are flushed
 * but never closed, so os stays open.
 */
package com.fr.report.io;

import com.fr.report.CellElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Text导出器.
 */
public class TextExporter extends AbstractAppExporter {

	public TextExporter() {		
	}

	/**
	 * 导出报表为Text.
	 * @param os 流
	 * @param wb 结果工作薄
	 * @throws Exception 写流时抛出
	 */
	public void export(OutputStream os, ResultWorkBook wb) throws Exception{
		if(wb == null)
            throw new Exception("Report can not be null!");

		// Paper settings are matched to reports by position.
		List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(wb);
        for(int i = 0; i < wb.getReportCount(); i++) {
            Report report = wb.getReport(i);
            // Unwrapping loops, since a packee can itself be a PackedReport.
            while (report instanceof PackedReport) {
                report = ((PackedReport)report).getPackee();
            }
            export(os, report, (PaperSetting)paperSettingList.get(i));
        }
	}
	
	/**
	 * 导出报表为Text.
	 * @param os 流
	 * @param report 需要导出的报表
	 * @param paperSetting 纸张设置
	 * @throws Exception 写流时抛出
	 */
    private void export(OutputStream os, Report report, PaperSetting paperSetting) throws Exception {

        if (report == null) {
            throw new Exception("Report can not be null!");
        }
        if ((report instanceof LayerReport) || (report instanceof LayerPageReport)) {
            PageSet pages = report.generateReportPageSet(paperSetting).getTraversingCase();
            export(os, pages);
            pages.release();
            return;
        }

		// Without a charset argument, OutputStreamWriter uses the platform default encoding.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(os));
        writeCells(pw, report.cellIterator());
		pw.flush();
	}


	/**
	 * 按行写出单元格文本, 同行单元格之间以制表符分隔.
	 * @param pw 打印输出
	 * @param ite 迭代器
	 */
	private void writeCells(PrintWriter pw, Iterator ite) {
        StringBuffer buffer = new StringBuffer();
        Object value = null;
        int rowNumber = 0;
        int columnNumber = 0;

        // Cells are expected in row order, then column order. A cell with a lower row than the
        // current one is appended to the current line, and one in an earlier column of the same
        // row gets no tabs.
        while (ite.hasNext()) {
            CellElement cell = (CellElement) (ite.next());
            value = cell.getValue();

            // A null value becomes an empty string, so the cell still takes its tab position.
            if (value == null) {
                value = "";
            }

            String str = PaintUtils.valueToText(value, cell.getStyle().getFormat());
            int c = cell.getColumn();
            int r = cell.getRow();

            // A new row prints the buffered line. Empty rows in between produce no blank lines.
            if (r > rowNumber) {
                if (buffer != null)
                    pw.println(buffer.toString());

                rowNumber = r;
                columnNumber = 0;
                buffer = new StringBuffer();
            }
            // One tab per column step, from column A for a row's first cell; e.g. a cell in column 1
            // followed by one in column 4 gives three tabs.
            for (int i = columnNumber; i < c; i++) {
                buffer.append("\t");
            }
            buffer.append(str);
            columnNumber = c;
        }

        // The last line is printed without a line terminator.
        if (buffer != null)
			pw.print(buffer.toString());
		
	}
	

    /**
     * 将pages输出为TXT格式的doc
     */
    public void export(OutputStream os, PageSet pages) throws Exception {
        // A null page set throws; a null page inside it ends the loop early.
        if (pages == null) {
            throw new Exception("Error! pages is null");
        }

        for (int i = 0; i < pages.size(); i++) {
            ReportPage rp = pages.getPage(i);
            if (rp == null) {
                break;
            }
            // A new writer wraps os for each page and is flushed when that page is done.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(os));
            if (rp != null) {
                writeCells(pw, rp.cellIterator());
                // The first println ends the page's last line, which writeCells leaves open; the
                // other three leave blank lines between pages.
                pw.println();
                pw.println();
                pw.println();
                pw.println();
            }
            pw.flush();
        }
    }
}
