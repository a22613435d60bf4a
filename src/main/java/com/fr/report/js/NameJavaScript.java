package com.fr.report.js;

import com.fr.base.Nameable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * 有名字的JavaScript, 超链组中的一项.
 */
public class NameJavaScript implements Nameable, XMLReadable, Serializable, Cloneable {
	public static final String XML_TAG = "NameJavaScript";
	private String name;
	private JavaScript javaScript;

	public NameJavaScript() {
	}

	public NameJavaScript(String name, JavaScript javaScript) {
		this.name = name;
		this.javaScript = javaScript;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JavaScript getJavaScript() {
		return this.javaScript;
	}

	public void setJavaScript(JavaScript javaScript) {
		this.javaScript = javaScript;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.name = reader.getAttr("name");
		} else if (reader.isChildNode() && "JavaScript".equals(reader.getTagName())) {
			this.javaScript = ReportXMLUtils.readJavaScript(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (this.name != null) {
			writer.attr("name", this.name);
		}
		if (this.javaScript != null) {
			ReportXMLUtils.writeXMLable(writer, this.javaScript, "JavaScript");
		}
		writer.end();
	}

	public boolean equals(Object o) {
		return o instanceof NameJavaScript
				&& ComparatorUtils.equals(this.name, ((NameJavaScript) o).name)
				&& ComparatorUtils.equals(this.javaScript, ((NameJavaScript) o).javaScript);
	}

	public Object clone() throws CloneNotSupportedException {
		NameJavaScript cloned = (NameJavaScript) super.clone();
		if (this.javaScript != null) {
			cloned.javaScript = (JavaScript) this.javaScript.clone();
		}
		return cloned;
	}
}
