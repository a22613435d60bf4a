package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * WHERE子句: 各列与值的比较以AND连接, 值作为参数绑定. 值为空时比较变成IS NULL / IS NOT NULL.
 */
public class Where {
	/** 比较方式, 同Compare的前几种 */
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER_THAN = 2;
	public static final int GREATER_THAN_OR_EQUAL = 3;
	public static final int LESS_THAN = 4;
	public static final int LESS_THAN_OR_EQUAL = 5;

	private static final String[] OPERATORS = new String[]{"=", "<>", ">", ">=", "<", "<="};
	/** 不知道列的类型, 交给驱动 */
	private static final int UNKNOWN_TYPE = Integer.MIN_VALUE;

	private List columnList = new ArrayList();

	public Where() {
	}

	/**
	 * @param columnType java.sql.Types类型
	 * @param compareType 比较方式, 0是等于
	 */
	public void addColumn(String columnName, int columnType, int compareType, Object value) {
		columnList.add(new WhereColumn(columnName, columnType, compareType, value));
	}

	public void addColumn(String columnName, Object value) {
		addColumn(columnName, UNKNOWN_TYPE, EQUALS, value);
	}

	public int getColumnCount() {
		return columnList.size();
	}

	/**
	 * 至少有一列的WHERE才有效
	 */
	public static boolean validate(Where where) {
		return where != null && where.getColumnCount() > 0;
	}

	/**
	 * 不带WHERE关键字的条件, 参数是"?"
	 */
	public String toSQL(Dialect dialect) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnList.size(); i++) {
			WhereColumn column = (WhereColumn) columnList.get(i);
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(dialect.column2SQL(column.name));
			if (DBUtils.isNULL(column.value)) {
				sb.append(column.compareType == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
			} else {
				int op = column.compareType >= 0 && column.compareType < OPERATORS.length ? column.compareType : EQUALS;
				sb.append(" ").append(OPERATORS[op]).append(" ?");
			}
		}
		return sb.toString();
	}

	/**
	 * 从parameterIndex起绑定参数, 返回下一个参数位置
	 */
	public int applyParameters(Dialect dialect, Connection con, Table table, PreparedStatement ps, int parameterIndex) throws SQLException {
		for (int i = 0; i < columnList.size(); i++) {
			WhereColumn column = (WhereColumn) columnList.get(i);
			if (DBUtils.isNULL(column.value)) {
				continue;
			}
			if (column.columnType == UNKNOWN_TYPE) {
				ps.setObject(parameterIndex, column.value);
			} else {
				DBUtils.applyColumnTypeValue(dialect, con, table, column.name, ps, parameterIndex, column.columnType, column.value);
			}
			parameterIndex++;
		}
		return parameterIndex;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < columnList.size(); i++) {
			WhereColumn column = (WhereColumn) columnList.get(i);
			if (i > 0) {
				sb.append(" AND ");
			}
			sb.append(column.name).append(" ").append(OPERATORS[column.compareType >= 0 && column.compareType < OPERATORS.length ? column.compareType : EQUALS]).append(" ").append(column.value);
		}
		return sb.toString();
	}

	private static class WhereColumn {
		private String name;
		private int columnType;
		private int compareType;
		private Object value;

		WhereColumn(String name, int columnType, int compareType, Object value) {
			this.name = name;
			this.columnType = columnType;
			this.compareType = compareType;
			this.value = value;
		}
	}
}
