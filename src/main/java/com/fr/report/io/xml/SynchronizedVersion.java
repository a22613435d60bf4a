package com.fr.report.io.xml;

import java.util.Hashtable;
import java.util.Map;

/**
 * The version of the file being read by one thread: the product version (the Version tag) and
 * the XML format version (the XMLVersion tag). Without those tags a file counts as current.
 */
public class SynchronizedVersion {

	/**
	 * The product version written in the Version tag; lower versions are read as legacy files.
	 */
	public static final double CURRENT_VERSION = 6.5;

	/**
	 * The XML format version written in the XMLVersion tag (a date, yyyyMMdd).
	 */
	public static final String CURRENT_XML_VERSION = "20091216";

	// Since this format version the web attributes are kept only in the book.
	private static final long REPORT_REFECT_FOR65_XML_VERSION = 20090610L;
	// Since this format version embedded table data rows are encoded as UTF-8.
	private static final long EM_CODE_XML_VERSION = 20090910L;

	private static final Map THREAD_MAP = new Hashtable();

	private double version = CURRENT_VERSION;
	private long xmlVersion = Long.parseLong(CURRENT_XML_VERSION);

	private SynchronizedVersion() {
	}

	public static SynchronizedVersion getSynchronizedVersion(Thread thread) {
		synchronized (THREAD_MAP) {
			SynchronizedVersion sv = (SynchronizedVersion) THREAD_MAP.get(thread);
			if (sv == null) {
				sv = new SynchronizedVersion();
				THREAD_MAP.put(thread, sv);
			}
			return sv;
		}
	}

	public static void removeSynchronizedVersion(Thread thread) {
		THREAD_MAP.remove(thread);
	}

	public double getVersion() {
		return version;
	}

	public void setVersion(double version) {
		this.version = version;
	}

	/**
	 * Takes the digits of the text as the XML format version ("2009-09-10" and "20090910" are
	 * the same); text without digits leaves the version unchanged.
	 */
	public void setXmlVersionByString(String text) {
		if (text == null) {
			return;
		}
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				digits.append(c);
			}
		}
		if (digits.length() > 0 && digits.length() < 19) {
			this.xmlVersion = Long.parseLong(digits.toString());
		}
	}

	public static boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
		return getSynchronizedVersion(Thread.currentThread()).xmlVersion >= REPORT_REFECT_FOR65_XML_VERSION;
	}

	public static boolean isAfterEM_CODE_XML_VERSION() {
		return getSynchronizedVersion(Thread.currentThread()).xmlVersion >= EM_CODE_XML_VERSION;
	}
}
