package com.fr.base;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encodings for the web: HTML text, JSON text, URI components and the CJK encoding, which
 * writes each non-ASCII character (and '[') as its hexadecimal code in brackets, e.g. "[4e2d]",
 * so that a text passes through any page encoding.
 */
public class CodeUtils {
	private static final Pattern CJK_CODE = Pattern.compile("\\[([0-9a-fA-F]{1,4})\\]");

	private CodeUtils() {
	}

	/**
	 * Escapes &amp;, &lt;, &gt;, the double and the single quote. Null gives "".
	 */
	public static String htmlEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length() + 16);
		for (int i = 0, len = text.length(); i < len; i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&#39;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The JSON text of the value (a String is quoted, null is "null"), with every non-ASCII
	 * character written as a \\uXXXX escape.
	 */
	public static String jsonEncode(Object value) {
		String text;
		if (value == null) {
			text = "null";
		} else if (value instanceof JSONObject || value instanceof JSONArray) {
			text = value.toString();
		} else if (value instanceof Number || value instanceof Boolean) {
			text = value.toString();
		} else {
			text = JSONObject.quote(value.toString());
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0, len = text.length(); i < len; i++) {
			char c = text.charAt(i);
			if (c > 0x7f) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Turns a value into one that JSONObject and JSONArray take: an FArray, array or Collection
	 * becomes a JSONArray of converted elements, a Map a JSONObject, a Date a JSONObject with its
	 * time in "date_milliseconds", Primitive.NULL "", another Primitive its text. Strings,
	 * numbers, booleans and JSON values stay as they are; anything else gives its text.
	 */
	public static Object object2JSONable(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof FArray) {
			FArray array = (FArray) value;
			JSONArray ja = new JSONArray();
			for (int i = 0, len = array.length(); i < len; i++) {
				ja.put(object2JSONable(array.elementAt(i)));
			}
			return ja;
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			JSONArray ja = new JSONArray();
			for (int i = 0; i < array.length; i++) {
				ja.put(object2JSONable(array[i]));
			}
			return ja;
		}
		if (value instanceof Collection) {
			JSONArray ja = new JSONArray();
			for (java.util.Iterator it = ((Collection) value).iterator(); it.hasNext();) {
				ja.put(object2JSONable(it.next()));
			}
			return ja;
		}
		if (value instanceof Map) {
			JSONObject jo = new JSONObject();
			for (java.util.Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				jo.put(String.valueOf(entry.getKey()), object2JSONable(entry.getValue()));
			}
			return jo;
		}
		if (value instanceof Date) {
			return new JSONObject().put("date_milliseconds", ((Date) value).getTime());
		}
		if (value == Primitive.NULL) {
			return "";
		}
		return value.toString();
	}

	/**
	 * Like JavaScript's encodeURIComponent: UTF-8 percent codes for all but letters, digits and
	 * - _ . ! ~ * ' ( ).
	 */
	public static String encodeURIComponent(String text) {
		if (text == null) {
			return null;
		}
		try {
			return URLEncoder.encode(text, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!")
					.replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")")
					.replaceAll("\\%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Writes each character above 127, and '[', as "[hex]": "中a" gives "[4e2d]a".
	 */
	public static String cjkEncode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = text.length(); i < len; i++) {
			char c = text.charAt(i);
			if (c > 127 || c == '[') {
				sb.append('[').append(Integer.toHexString(c)).append(']');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses cjkEncode.
	 */
	public static String cjkDecode(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = CJK_CODE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @return true when the text holds a "[hex]" code.
	 */
	public static boolean isCJKEncoded(String text) {
		return text != null && CJK_CODE.matcher(text).find();
	}
}
