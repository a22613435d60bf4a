package com.fr.base.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.fr.base.BaseUtils;
import com.fr.util.Utils;

/**
 * Fills "${name}" placeholders of a text (or a template resource) from a map.
 * A name with no value in the map gives an empty text.
 */
public class TemplateUtils {

	private TemplateUtils() {
	}

	/**
	 * The text with each ${name} replaced by the text of map.get(name).
	 */
	public static String render(String text, Map map) {
		if (text == null) {
			return null;
		}
		int start = text.indexOf("${");
		if (start < 0) {
			return text;
		}

		StringBuffer sb = new StringBuffer(text.length() + 64);
		int from = 0;
		while (start >= 0) {
			int end = text.indexOf('}', start + 2);
			if (end < 0) {
				break;
			}
			sb.append(text, from, start);
			String name = text.substring(start + 2, end).trim();
			Object value = map == null ? null : map.get(name);
			sb.append(Utils.objectToString(value));
			from = end + 1;
			start = text.indexOf("${", from);
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	/**
	 * The text with each ${key} replaced by the text of value.
	 */
	public static String render(String text, String key, Object value) {
		Map map = new HashMap();
		map.put(key, value);
		return render(text, map);
	}

	/**
	 * The template resource at path (UTF-8), rendered with map.
	 */
	public static String renderTemplate(String path, Map map) throws IOException {
		return render(readTemplate(path, "UTF-8"), map);
	}

	/**
	 * The text of the template resource at path in the given charset; "" when there is none.
	 */
	public static String readTemplate2String(String path, String charset) {
		try {
			return readTemplate(path, charset);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Renders the template resource at path (UTF-8) into the response (as UTF-8 HTML, unless the
	 * response has a content type already).
	 */
	public static void dealWithTemplate(String path, HttpServletResponse response, Map map) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("text/html;charset=UTF-8");
		}
		Writer writer;
		try {
			writer = response.getWriter();
		} catch (IllegalStateException e) {
			// the caller has opened the output stream already (WebUtils.createPrintWriter does)
			writer = new OutputStreamWriter(response.getOutputStream(), response.getCharacterEncoding());
		}
		dealWithTemplate(path, writer, map);
		writer.flush();
	}

	/**
	 * Renders the template resource at path (UTF-8) into writer.
	 */
	public static void dealWithTemplate(String path, Writer writer, Map map) throws IOException {
		writer.write(render(readTemplate(path, "UTF-8"), map));
	}

	/**
	 * Renders the template read from reader into writer.
	 */
	public static void dealWithTemplate(Reader reader, Writer writer, Map map) throws IOException {
		writer.write(render(read(reader), map));
	}

	private static String readTemplate(String path, String charset) throws IOException {
		InputStream in = BaseUtils.readResource(path);
		if (in == null) {
			throw new IOException("No template " + path);
		}
		return read(new InputStreamReader(in, charset == null ? "UTF-8" : charset));
	}

	private static String read(Reader reader) throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buffer = new char[4096];
		try {
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
