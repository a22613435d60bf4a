package com.fr.report.js;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 超链的基类: 目标窗口和新窗口的属性.
 */
public abstract class AbstractHyperlink extends AbstractJavaScript implements Hyperlink {
	private String targetFrame = "_blank";
	private String features = "";

	public String getTargetFrame() {
		return this.targetFrame;
	}

	public void setTargetFrame(String targetFrame) {
		this.targetFrame = targetFrame;
	}

	public String features4NewWindow() {
		return this.features;
	}

	public void setFeatures4NewWindow(String features) {
		this.features = features == null ? "" : features;
	}

	/**
	 * 超链的脚本就是它的跳转.
	 */
	public String createJS(Repository repository) {
		return this.createURL(repository);
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("JavaScript".equals(tagName)) {
				// 超链自己写出JavaScript标签, 外面再包一层时, 读入里层
				reader.readXMLObject(this);
			} else if ("TargetFrame".equals(tagName)) {
				String value = reader.getElementValue();
				this.setTargetFrame(value == null ? "" : value);
			} else if ("Features".equals(tagName)) {
				this.setFeatures4NewWindow(reader.getElementValue());
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("TargetFrame").textNode(this.targetFrame == null ? "" : this.targetFrame).end();
		if (this.features.length() > 0) {
			writer.startTAG("Features").textNode(this.features).end();
		}
	}

	public boolean equals(Object o) {
		return o instanceof AbstractHyperlink && super.equals(o)
				&& ComparatorUtils.equals(this.targetFrame, ((AbstractHyperlink) o).targetFrame)
				&& ComparatorUtils.equals(this.features, ((AbstractHyperlink) o).features);
	}
}
