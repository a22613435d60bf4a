package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 数据集字典: 数据集的实际值列对应显示值列(或公式)
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
	private TableData tableData;
	private transient List kvs;

	public TableDataDictionary() {
	}

	public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
		this.tableData = tableData;
		this.keyColumnIndex = keyColumnIndex;
		this.valueColumnIndex = valueColumnIndex;
	}

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
		this.kvs = null;
	}

	public void reset() {
		this.kvs = null;
	}

	private List createKVS(Calculator calculator) {
		if (kvs == null) {
			kvs = tableData == null ? Collections.EMPTY_LIST : createMVList(tableData, calculator);
		}
		return kvs;
	}

	/**
	 * 第一个实际值相等的项的显示值, 没有时返回null
	 */
	public Object get(Object key, Calculator calculator) {
		List list = createKVS(calculator);
		for (int i = 0, len = list.size(); i < len; i++) {
			Dictionary.MV mv = (Dictionary.MV) list.get(i);
			if (ComparatorUtils.equals(mv.getModel(), key)) {
				return mv.getView();
			}
		}
		return null;
	}

	public Iterator entrys(Calculator calculator) {
		return createKVS(calculator).iterator();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && DataXMLUtils.TABLEDATA_TAG.equals(reader.getTagName())) {
			setTableData(DataXMLUtils.readXMLTableData(reader));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (tableData != null) {
			DataXMLUtils.writeXMLTableData(writer, tableData);
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof TableDataDictionary && super.equals(obj)
				&& ComparatorUtils.equals(((TableDataDictionary) obj).tableData, tableData);
	}

	public Object clone() throws CloneNotSupportedException {
		TableDataDictionary cloned = (TableDataDictionary) super.clone();
		cloned.kvs = null;
		return cloned;
	}
}
