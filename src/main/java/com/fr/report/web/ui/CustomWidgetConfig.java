package com.fr.report.web.ui;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * 用户自定义的预定义控件: 一个设好属性的控件.
 */
public class CustomWidgetConfig extends WidgetConfig {
	private String widgetType;
	private Widget widget;

	public CustomWidgetConfig() {
	}

	public CustomWidgetConfig(Widget widget) {
		this.widget = widget;
	}

	public String getWidgetType() {
		return this.widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public Widget getWidget() {
		return this.widget;
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
	}

	public Widget toWidget() {
		try {
			return this.widget == null ? null : (Widget) this.widget.clone();
		} catch (CloneNotSupportedException e) {
			return this.widget;
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
			this.widget = (Widget) ReportXMLUtils.readXMLable(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (this.widget != null) {
			ReportXMLUtils.writeXMLable(writer, this.widget, "Widget");
		}
	}

	public boolean equals(Object o) {
		return o instanceof CustomWidgetConfig && ComparatorUtils.equals(this.widget, ((CustomWidgetConfig) o).widget);
	}

	public Object clone() throws CloneNotSupportedException {
		CustomWidgetConfig cloned = (CustomWidgetConfig) super.clone();
		if (this.widget != null) {
			cloned.widget = (Widget) this.widget.clone();
		}
		return cloned;
	}
}
