package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.report.ArrayPageSet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.io.SWFExporter;
import com.fr.util.Consts;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 此Service专门处理Flash打印
 */

public class FlashPrintService extends NoSessionIDService {

	/**
	 * This defaults to true and is overwritten once, at class load, only if the license data
	 * parses.
	 */
	private static boolean flashPrintable = true;

	private static FlashPrintService FLASHPRINT_SERVICE;
	
	static {
		byte[] bytes = FRCoreContext.getBytes();
		ByteArrayOutputStream baous = new ByteArrayOutputStream();
		try {
			RSADecode.decode(bytes, baous);
		} catch (Exception e) {
			
		}
		try {
			JSONObject data = new JSONObject(new String(baous.toByteArray(), "UTF-8"));
			// Printing is allowed only when the deadline is still ahead, the version equals
			// Consts.VERSION, and VT4FR.FLASH_PRINT is supported. A deadline further ahead than
			// the fixed span also needs a matching MAC address.
			flashPrintable = data.getLong("deadline") > Calendar.getInstance().getTimeInMillis()
				&& data.has("version") && ComparatorUtils.equals(Consts.VERSION, data.getString("version"))
				&& (
					(data.getLong("deadline") - Calendar.getInstance().getTimeInMillis() < 3153600000L) ? true :
						data.has("macaddress") && BaseCoreUtils.getMacAddresses().contains(data.getString("macaddress"))
					)
				&& VT4FR.FLASH_PRINT.support();
		} catch (Exception e) {
			
		}
		
		FLASHPRINT_SERVICE = new FlashPrintService();
		
	}
	
	private FlashPrintService() {
	}

	public static FlashPrintService getInstance() {
		return FLASHPRINT_SERVICE;
	}

	public boolean accept(String op) {
		// Any op starting with "flash_" is accepted. Unlisted flash_ ops return an empty response.
		return op.startsWith("flash_") || op.equals("png_print");
	}

	public void process(HttpServletRequest req,
			HttpServletResponse res, String op) throws Exception {

		if (op.equals("flash_getflashprintsetting")) {
			dealWithGetFlashPrintSetting(res);
		} else if (op.equals("flash_getflashinstallpath")) {
			dealWithGetFlashInstallPath(req, res);
		} else if (op.equals("flash_getpageinfo")) {
			dealWithGetPageInfo(req, res);
		} else if (op.equals("flash_print")) {
			dealWithPaintReportPage(req, res, true);
		} else if (op.equals("png_print")) {
			dealWithPaintReportPage(req, res, false);
		}
	}

	
	/**
	 * @param req WEB请求服务获取打印参数
	 * @param res HTTP回应打印对象
	 * @throws Exception 打印异常
	 */
	public static void dealWithPaintReportPage(HttpServletRequest req, HttpServletResponse res, boolean flash)
			throws Exception {
		// When printing is disabled, nothing is written. dealWithGetPageInfo answers "failpass"
		// instead.
		if(!flashPrintable){
			return;
		}
		
        res.setHeader("Cache-Control", "private");
        res.setHeader("Cache-Control", "max-age=1"); 
        
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        int pageIndex = 1;// 没有pn时给第一页(页号从1起)
        
        String pageIndexString = WebUtils.getHTTPRequestParameter(req, "pn");
        
        if (pageIndexString != null) {
        	// The pn parameter defaults to page 1. A non-numeric value throws
        	// NumberFormatException.
        	pageIndex = Integer.parseInt(pageIndexString);
        }
        
		SessionIDInfor sIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

		if (sIDInfor == null) {
			// session 已经过期
			resFlashDone(res);
			return;
		}

		//生成ReportPage
		
		ReportPage printpage = sIDInfor.getPrintPreviewReportPage(pageIndex);
		
		OutputStream os = res.getOutputStream();
		
		if(flash) {
			res.setContentType("application/x-shockwave-flash");
			
			SWFExporter se = new SWFExporter();
			
			// The single page is wrapped in a one-element page set for the SWF exporter.
			se.export(os, new ArrayPageSet(new ReportPage[]{printpage}, false));
		} else {
			res.setContentType("image/png");
			
			BaseUtils.writeImage(printpage.toImage(), "png", os);
		}
		
		os.flush();

		try {
			os.close();
		} catch (IOException ioe) {

		}
	}

	
	/**
	 * @param req WEB请求服务获取SessionID
	 * @param res HTTP回应页数及纸张尺寸信息
	 * @throws Exception 打印异常
	 */
	public static void dealWithGetPageInfo(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		
		if(!flashPrintable){
			pw.write("failpass");
			pw.flush();
			pw.close();
			return;
		}

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		SessionIDInfor sIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		
		StringBuffer infoBuf = new StringBuffer();
		// The reply is "count;n0:w,h&n1:w,h…". Sizes are multiplied by 72, so a width of 8.5 gives
		// 612.
		infoBuf.append(sIDInfor.getPrintPageCount());
		
		IntList printPageSetChainPageInfo = sIDInfor.getPrintPageSetChainPageInfo();
		// Per-report sizes are sent only when the chain info has one entry per report. Otherwise
		// only the count goes out.
		if(printPageSetChainPageInfo != null && printPageSetChainPageInfo.size() == sIDInfor.getWorkBook2Show().getReportCount()){
			for(int i =0; i< printPageSetChainPageInfo.size();i++){
				PaperSetting pagerSetting = sIDInfor.getPagerSetting(i);
				if(pagerSetting == null) {
					// A report with no paper setting uses a default PaperSetting.
					pagerSetting = new PaperSetting();
				}
				PaperSize paperSize = pagerSetting.getPaperSize();
				
				int width, height;
				
				// 横向时宽高互换
				if(pagerSetting.getOrientation() == 1){
					width = (int)(paperSize.getHeight()*72);
					height = (int)(paperSize.getWidth()*72);
				}else{
					width = (int)(paperSize.getWidth()*72);
					height = (int)(paperSize.getHeight()*72);
				}
				if(i == 0) {
					infoBuf.append(";");
				} else {
					infoBuf.append("&");
				}
				
				infoBuf.append(printPageSetChainPageInfo.get(i)).append(":").append(width).append(",").append(height);
			}
		}
		
		pw.write(infoBuf.toString());
		
		pw.flush();
		pw.close();
	}
	
	/**
	 * 回应flash打印，告诉Flash打印完成
	 * @param res HTTP回应对象
	 * @throws Exception 报错
	 */
	private static void resFlashDone(HttpServletResponse res) throws Exception {
        res.setContentType("text/plain");
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("done");
		writer.flush();
		writer.close();
	}

	/**
	 * @param res HTTP回应打印
	 * @throws Exception 报错
	 */
	public static void dealWithGetFlashPrintSetting(HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);

		boolean reprint = FRContext.getConfigManager()
				.isPopupFlashPrintSetting();

		pw.write(reprint + "");
		pw.flush();
		pw.close();

	}

	public static void dealWithGetFlashInstallPath(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);

		// The install path is always an empty string.
		String installpath = "";

		pw.write(installpath);
		pw.flush();
		pw.close();
	}
}
