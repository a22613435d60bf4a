package com.fr.web.core.service;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * PDF打印(format=pdfprint): 把报表导出为打开即打印的PDF, 在浏览器里直接打开(inline)而不是下载.
 */
public class PDFPrintService {
	private PDFPrintService() {
	}

	public static void dealWithPDFPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		ExportService.dealWithExport(new PDFPrintRequest(req), new InlineResponse(res), sessionID, false);
	}

	/**
	 * 导出格式为pdf并要求打印.
	 */
	private static class PDFPrintRequest extends HttpServletRequestWrapper {
		public PDFPrintRequest(HttpServletRequest request) {
			super(request);
		}

		public String getParameter(String name) {
			if ("format".equals(name)) {
				return "pdf";
			} else if ("isPDFPrint".equals(name)) {
				return "true";
			}
			return super.getParameter(name);
		}
	}

	/**
	 * 把下载(attachment)改成在浏览器里打开(inline).
	 */
	private static class InlineResponse extends HttpServletResponseWrapper {
		public InlineResponse(HttpServletResponse response) {
			super(response);
		}

		public void setHeader(String name, String value) {
			super.setHeader(name, inline(name, value));
		}

		public void addHeader(String name, String value) {
			super.addHeader(name, inline(name, value));
		}

		private static String inline(String name, String value) {
			if (value != null && "Content-disposition".equalsIgnoreCase(name) && value.startsWith("attachment")) {
				return "inline" + value.substring("attachment".length());
			}
			return value;
		}
	}
}
