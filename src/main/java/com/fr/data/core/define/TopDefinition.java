package com.fr.data.core.define;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * 只取前几个分类和前几个系列的数据定义, -1表示不限制(其余的合并为"其它")
 */
public abstract class TopDefinition implements FilterDefinition, Serializable {
	private int topCate = -1;
	private int topValue = -1;

	public int getTopCate() {
		return topCate;
	}

	public void setTopCate(int topCate) {
		this.topCate = topCate;
	}

	public int getTopValue() {
		return topValue;
	}

	public void setTopValue(int topValue) {
		this.topValue = topValue;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Top".equals(reader.getTagName())) {
			String value;
			if ((value = reader.getAttr("topCate")) != null) {
				this.topCate = Integer.parseInt(value);
			}
			if ((value = reader.getAttr("topValue")) != null) {
				this.topValue = Integer.parseInt(value);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (topCate != -1 || topValue != -1) {
			writer.startTAG("Top").attr("topCate", topCate).attr("topValue", topValue).end();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
