package com.fr.report.write.config;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

/**
 * 提交入库的一列: 列名, 值(单元格, 参数, 公式或常量), 是否主键, 未修改时是否跳过.
 */
public class ColumnConfig implements XMLable {
	public static final String XML_TAG = "ColumnConfig";

	private String columnName;
	private Object columnValue;
	private boolean isKey = false;
	private boolean skipUnmodified = false;

	public ColumnConfig() {
	}

	public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
		this.columnName = columnName;
		this.columnValue = columnValue;
		this.isKey = isKey;
		this.skipUnmodified = skipUnmodified;
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getColumnValue() {
		return columnValue;
	}

	public void setColumnValue(Object columnValue) {
		this.columnValue = columnValue;
	}

	public boolean isKey() {
		return isKey;
	}

	public boolean isSkipUnmodified() {
		return skipUnmodified;
	}

	/**
	 * 值来自单元格时, 该单元格在当前记录里是否是新插入的或值已改过; 其它的值都算修改过.
	 */
	public boolean isModified(Calculator calculator) {
		if (!(columnValue instanceof ColumnRow)) {
			return true;
		}
		ColumnRow cr = (ColumnRow) columnValue;
		if (calculator.getCellElementAttribute(cr, CellElementAttribute.INSERT_NEW) != null) {
			return true;
		}
		Object original = calculator.getCellElementAttribute(cr, CellElementAttribute.ORIGINAL);
		// 没有原始值说明这个单元格没有被编辑过
		if (original == null) {
			return false;
		}
		return !ComparatorUtils.equals(original, calculator.resolveVariable(cr));
	}

	/**
	 * 值来自单元格时, 该单元格在当前记录里是否被删除了.
	 */
	public boolean isDeleted(Calculator calculator) {
		if (!(columnValue instanceof ColumnRow)) {
			return false;
		}
		Object del = calculator.getCellElementAttribute((ColumnRow) columnValue, CellElementAttribute.DEL);
		return del != null && !Boolean.FALSE.equals(del);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			this.columnName = reader.getAttr("name");
			String attr;
			if ((attr = reader.getAttr("isKey")) != null) {
				this.isKey = Boolean.valueOf(attr).booleanValue();
			}
			if ((attr = reader.getAttr("skipUnmodified")) != null) {
				this.skipUnmodified = Boolean.valueOf(attr).booleanValue();
			}
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("ColumnRow".equals(tagName)) {
				int column = 0, row = 0;
				String attr;
				if ((attr = reader.getAttr("column")) != null) {
					column = Integer.parseInt(attr);
				}
				if ((attr = reader.getAttr("row")) != null) {
					row = Integer.parseInt(attr);
				}
				this.columnValue = ColumnRow.valueOf(column, row);
			} else if ("Parameter".equals(tagName)) {
				this.columnValue = ReportXMLUtils.readParameter(reader);
			} else if ("O".equals(tagName) || "Object".equals(tagName)) {
				this.columnValue = ReportXMLUtils.readObject(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", columnName).attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
		if (columnValue instanceof ColumnRow) {
			BaseXMLUtils.writeColumnRow(writer, (ColumnRow) columnValue);
		} else if (columnValue instanceof Parameter) {
			ReportXMLUtils.writeParameter(writer, (Parameter) columnValue);
		} else if (columnValue != null) {
			ReportXMLUtils.writeObject(writer, columnValue);
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof ColumnConfig
				&& ComparatorUtils.equals(((ColumnConfig) obj).columnName, columnName)
				&& ComparatorUtils.equals(((ColumnConfig) obj).columnValue, columnValue)
				&& ((ColumnConfig) obj).isKey == isKey
				&& ((ColumnConfig) obj).skipUnmodified == skipUnmodified;
	}

	public Object clone() throws CloneNotSupportedException {
		ColumnConfig cloned = (ColumnConfig) super.clone();
		if (columnValue instanceof Parameter) {
			cloned.columnValue = ((Parameter) columnValue).clone();
		}
		return cloned;
	}

	public String toString() {
		return columnName + "=" + columnValue;
	}
}
