package com.fr.data.condition;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;

import java.util.logging.Level;

/**
 * 条件的基类: 对数据集按行求值
 */
public abstract class AbstractCondition implements Condition {

	public String[] getDependence() {
		return new String[0];
	}

	public int[] evalTableData(TableData tableData, int[] rows, int columnIndex, Calculator calculator) {
		IntList result = new IntList();
		if (rows == null) {
			return new int[0];
		}
		for (int i = 0; i < rows.length; i++) {
			try {
				if (evalRow(tableData, rows[i], columnIndex, calculator)) {
					result.add(rows[i]);
				}
			} catch (TableDataException e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return result.toArray();
	}

	/**
	 * 数据集一行是否满足条件, 默认比较当前列的值
	 */
	protected boolean evalRow(TableData tableData, int row, int columnIndex, Calculator calculator) throws TableDataException {
		Object value = columnIndex < 0 ? null : tableData.getValueAt(row, columnIndex);
		return eval(value, calculator);
	}

	/**
	 * 列名对应的列号(不区分大小写), 没有时返回-1
	 */
	protected static int findColumnIndex(TableData tableData, String columnName) throws TableDataException {
		if (columnName == null) {
			return -1;
		}
		for (int i = 0, len = tableData.getColumnCount(); i < len; i++) {
			if (columnName.equalsIgnoreCase(tableData.getColumnName(i))) {
				return i;
			}
		}
		return -1;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
