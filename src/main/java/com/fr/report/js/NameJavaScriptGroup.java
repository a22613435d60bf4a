package com.fr.report.js;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格、悬浮元素和图表的超链组: 一组有名字的JavaScript.
 */
public class NameJavaScriptGroup implements XMLable {
	public static final String XML_TAG = "NameJavaScriptGroup";
	private List list = new ArrayList();

	public NameJavaScriptGroup() {
	}

	/**
	 * 只有一个超链的组(旧格式的单个超链).
	 */
	public NameJavaScriptGroup(JavaScript javaScript) {
		this.addNameHyperlink(new NameJavaScript(null, javaScript));
	}

	public int size() {
		return this.list.size();
	}

	public NameJavaScript getNameHyperlink(int index) {
		return (NameJavaScript) this.list.get(index);
	}

	public void addNameHyperlink(NameJavaScript nameJavaScript) {
		this.list.add(nameJavaScript);
	}

	public void removeNameHyperlink(int index) {
		this.list.remove(index);
	}

	public void clear() {
		this.list.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (NameJavaScript.XML_TAG.equals(tagName) || "NameHyperlink".equals(tagName)) {
				NameJavaScript njs = new NameJavaScript();
				reader.readXMLObject(njs);
				this.addNameHyperlink(njs);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		for (int i = 0; i < this.size(); i++) {
			this.getNameHyperlink(i).writeXML(writer);
		}
		writer.end();
	}

	public boolean equals(Object o) {
		return o instanceof NameJavaScriptGroup && this.list.equals(((NameJavaScriptGroup) o).list);
	}

	public Object clone() throws CloneNotSupportedException {
		NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
		cloned.list = new ArrayList();
		for (int i = 0; i < this.size(); i++) {
			cloned.list.add(this.getNameHyperlink(i).clone());
		}
		return cloned;
	}
}
