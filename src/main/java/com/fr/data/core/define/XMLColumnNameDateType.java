package com.fr.data.core.define;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * XML数据集的日期列: 带日期格式(SimpleDateFormat)
 */
public class XMLColumnNameDateType extends XMLColumnNameType {
	private String format = "yyyy-MM-dd";

	public XMLColumnNameDateType() {
	}

	public XMLColumnNameDateType(String name, int type, String format) {
		super(name, type);
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	protected void readAttr(XMLableReader reader) {
		super.readAttr(reader);
		String value;
		if ((value = reader.getAttr("format")) != null) {
			this.format = value;
		}
	}

	protected void writeAttr(XMLPrintWriter writer) {
		writer.attr("format", format);
	}

	public boolean equals(Object obj) {
		return obj instanceof XMLColumnNameDateType && super.equals(obj)
				&& ComparatorUtils.equals(((XMLColumnNameDateType) obj).format, format);
	}
}
