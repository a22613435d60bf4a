package com.fr.report.js;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 一段写好的脚本.
 */
public class JavaScriptImpl extends AbstractJavaScript {
	private String content;

	public JavaScriptImpl() {
		this("");
	}

	public JavaScriptImpl(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String createJS(Repository repository) {
		return this.content == null ? "" : this.content;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
			String value = reader.getElementValue();
			this.content = value == null ? "" : value;
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("Content").textNode(this.content == null ? "" : this.content).end();
	}

	public boolean equals(Object o) {
		return o instanceof JavaScriptImpl && super.equals(o)
				&& ComparatorUtils.equals(this.content, ((JavaScriptImpl) o).content);
	}

	public String toString() {
		return this.content;
	}
}
