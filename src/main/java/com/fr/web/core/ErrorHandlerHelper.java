package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.CodeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理请求时出错的回复.
 */
public class ErrorHandlerHelper {
	private static ErrorHandler errorHandler = new DefaultErrorHandler();

	private ErrorHandlerHelper() {
	}

	public static ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public static void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler == null ? new DefaultErrorHandler() : handler;
	}

	/**
	 * 出错时给浏览器的回复.
	 */
	public interface ErrorHandler {
		public void error(HttpServletRequest req, HttpServletResponse res, String message) throws IOException;

		public void error(HttpServletRequest req, HttpServletResponse res, Throwable e) throws IOException;
	}

	/**
	 * 回复一个写着错误信息的网页(状态500).
	 */
	public static class DefaultErrorHandler implements ErrorHandler {
		public void error(HttpServletRequest req, HttpServletResponse res, String message) throws IOException {
			FRContext.getLogger().log(Level.WARNING, message);
			writeErrorPage(res, message, null);
		}

		public void error(HttpServletRequest req, HttpServletResponse res, Throwable e) throws IOException {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			writeErrorPage(res, e.getMessage() == null ? e.toString() : e.getMessage(), trace.toString());
		}

		private void writeErrorPage(HttpServletResponse res, String message, String detail) throws IOException {
			if (res.isCommitted()) {
				return;
			}
			res.reset();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.setContentType("text/html;charset=" + FRContext.getConfigManager().getServerCharset());
			PrintWriter writer = res.getWriter();
			writer.print("<html><head><title>Error</title></head><body><h3>");
			writer.print(CodeUtils.htmlEncode(message == null ? "" : message));
			writer.print("</h3>");
			if (detail != null) {
				writer.print("<pre style=\"color:#999999\">");
				writer.print(CodeUtils.htmlEncode(detail));
				writer.print("</pre>");
			}
			writer.print("</body></html>");
			writer.flush();
		}
	}
}
