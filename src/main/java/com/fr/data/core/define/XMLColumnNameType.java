package com.fr.data.core.define;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * XML数据集的一列: 名字和类型(XMLTableData.COLUMN_TYPE_*)
 */
public class XMLColumnNameType implements XMLable {
	private String name;
	private int type;

	public XMLColumnNameType() {
	}

	public XMLColumnNameType(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "ColumnAttr".equals(reader.getTagName())) {
			readAttr(reader);
		}
	}

	/**
	 * 读ColumnAttr节点的属性
	 */
	protected void readAttr(XMLableReader reader) {
		this.name = reader.getAttr("name");
		String value;
		if ((value = reader.getAttr("type")) != null) {
			this.type = Integer.parseInt(value);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ColumnAttr").attr("name", name).attr("type", type);
		writeAttr(writer);
		writer.end();
	}

	/**
	 * 子类在ColumnAttr节点上加的属性
	 */
	protected void writeAttr(XMLPrintWriter writer) {
	}

	public boolean equals(Object obj) {
		return obj instanceof XMLColumnNameType
				&& ComparatorUtils.equals(((XMLColumnNameType) obj).name, name)
				&& ((XMLColumnNameType) obj).type == type;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return name;
	}
}
