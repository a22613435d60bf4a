package com.fr.web.core.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取multipart/form-data的上传: 文件(有filename的部分)和普通表单域.
 */
public class SmartUpload {
	private HttpServletRequest request;
	private SmartFiles files = new SmartFiles();
	private Map fieldMap = new HashMap();

	public SmartUpload() {
	}

	public void initialize(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
	}

	/**
	 * 读入并分解请求体.
	 */
	public void upload() throws IOException {
		if (this.request == null) {
			throw new IllegalStateException("SmartUpload is not initialized.");
		}
		String contentType = this.request.getContentType();
		String boundary = boundary(contentType);
		if (boundary == null) {
			throw new IOException("The request is not multipart/form-data.");
		}
		byte[] body = readAll(this.request.getInputStream());
		String charset = this.request.getCharacterEncoding() == null ? "UTF-8" : this.request.getCharacterEncoding();
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");

		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// 结束标记"--"
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			// 部分的内容到下一个分隔符前的换行为止
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end, charset);
			pos = next;
		}
	}

	public SmartFiles getFiles() {
		return this.files;
	}

	/**
	 * @return 普通表单域的值, 没有时为null
	 */
	public String getParameter(String name) {
		List values = (List) this.fieldMap.get(name);
		return values == null || values.isEmpty() ? null : (String) values.get(0);
	}

	private void readPart(byte[] body, int start, int end, String charset) throws UnsupportedEncodingException {
		byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		int split = indexOf(body, headerEnd, start);
		int dataStart;
		if (split < 0 || split > end) {
			headerEnd = "\n\n".getBytes("ISO-8859-1");
			split = indexOf(body, headerEnd, start);
			if (split < 0 || split > end) {
				return;
			}
		}
		dataStart = split + headerEnd.length;
		String headers = new String(body, start, split - start, charset);
		String disposition = null;
		String partType = null;
		String[] lines = headers.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim();
			String value = lines[i].substring(colon + 1).trim();
			if ("Content-Disposition".equalsIgnoreCase(name)) {
				disposition = value;
			} else if ("Content-Type".equalsIgnoreCase(name)) {
				partType = value;
			}
		}
		if (disposition == null) {
			return;
		}
		String fieldName = headerParameter(disposition, "name");
		String fileName = headerParameter(disposition, "filename");
		int length = Math.max(end - dataStart, 0);
		byte[] data = new byte[length];
		System.arraycopy(body, dataStart, data, 0, length);
		if (fileName != null) {
			// 有的浏览器给出完整路径
			int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			fileName = fileName.substring(slash + 1);
			if (fileName.length() > 0) {
				this.files.addFile(new SmartFile(fieldName, fileName, partType, data));
			}
		} else if (fieldName != null) {
			List values = (List) this.fieldMap.get(fieldName);
			if (values == null) {
				values = new ArrayList();
				this.fieldMap.put(fieldName, values);
			}
			values.add(new String(data, charset));
		}
	}

	private static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		String boundary = headerParameter(contentType, "boundary");
		return boundary == null || boundary.length() == 0 ? null : boundary;
	}

	/**
	 * 取头里name=value或name="value"的值.
	 */
	private static String headerParameter(String header, String name) {
		String[] parts = header.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
				String value = part.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
