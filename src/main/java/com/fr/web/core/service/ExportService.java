package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.io.AppExporter;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.LargeDataPageExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.PDFExporter2;
import com.fr.report.io.PageExcelExporter;
import com.fr.report.io.PageToSheetExcelExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.util.Utils;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 名称：ExportService.java 完成的任务：处理Export请求
 * 
 */

public class ExportService extends NoOPService {

	private static ExportService EXPORT_SERVICE;

	static{
		EXPORT_SERVICE = new ExportService();
	}
	
	private ExportService() {

	}

	public static ExportService getInstance() {
		return EXPORT_SERVICE;
	}


	public boolean accept(String op) {
		return op.equals("export");
	}


	public void process(HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {

		dealWithExport(req, res, sessionID, false);
	}

	/**
	 * 定时器导出
	 *
	 * @param req
	 * @param res
	 * @throws Exception
	 */
	public static void dealScheduleExport(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String format = WebUtils.getHTTPRequestParameter(req, "format");
		// A blank format ends the request with nothing written.
		if(StringUtils.isBlank(format)){
			return;
		}
		Map parameterMap = WebUtils.createSessionIDParameterMap(req);
		File file = ScheduleUtils.getScheduleSavaPathFile(parameterMap);
		Map paraMap = ScheduleUtils.getParaMap(parameterMap);
		// The schedule folder must hold info.xml. The exported files sit beside it and are picked
		// by name.
		if(file.exists() && file.isDirectory()){
			File file2 = new File(file, "info.xml");
			if(!file2.exists()){
				return;
			}
			ViewScheduleSavedInfo savedInfo = new ViewScheduleSavedInfo();
			// If parsing fails, savedInfo stays a fresh empty object, and the default file names
			// come from that.
			try {
				InputStream inputStream = new FileInputStream(file2);
				savedInfo = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(inputStream, savedInfo);
			}catch (Exception e){
				e.printStackTrace();
			}
			String name = null;
			if(StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "fileName"))){
				name = WebUtils.getHTTPRequestParameter(req, "fileName");
			}
			// reset clears headers and any buffered output before the download headers are set.
			res.reset();
			res.setHeader("Cache-Control", "public");//设置cc下载缓存
        	// setHeader replaces the previous value, so only max-age=3 is sent. The same applies
        	// further down.
        	res.setHeader("Cache-Control", "max-age=3");
			String fileName = "";
			if(format.equalsIgnoreCase("excel")) {
				fileName = StringUtils.isEmpty(name)? savedInfo.getExcelName(paraMap) : name;
				res.setContentType("application/x-excel");
				res.setHeader("extension", "xls");
				// The client always sees download.xls. fileName only selects the file on disk.
				res.setHeader("Content-disposition","attachment; filename=download.xls");			
			}else if(format.equalsIgnoreCase("word")) {
				fileName = StringUtils.isEmpty(name)?savedInfo.getWordName(paraMap) : name;
				res.setContentType("application/msword");
				res.setHeader("extension", "doc");
				res.setHeader("Content-disposition","attachment; filename=download.doc");
			}else if(format.equalsIgnoreCase("pdf")) {

				fileName = StringUtils.isEmpty(name)?savedInfo.getPDFName(paraMap) : name;
				res.setContentType("application/pdf");
				res.setHeader("extension", "pdf");
				res.setHeader("Content-disposition","attachment; filename=download.pdf");
			}else
				return;
			File file3 = new File(file, fileName);
			// A name such as "../x" or an absolute path resolves outside the schedule folder and
			// is not served.
			if(file3.exists() && isInsideDirectory(file, file3)){
				OutputStream op = res.getOutputStream();
				op.write(Utils.inputStream2Bytes(new FileInputStream(file3)));
				op.flush();
				op.close();
			}
		}

	}

      public static void dealWithExport(HttpServletRequest req, HttpServletResponse res,String sessionID, boolean isJAnyWhere) throws Exception {
		// A null sessionID falls back to the request parameter. An unknown session returns with an
		// empty response.
		if(sessionID == null){
			sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		}

		SessionIDInfor sIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

		if (sIDInfor == null) {
			return;
		}

		// 导出格式：PDF, Excel, Word, SVG, CSV, Text
		String format = WebUtils.getHTTPRequestParameter(req, "format");

		res.reset();

        // An explicit __filename__ wins. Otherwise whitespace in the title becomes "_", so "Sales
        // Q1" becomes "Sales_Q1".
        String fileName  = WebUtils.getHTTPRequestParameter(req, "__filename__");

        if (fileName == null) {
            fileName = sIDInfor.getReportletTitle().replaceAll("\\s", "_");
        }

        Browser browser = Browser.resolve(req);

        String encodedFileName = browser.getEncodedFileName4Download(fileName);

        res.setHeader("Cache-Control", "public");//设置cc下载缓存
        res.setHeader("Cache-Control", "max-age=3");

		AppExporter exporter;
        // The format parameter must be present, because equalsIgnoreCase is called on it.
        if (format.equalsIgnoreCase("PDF")) {
            res.setContentType("application/pdf");

            res.setHeader("extension", "pdf");

            if (isJAnyWhere) {
                // For JAnyWhere the disposition type is "anyword" instead of "attachment".
                res.setHeader("Content-disposition","anyword; filename=" + encodedFileName + ".pdf");
            } else {
                res.setHeader("Content-disposition","attachment; filename=" + encodedFileName + ".pdf");
            }

			
			String extype = WebUtils.getHTTPRequestParameter(req, "extype");
			
			boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");

			// genpdfprint stays true while the PDF is produced and is set back to false after the
			// export at the end of this method.
			sIDInfor.setAttribute("genpdfprint",new Boolean(isPDFPrint));
			
			if ("rs".equals(extype)) {
				exporter = new PDFExporter2(isPDFPrint);
			} else {
				exporter = new PDFExporter(isPDFPrint);
			}
		}else if (format.equalsIgnoreCase("Excel")) {
			String extype = WebUtils.getHTTPRequestParameter(req, "extype");
			//含层式报表时，除按sheet导出外都改为大数据分页导出
    		
			ResultWorkBook resultWorkBook = sIDInfor.getWorkBook2Show();
    		
    		boolean isNormal = true;
    		// The first layer report decides: any extype except "sheet" becomes "ldpage", and
    		// "simple" also clears isNormal. The loop stops there.
    		for(int i = 0; i < resultWorkBook.getReportCount(); i++){
    			if(resultWorkBook.getReport(i) instanceof LayerReport
    					|| resultWorkBook.getReport(i) instanceof LayerPageReport){
    				if("simple".equals(extype)) {
    					isNormal = false;
    				}
        			
        			if(!"sheet".equals(extype)){
        				extype = "ldpage";
        			}
        			
        			break;
    			}
    		}	
			
			// The large-data paged export is a zip archive, and some browsers reject a changed
			// content type for it.
			if("ldpage".equals(extype)){//大数据分页导出为zip
				//部分浏览器不支持修改content-type
				if(browser.shouldSetContentTypeOnZipDownload()){
					res.setContentType("application/zip");
				}
				res.setHeader("extension", "zip");
				res.setHeader("Content-disposition",
						"attachment; filename=" + encodedFileName + ".zip");
				
				exporter = new LargeDataPageExcelExporter(sIDInfor.getPaperSettingList(), isNormal);
			}else{
				res.setContentType("application/x-excel");
				res.setHeader("extension", "xls");
				
				 res.setHeader("Content-disposition",
                         "attachment; filename=" + encodedFileName + ".xls");

				if("simple".equals(extype)){
					exporter = new ExcelExporter(sIDInfor.getPaperSettingList());
                }else if("sheet".equals(extype)){
                    exporter = new PageToSheetExcelExporter(sIDInfor.getPaperSettingList());
				}else{
					exporter = new PageExcelExporter(sIDInfor.getPaperSettingList());
				}
			}
		}else if (format.equalsIgnoreCase("Word")) {
			res.setContentType("application/msword");

			res.setHeader("extension", "doc");
			//用于显示弹出下载提示的，客户端的文件名称。
			res.setHeader("Content-disposition",
					"attachment; filename=" + encodedFileName + ".doc");

			exporter = new WordExporter();
		}else if (format.equalsIgnoreCase("SVG")){
			res.setContentType("image/svg+xml");
			res.setHeader("extension","svg");
			res.setHeader("Content-disposition","attachment; filename=" + encodedFileName + ".svg");
			exporter = new SVGExporter();
		}else if (format.equalsIgnoreCase("CSV")) {
			res.setContentType("application/octet-stream");
			res.setHeader("extension", "csv");
			// 用于显示弹出下载提示的，客户端的文件名称。
			res.setHeader("Content-disposition", "attachment; filename="
						+ encodedFileName + ".csv");
			exporter = new CSVExporter();
      	}else if (format.equalsIgnoreCase("Text")) {
			res.setContentType("application/octet-stream");

			res.setHeader("extension", "txt");
			// 用于显示弹出下载提示的，客户端的文件名称。
			res.setHeader("Content-disposition", "attachment; filename="
						+ encodedFileName + ".txt");

			exporter = new TextExporter();
      	} else {
			ErrorHandlerHelper
					.getErrorHandler()
					.error(
							req,
							res,
							"Cannot recognize the specifed export format:"
									+ format);

			return;
		}

		OutputStream sos = res.getOutputStream();

		try{

			// ExcelExporter and its subclasses export the whole result workbook. The other
			// exporters take the print-preview page set.
			if(exporter instanceof ExcelExporter){
				ExcelExporter excelExporter = (ExcelExporter)exporter;
				excelExporter.export(sos, sIDInfor.getWorkBook2Show(), true);
			}else{
				exporter.export(sos, sIDInfor.getPrintPreviewPageSet4Traversing());
			}

		}catch(Exception exp){
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);

			// Part of the file may already be written when this runs. The error output goes into
			// the same response.
			ErrorHandlerHelper.getErrorHandler().error(req, res, exp);
		}


		// A failure while closing is ignored, because the client may already have disconnected.
		try{
			sos.flush();
			sos.close();
		} catch (IOException ioe) {
		}
		
		sIDInfor.setAttribute("genpdfprint",new Boolean(false));
	}

	private static boolean isInsideDirectory(File dir, File child) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps "/a/b" from matching a child under "/a/bc".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return child.getCanonicalPath().startsWith(base);
	}
}
