package com.fr.base.core.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element built in code: attributes, CSS properties, classes and sub elements, written
 * out as HTML. Attribute values are written as given, with only the double quote escaped (texts
 * the page shows must come html-encoded).
 */
public class Tag {

	// elements that have no end tag in HTML
	private static final String[] VOID_TAGS = new String[]{"area", "base", "br", "col", "hr", "img", "input", "link", "meta", "param"};

	private String tagName;
	private Map attributes;
	private Map css;
	private List classes;
	private List subs;

	/**
	 * An element without a tag of its own: only its sub elements are written.
	 */
	public Tag() {
		this(null);
	}

	public Tag(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Adds a sub element (or a TextHtml) at the end; null is ignored.
	 */
	public Tag sub(Tag tag) {
		if (tag != null) {
			if (subs == null) {
				subs = new ArrayList();
			}
			subs.add(tag);
		}
		return this;
	}

	/**
	 * Sets an attribute; a null value removes it.
	 */
	public Tag attr(String name, String value) {
		if (attributes == null) {
			attributes = new LinkedHashMap();
		}
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
		return this;
	}

	/**
	 * Sets a CSS property of the style attribute; a null value removes it.
	 */
	public Tag css(String name, String value) {
		if (css == null) {
			css = new LinkedHashMap();
		}
		if (value == null) {
			css.remove(name);
		} else {
			css.put(name, value);
		}
		return this;
	}

	/**
	 * Sets each CSS property of the map (name to value).
	 */
	public Tag css(Map map) {
		if (map != null) {
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				css(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
		}
		return this;
	}

	/**
	 * Adds a class name (once).
	 */
	public Tag cls(String className) {
		if (className == null || className.length() == 0) {
			return this;
		}
		if (classes == null) {
			classes = new ArrayList();
		}
		if (!classes.contains(className)) {
			classes.add(className);
		}
		return this;
	}

	public void writeHtml(PrintWriter writer) {
		if (tagName == null) {
			writeSubs(writer);
			return;
		}

		writer.write('<');
		writer.write(tagName);
		if (classes != null && !classes.isEmpty()) {
			writer.write(" class=\"");
			for (int i = 0; i < classes.size(); i++) {
				if (i > 0) {
					writer.write(' ');
				}
				writer.write(escape((String) classes.get(i)));
			}
			writer.write('"');
		}
		if (attributes != null) {
			Iterator it = attributes.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				writer.write(' ');
				writer.write((String) entry.getKey());
				writer.write("=\"");
				writer.write(escape((String) entry.getValue()));
				writer.write('"');
			}
		}
		if (css != null && !css.isEmpty()) {
			writer.write(" style=\"");
			Iterator it = css.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				writer.write((String) entry.getKey());
				writer.write(':');
				writer.write(escape((String) entry.getValue()));
				writer.write(';');
			}
			writer.write('"');
		}

		if (isVoidTag() && (subs == null || subs.isEmpty())) {
			writer.write("/>");
			return;
		}
		writer.write('>');
		writeSubs(writer);
		writer.write("</");
		writer.write(tagName);
		writer.write('>');
	}

	private void writeSubs(PrintWriter writer) {
		if (subs != null) {
			for (int i = 0; i < subs.size(); i++) {
				((Tag) subs.get(i)).writeHtml(writer);
			}
		}
	}

	/**
	 * The element written as HTML text.
	 */
	public String toHtml() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		writeHtml(pw);
		pw.flush();
		return sw.toString();
	}

	public String toString() {
		return toHtml();
	}

	private boolean isVoidTag() {
		for (int i = 0; i < VOID_TAGS.length; i++) {
			if (VOID_TAGS[i].equalsIgnoreCase(tagName)) {
				return true;
			}
		}
		return false;
	}

	private static String escape(String value) {
		if (value == null || value.indexOf('"') < 0) {
			return value == null ? "" : value;
		}
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				sb.append("&quot;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
