package com.fr.report.web.ui;

import com.fr.base.XMLFileManager;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 服务器的控件设置(widget.xml): 图标和预定义控件.
 */
public class WidgetManager extends XMLFileManager {
	private IconManager iconManager = new IconManager();
	private ListMap widgetConfigMap = new ListMap();

	public WidgetManager() {
	}

	public String fileName() {
		return "widget.xml";
	}

	public IconManager getIconManager() {
		return this.iconManager;
	}

	public WidgetConfig getWidgetConfig(String name) {
		return (WidgetConfig) this.widgetConfigMap.get(name);
	}

	public void putWidgetConfig(String name, WidgetConfig config) {
		this.widgetConfigMap.put(name, config);
	}

	public Iterator getWidgetConfigNameIterator() {
		return this.widgetConfigMap.keySet().iterator();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (IconManager.XML_TAG.equals(tagName)) {
				reader.readXMLObject(this.iconManager);
			} else if ("WidgetConfig".equals(tagName)) {
				String name = reader.getAttr("name");
				Object config = ReportXMLUtils.readXMLable(reader);
				if (name != null && config instanceof WidgetConfig) {
					this.widgetConfigMap.put(name, config);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("WidgetManager");
		this.iconManager.writeXML(writer);
		for (Iterator it = this.widgetConfigMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			writer.startTAG("WidgetConfig").attr("name", (String) entry.getKey())
					.attr("class", entry.getValue().getClass().getName());
			((WidgetConfig) entry.getValue()).writeXML(writer);
			writer.end();
		}
		writer.end();
	}

	public Object clone() throws CloneNotSupportedException {
		WidgetManager cloned = (WidgetManager) super.clone();
		cloned.iconManager = (IconManager) this.iconManager.clone();
		cloned.widgetConfigMap = new ListMap();
		for (Iterator it = this.widgetConfigMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			cloned.widgetConfigMap.put(entry.getKey(), ((WidgetConfig) entry.getValue()).clone());
		}
		return cloned;
	}
}
