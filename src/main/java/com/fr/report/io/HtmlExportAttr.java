package com.fr.report.io;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * Settings of HTML output: whether cells are written as heavy table cells (for browsers that
 * need them).
 */
public class HtmlExportAttr implements XMLable, Serializable {

	public static final String XML_TAG = "HtmlExportAttr";

	private boolean isTDHeavy = false;

	public boolean isTDHeavy() {
		return isTDHeavy;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String value;
			if ((value = reader.getAttr("tdHeavy")) != null) {
				this.isTDHeavy = Boolean.valueOf(value).booleanValue();
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (isTDHeavy) {
			writer.attr("tdHeavy", isTDHeavy);
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
