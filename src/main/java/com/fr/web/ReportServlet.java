package com.fr.web;

import com.fr.base.FRContext;
import com.fr.schedule.ScheduleContext;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ServerEnv;
import com.fr.web.platform.exception.RedirectException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 报表服务器的入口(映射在/ReportServer): 启动时把当前Env设为web应用WEB-INF上的ServerEnv,
 * 每个请求交给ReportDispatcher.
 */
public class ReportServlet extends HttpServlet {

	public void init() throws ServletException {
		super.init();
		FRContext.setCurrentEnv(new ServerEnv(getServletContext()));
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		GZipResponse gzipRes = null;
		if (FRContext.getConfigManager().isSupportGzip() && Browser.resolve(req).supportGzip()
				&& acceptsGzip(req) && !"false".equals(req.getParameter("gzip"))) {
			gzipRes = new GZipResponse(res);
			res = gzipRes;
		}
		try {
			ReportDispatcher.dealWithRequest(req, res);
		} catch (RedirectException e) {
			// 已经重定向了
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			if (!res.isCommitted()) {
				try {
					ErrorHandlerHelper.getErrorHandler().error(req, res, e);
				} catch (Exception ex) {
					throw new ServletException(e);
				}
			}
		} finally {
			if (gzipRes != null) {
				gzipRes.finish();
			}
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doGet(req, res);
	}

	public void destroy() {
		String shutdown = getServletContext().getInitParameter("shutdown-on-unload");
		if (ScheduleContext.getScheduler() != null && (shutdown == null || Boolean.valueOf(shutdown).booleanValue())) {
			try {
				ScheduleContext.getScheduler().shutdown();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		super.destroy();
	}

	private static boolean acceptsGzip(HttpServletRequest req) {
		String accept = req.getHeader("Accept-Encoding");
		return accept != null && accept.toLowerCase().indexOf("gzip") != -1;
	}

	/**
	 * 把输出压缩成gzip的响应.
	 */
	private static class GZipResponse extends HttpServletResponseWrapper {
		private GZIPOutputStream gzip;
		private ServletOutputStream out;
		private PrintWriter writer;

		GZipResponse(HttpServletResponse res) {
			super(res);
		}

		public ServletOutputStream getOutputStream() throws IOException {
			if (out == null) {
				((HttpServletResponse) getResponse()).setHeader("Content-Encoding", "gzip");
				gzip = new GZIPOutputStream(getResponse().getOutputStream());
				final OutputStream target = gzip;
				out = new ServletOutputStream() {
					public void write(int b) throws IOException {
						target.write(b);
					}

					public void write(byte[] b, int off, int len) throws IOException {
						target.write(b, off, len);
					}

					public void flush() throws IOException {
						target.flush();
					}

					public void close() throws IOException {
						finish();
					}

					public boolean isReady() {
						return true;
					}

					public void setWriteListener(WriteListener listener) {
					}
				};
			}
			return out;
		}

		public PrintWriter getWriter() throws IOException {
			if (writer == null) {
				writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
			}
			return writer;
		}

		public void setContentLength(int len) {
			// 压缩后的长度不同
		}

		public void setContentLengthLong(long len) {
		}

		public void setHeader(String name, String value) {
			if (!"Content-Length".equalsIgnoreCase(name)) {
				super.setHeader(name, value);
			}
		}

		public void flushBuffer() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			if (gzip != null) {
				gzip.flush();
			}
			super.flushBuffer();
		}

		void finish() throws IOException {
			if (writer != null) {
				writer.flush();
			}
			if (gzip != null) {
				gzip.finish();
				gzip = null;
			}
		}
	}
}
