package com.fr.base.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML element by element: startTAG opens an element, attr adds attributes to it until
 * content follows, textNode writes escaped text, end closes the last open element.
 * Each child element starts on a new line, indented by its depth; text is written as it is.
 */
public class XMLPrintWriter {

	private static final String INDENT = "\t";

	private Writer out;
	// names of the open elements
	private List tags = new ArrayList();
	// for each open element: whether a child element was written into it
	private List hasChildren = new ArrayList();
	// the start tag of the last element is not closed yet, so attributes may still follow
	private boolean startTagOpen = false;
	// the last thing written was text: no layout blanks may follow, they would join the text
	private boolean afterText = false;
	private boolean atStart = true;

	private XMLPrintWriter(Writer out, boolean header) {
		this.out = out;
		if (header) {
			write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			atStart = false;
		}
	}

	/**
	 * A writer that writes UTF-8 to os, starting with the XML declaration.
	 */
	public static XMLPrintWriter create(OutputStream os) {
		return new XMLPrintWriter(new OutputStreamWriter(os, Charset.forName("UTF-8")), true);
	}

	/**
	 * A writer over writer; header tells whether the XML declaration is written first.
	 */
	public static XMLPrintWriter create(Writer writer, boolean header) {
		return new XMLPrintWriter(writer, header);
	}

	public XMLPrintWriter startTAG(String tag) {
		closeStartTag();
		if (!hasChildren.isEmpty()) {
			hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
		}
		if (!afterText) {
			newLine(tags.size());
		}
		afterText = false;
		write("<");
		write(tag);
		tags.add(tag);
		hasChildren.add(Boolean.FALSE);
		startTagOpen = true;
		return this;
	}

	/**
	 * Adds an attribute to the element just started; a null value writes nothing.
	 */
	public XMLPrintWriter attr(String name, String value) {
		if (value == null) {
			return this;
		}
		if (!startTagOpen) {
			throw new IllegalStateException("Attribute " + name + " must follow a start tag.");
		}

		write(" ");
		write(name);
		write("=\"");
		write(escape(value, true));
		write("\"");
		return this;
	}

	public XMLPrintWriter attr(String name, int value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, long value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, double value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, float value) {
		return attr(name, String.valueOf(value));
	}

	public XMLPrintWriter attr(String name, boolean value) {
		return attr(name, String.valueOf(value));
	}

	/**
	 * Writes text into the element just started; null writes nothing.
	 */
	public XMLPrintWriter textNode(String text) {
		closeStartTag();
		if (text != null && text.length() > 0) {
			write(escape(text, false));
			afterText = true;
		}
		return this;
	}

	/**
	 * Closes the last open element.
	 */
	public XMLPrintWriter end() {
		if (tags.isEmpty()) {
			throw new IllegalStateException("No open tag to end.");
		}

		int last = tags.size() - 1;
		String tag = (String) tags.remove(last);
		boolean children = ((Boolean) hasChildren.remove(last)).booleanValue();
		if (startTagOpen) {
			write("/>");
			startTagOpen = false;
		} else {
			if (children && !afterText) {
				newLine(last);
			}
			write("</");
			write(tag);
			write(">");
		}
		afterText = false;
		return this;
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Flushes and closes the writer and the stream under it.
	 */
	public void close() {
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private void closeStartTag() {
		if (startTagOpen) {
			write(">");
			startTagOpen = false;
		}
	}

	private void newLine(int depth) {
		if (atStart) {
			atStart = false;
			return;
		}
		write("\n");
		for (int i = 0; i < depth; i++) {
			write(INDENT);
		}
	}

	private void write(String str) {
		try {
			out.write(str);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Escapes the XML reserved characters. Line breaks and tabs in attributes are kept as
	 * character references (a parser would turn them into spaces); characters XML cannot hold
	 * are left out.
	 */
	private static String escape(String str, boolean attribute) {
		StringBuffer sb = null;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			String rep = null;
			switch (c) {
				case '&':
					rep = "&amp;";
					break;
				case '<':
					rep = "&lt;";
					break;
				case '>':
					rep = "&gt;";
					break;
				case '"':
					rep = attribute ? "&quot;" : null;
					break;
				case '\r':
					rep = "&#13;";
					break;
				case '\n':
					rep = attribute ? "&#10;" : null;
					break;
				case '\t':
					rep = attribute ? "&#9;" : null;
					break;
				default:
					if (!isXMLChar(str, i, c)) {
						rep = "";
					}
			}
			if (rep != null) {
				if (sb == null) {
					sb = new StringBuffer(len + 16);
					sb.append(str, 0, i);
				}
				sb.append(rep);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb == null ? str : sb.toString();
	}

	private static boolean isXMLChar(String str, int i, char c) {
		if (c < 0x20) {
			return c == '\t' || c == '\n' || c == '\r';
		}
		if (c == 0xFFFE || c == 0xFFFF) {
			return false;
		}
		if (Character.isHighSurrogate(c)) {
			return i + 1 < str.length() && Character.isLowSurrogate(str.charAt(i + 1));
		}
		if (Character.isLowSurrogate(c)) {
			return i > 0 && Character.isHighSurrogate(str.charAt(i - 1));
		}
		return true;
	}
}
