package com.fr.data;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

/**
 * 数据集接口: 按行列取值, 带参数, 可读写XML.
 */
public interface TableData extends XMLable {
	/**
	 * 空数据集: 没有列也没有行.
	 */
	public static final TableData EMPTY_TABLEDATA = new AbstractTableData() {
		public int getColumnCount() {
			return 0;
		}

		public String getColumnName(int columnIndex) {
			return null;
		}

		public int getRowCount() {
			return 0;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return null;
		}
	};

	public Parameter[] getParameters();

	public int getColumnCount() throws TableDataException;

	public String getColumnName(int columnIndex) throws TableDataException;

	public boolean hasRow(int rowIndex) throws TableDataException;

	public int getRowCount() throws TableDataException;

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

	/**
	 * 释放数据集占用的资源
	 */
	public void release() throws Exception;
}
