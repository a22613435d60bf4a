package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.WidgetConfig;

/**
 * 按名字引用服务器上预定义的控件(WidgetManager里的WidgetConfig)
 */
public class NameWidget extends Widget {
	private String name;

	public NameWidget() {
	}

	public NameWidget(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 名字对应的控件, 没有时返回null
	 */
	private Widget toWidget() {
		if (name == null || FRContext.getWidgetManager() == null) {
			return null;
		}
		WidgetConfig config = FRContext.getWidgetManager().getWidgetConfig(name);
		return config == null ? null : config.toWidget();
	}

	public String getXType() {
		Widget widget = toWidget();
		return widget == null ? "label" : widget.getXType();
	}

	public boolean isEditor() {
		Widget widget = toWidget();
		return widget != null && widget.isEditor();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && "NameWidgetAttr".equals(reader.getTagName())) {
			this.name = reader.getAttr("name");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("NameWidgetAttr").attr("name", name).end();
	}

	public boolean equals(Object obj) {
		return obj instanceof NameWidget && ComparatorUtils.equals(((NameWidget) obj).name, name);
	}
}
