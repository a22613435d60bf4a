/*
 * Exports large result workbooks as a zip of many small .xls files. exportReal creates a uniquely
 * named temporary folder under the cache directory and forces page order on every report. It then
 * has export2temp write each report as a run of numbered files, zips the folder into the output
 * stream, and deletes the folder whether or not the export succeeded. export2temp slices one page
 * set with a shared FT bound, and each file gets its own LargeDataExcelExporterReport and its own
 * inherited ExcelExporter pass. isPage selects the layer traversal and is passed on to each slice.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.io.core.LargeDataExcelExporterReport;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipOutputStream;

/**
 * 分页导出Excel用于大数据
 *
 */
public class LargeDataPageExcelExporter extends ExcelExporter {
	
	/**
	 * 是否根据Page导出
	 */
	private boolean isPage = false;

	public LargeDataPageExcelExporter(List paperSettingList, boolean isPage) {
		super(paperSettingList);
		this.isPage = isPage;
	}

    /**
     * Exports without keeping cached pages.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        export(out, book, false);
    }
    
    /**
     * @param out
     * @param book
     * @param cachePages 为true且页面已缓存时，导出后不释放页面
     * @throws Exception
     */
    public void export(OutputStream out, ResultWorkBook book, boolean cachePages) throws Exception {
    	exportReal(out, book, cachePages);
    }
    
    /**
     * 真实导出文件：每个报表拆分成多个xls写入临时文件夹，再整体压缩到输出流。
     */
	private void exportReal(OutputStream out, ResultWorkBook book, boolean cachePages) throws Exception {	
		File tmpDirFile = null;
		//在缓存目录下创建一个不重名的临时文件夹
		File dRoot = new File(FRContext.getCacheManager().getCacheDirectory(), "excel-temp");
        // The folder name is TEMP_ plus the current time and a random number from 0 to 999. While
        // that folder exists, a new name with the loop counter appended is tried.
        tmpDirFile = new File(dRoot, "TEMP_" + System.currentTimeMillis() + "_" + ((int)(Math.random() * 1000)));
        for (int i = 0; tmpDirFile.exists(); i++) {
            tmpDirFile = new File(dRoot, "TEMP_" + System.currentTimeMillis() + "_" + ((int)(Math.random() * 1000)) + i);
        }
        Utils.mkdirs(tmpDirFile);
        tmpDirFile.deleteOnExit();
        
        ZipOutputStream zos = new ZipOutputStream(out);
		try {
			for (int i = 0; i < book.getReportCount(); i++) {
				Report report = book.getReport(i);
				if (report == null) {
					continue;
				}
				
				//设置按页排序
				if (report.getReportSettings() == null) {
					report.setReportSettings(new ReportSettings());
				}
				
				// Every report is switched to page order 1 before slicing, and default settings
				// are created for a report that has none.
				report.getReportSettings().setPageOrder(1);
				
				// A paper setting list, when one is given, is read by report index, so it needs an
				// entry at every report index.
				export2temp(tmpDirFile, book.getReportName(i), report, paperSettingList == null ? null : (PaperSetting)paperSettingList.get(i), cachePages);
			}
			FRContext.getLogger().log(Level.INFO, "start compress files");
			
			Utils.zip(zos, tmpDirFile, ""); //采用相对路径进行压缩,故第三个参数为""
			zos.closeEntry();
			zos.close();
			FRContext.getLogger().log(Level.INFO, "complete compress files");
		} finally {
			// This runs whether writing and zipping succeeded or not, and it removes the temporary
			// folder together with the files written into it.
			Utils.deleteFile(tmpDirFile);
		}
	}
	
    /**
     * Writes one report as files named reportName_1.xls, reportName_2.xls and so on inside the
     * temporary folder. A null name or report writes nothing.
     */
    private void export2temp(File tmpDirFile, String reportName, Report report, PaperSetting setting, boolean cachePages) throws Exception {
        if (reportName == null || report == null) {
            return;
        }
        PageSet ps = report.generateReportPageSet(setting);
        // Layer page sets receive isPage when their traversal is built. Other page sets use the
        // default traversal.
        if (ps instanceof LayerPageReport.LayerPageSet) {
            ps = ((LayerPageReport.LayerPageSet)ps).getTraversingCase(isPage);
        } else {
        	ps = ps.getTraversingCase();
        }
        try {
        	int sheetNum = 1;
        	FRContext.getLogger().log(Level.INFO, 
        			new StringBuffer().append("\"").append(reportName).append("\"").append(Inter.getLocText("Prepare_Export")).toString());
        	FT bound = new FT(0, 0);
        	// Each pass starts where the last one ended by copying to into from. The loop stops
        	// only when bound.to becomes -1, so the export of each file has to move bound.to and
        	// finally set it to -1.
        	while (bound.to != -1) {
        		bound.from = bound.to;
        		// sheetNum is incremented after it is used in the name, so the log line below uses
        		// sheetNum - 1 to refer to the same file.
        		FileOutputStream fos = new FileOutputStream(new StringBuffer().append(tmpDirFile.getAbsolutePath()).append(File.separator).append(reportName).append("_").append(sheetNum++).append(".xls").toString());
                ResultWorkBook resultBook = new RWorkBook();
                try {
                	resultBook.addReport(reportName, new LargeDataExcelExporterReport(report, ps, bound, isPage));
                    // The inherited export writes the one-sheet book to this file without keeping
                    // pages. The stream is closed even if the export fails.
                    super.export(fos, resultBook, false);
                    FRContext.getLogger().log(Level.INFO, 
                    		new StringBuffer().append("\"").append(reportName).append("_").append(sheetNum - 1).append(".xls\"").append(Inter.getLocText("Finish_Export")).toString());  
                } finally {
                    fos.close();
                }
			}			
		} finally {
			// Pages are kept only when the caller asked for caching and the page set reports them
			// as cached. Otherwise they are released, even after a failed file.
			if (!(cachePages && ps.pageCached())) {
				ps.release();
			}
		}
        FRContext.getLogger().log(Level.INFO, new StringBuffer().append("\"").append(reportName).append(Inter.getLocText("Finish_Export")).toString());
    }
    
    /**
     * Fills reportList with every report first. It then exports each report with its index, name
     * and the book's export attributes into the shared POI workbook.
     */
    protected void exportBook(ResultWorkBook book, HSSFWorkbook hssfbook, List sheetNameList, List sheetlist, List reportList, boolean cacheImageDatas) throws Exception {
        for (int i = 0; i < book.getReportCount(); i++) {
            // 是否缓存报表应该由LayerPageSet来管理，在exporter中不需要显示操作.
            reportList.add(book.getReport(i));
        }
        for (int i = 0; i < book.getReportCount(); i++) {
            innerExportReport((Report) reportList.get(i), book.getReportExportAttr(), book.getReportName(i), hssfbook, sheetNameList, sheetlist, i);
		}
    }
}
