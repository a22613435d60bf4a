package com.fr.report.io;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * The export settings of a book: Excel export and HTML output.
 */
public class ReportExportAttr implements XMLable, Cloneable, Serializable {

	private ExcelExportAttr excelExportAttr = null;
	private HtmlExportAttr htmlExportAttr = null;

	public ExcelExportAttr getExcelExportAttr() {
		return excelExportAttr;
	}

	public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
		this.excelExportAttr = excelExportAttr;
	}

	public HtmlExportAttr getHtmlExportAttr() {
		return htmlExportAttr;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ExcelExportAttr".equals(tagName)) {
				ExcelExportAttr attr = new ExcelExportAttr();
				reader.readXMLObject(attr);
				this.excelExportAttr = attr;
			} else if (HtmlExportAttr.XML_TAG.equals(tagName)) {
				HtmlExportAttr attr = new HtmlExportAttr();
				reader.readXMLObject(attr);
				this.htmlExportAttr = attr;
			}
		}
	}

	/**
	 * Writes the settings inside the ReportExportAttr element the book opens.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (excelExportAttr != null) {
			excelExportAttr.writeXML(writer);
		}
		if (htmlExportAttr != null) {
			htmlExportAttr.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ReportExportAttr cloned = (ReportExportAttr) super.clone();
		if (excelExportAttr != null) {
			cloned.excelExportAttr = (ExcelExportAttr) excelExportAttr.clone();
		}
		if (htmlExportAttr != null) {
			cloned.htmlExportAttr = (HtmlExportAttr) htmlExportAttr.clone();
		}
		return cloned;
	}
}
