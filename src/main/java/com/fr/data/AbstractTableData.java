/*
 * Base for table data that holds an optional parameter array, reads it from a "Parameters" XML
 * element and writes it back, and compares and clones instances by those parameters. Row checks go
 * through getRowCount, which subclasses supply.
 */
package com.fr.data;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据对象抽象，所有数据对象的基类，所有数据对象可继承此类
 */
public abstract class AbstractTableData implements TableData {
	protected Parameter[] parameters;//参数

	public AbstractTableData() {
	}

	/**
	 * 是否包含指定index的row.
	 * @param index row索引
	 * @return 若包含该行数据则返回true
	 */
	public boolean hasRow(int index) throws TableDataException {
		// Calls getRowCount on every check; e.g. with 3 rows, indices 0 to 2 give true while 3 and
		// -1 give false.
		return index >= 0 && index < getRowCount();
	}

	/**
	 * 返回数据对象的参数列表,如果为空,返回new Parameter[0]
	 * @return 参数对象组
	 */
	public Parameter[] getParameters() {
		// A null field yields a fresh empty array each time; otherwise the stored array itself is
		// returned, not a copy.
		return parameters == null ? new Parameter[0] : parameters;
	}

	/**
	 * 释放资源,默认不做任何事
	 */
	public void release() throws Exception {

	}

	/**
	 * 读XML
	 * @param reader xml读取器
	 */
	public void readXML(XMLableReader reader) {

		if (reader.isChildNode()) {
			if ("Parameters".equals(reader.getTagName())) {
				final List tmpParameterList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
							tmpParameterList.add(ReportXMLUtils
									.readParameter(reader));
						}
					}
				});

				// A "Parameters" element with no "Parameter" children leaves the field as it was
				// instead of setting an empty array.
				if (tmpParameterList.size() > 0) {
					parameters = new Parameter[tmpParameterList.size()];
					tmpParameterList.toArray(parameters);
				}
			}
		}

	}

	/**
	 * 写XML
	 * @param writer xml输出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		ReportXMLUtils.writeParameters(writer, parameters);
	}

	/**
	 * 重写equals
	 * @param obj 被比较对象
	 * @return 相等返回true
	 */
	public boolean equals(Object obj) {
		return obj instanceof AbstractTableData
				&& ComparatorUtils.equals(parameters, ((AbstractTableData) obj).parameters);
	}

	/**
	 * 复制克隆
	 * @return 复制对象
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractTableData data = (AbstractTableData) super.clone();

		// Each parameter is cloned into a new array, so the copy and the original share no
		// Parameter objects.
		if (parameters != null) {
			data.parameters = new Parameter[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				data.parameters[i] = (Parameter) parameters[i].clone();
			}
		}

		return data;
	}
}
