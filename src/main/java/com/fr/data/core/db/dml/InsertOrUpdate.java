package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.util.ArrayList;
import java.util.List;

/**
 * 插入或更新: 一组(列名, 类型, 值)
 */
public abstract class InsertOrUpdate extends AbstractDML {
	private List columnNameList = new ArrayList();
	private List columnTypeList = new ArrayList();
	private List columnValueList = new ArrayList();

	public InsertOrUpdate(Table table, Dialect dialect) {
		super(table, dialect);
	}

	/**
	 * @param columnType java.sql.Types类型
	 */
	public void addColumn(String columnName, int columnType, Object columnValue) {
		columnNameList.add(columnName);
		columnTypeList.add(new Integer(columnType));
		columnValueList.add(columnValue);
	}

	public int getColumnCount() {
		return columnNameList.size();
	}

	public String getColumnName(int index) {
		return (String) columnNameList.get(index);
	}

	public int getColumnType(int index) {
		return ((Integer) columnTypeList.get(index)).intValue();
	}

	public Object getColumnValue(int index) {
		return columnValueList.get(index);
	}

	/**
	 * 是否是更新语句
	 */
	public abstract boolean isUpdate();
}
