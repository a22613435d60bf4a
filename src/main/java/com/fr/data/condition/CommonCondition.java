package com.fr.data.condition;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.Compare;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.AnDSColumn;
import com.fr.report.core.ScriptUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.logging.Level;

/**
 * 普通条件: 一列的值和Compare比较. 没有列名时比较当前列.
 */
public class CommonCondition extends AbstractCondition {
	private String columnName;
	private Compare compare;

	public CommonCondition() {
		this(null, new Compare());
	}

	public CommonCondition(String columnName, Compare compare) {
		this.columnName = columnName;
		this.compare = compare;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public Compare getCompare() {
		return compare;
	}

	public void setCompare(Compare compare) {
		this.compare = compare;
	}

	public String[] getDependence() {
		return compare == null ? new String[0] : ScriptUtils.getDependenceByCompare(compare);
	}

	public boolean eval(Object value, Calculator calculator) {
		Compare c = resolveCompare(calculator);
		return c == null || c.eval(value);
	}

	public int[] evalTableData(TableData tableData, int[] rows, int columnIndex, Calculator calculator) {
		if (columnName != null) {
			try {
				int index = findColumnIndex(tableData, columnName);
				if (index >= 0) {
					columnIndex = index;
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return super.evalTableData(tableData, rows, columnIndex, calculator);
	}

	/**
	 * 把公式, 单元格和参数的值先算出来, 得到一个值是常量的Compare
	 */
	private Compare resolveCompare(Calculator calculator) {
		if (compare == null) {
			return null;
		}
		Object value = compare.getValue();
		if (calculator == null || value instanceof AnDSColumn) {
			return compare;
		}
		if (value instanceof Formula) {
			String content = ((Formula) value).getContent();
			try {
				value = calculator.eval(content);
			} catch (UtilEvalError e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				value = null;
			}
		} else if (value instanceof ColumnRow) {
			value = calculator.resolveVariable(value);
		} else if (value instanceof Parameter) {
			Object pv = calculator.resolveVariable(((Parameter) value).getName());
			value = pv == null ? ((Parameter) value).getValue() : pv;
		} else {
			return compare;
		}
		return new Compare(compare.getOp(), value);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("CNAME".equals(tagName)) {
				this.columnName = reader.getElementValue();
			} else if (Compare.XML_TAG.equals(tagName)) {
				this.compare = new Compare();
				reader.readXMLObject(this.compare);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (columnName != null) {
			writer.startTAG("CNAME").textNode(columnName).end();
		}
		if (compare != null) {
			compare.writeXML(writer);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof CommonCondition
				&& ComparatorUtils.equals(((CommonCondition) obj).columnName, columnName)
				&& ComparatorUtils.equals(((CommonCondition) obj).compare, compare);
	}

	public Object clone() throws CloneNotSupportedException {
		CommonCondition cloned = (CommonCondition) super.clone();
		if (compare != null) {
			cloned.compare = (Compare) compare.clone();
		}
		return cloned;
	}

	public String toString() {
		return (columnName == null ? "" : columnName) + " " + compare;
	}
}
