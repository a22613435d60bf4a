package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * MySQL和MariaDB的方言
 */
public class MySQLDialect extends AbstractDialect {
	/** 已查过的列是不是YEAR类型: 连接URL+表+列 -> Boolean */
	private Map yearColumnMap = new HashMap();

	public String columnType2SQL(int sqlType, String columnSize) {
		String size = columnSize == null ? "" : columnSize;
		switch (sqlType) {
			case Types.INTEGER:
				return "INTEGER" + size;
			case Types.BIGINT:
				return "BIGINT" + size;
			case Types.SMALLINT:
				return "SMALLINT" + size;
			case Types.DOUBLE:
			case Types.FLOAT:
				return "DOUBLE";
			case Types.TIMESTAMP:
				return "DATETIME";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "LONGTEXT";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "LONGBLOB";
			default:
				return super.columnType2SQL(sqlType, columnSize);
		}
	}

	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL) {
		return typeSQL + " NOT NULL AUTO_INCREMENT";
	}

	public String getLimitString(String sql, int offset, int limit) {
		return sql + " LIMIT " + offset + ", " + limit;
	}

	public String getIdentitySelectString(String table, String column, int type) {
		return "SELECT LAST_INSERT_ID()";
	}

	/**
	 * 按列的数据库类型名判断, 结果按连接, 表和列记下
	 */
	public boolean isYearData(Connection con, int columnType, Table table, String columnName) {
		if (con == null || table == null || columnName == null) {
			return false;
		}
		if (columnType != Types.DATE && columnType != Types.SMALLINT && columnType != Types.INTEGER) {
			return false;
		}
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = con.getMetaData();
			String key = meta.getURL() + "|" + table + "|" + columnName;
			synchronized (yearColumnMap) {
				Boolean cached = (Boolean) yearColumnMap.get(key);
				if (cached != null) {
					return cached.booleanValue();
				}
			}
			String catalog = table.getSchema() == null ? con.getCatalog() : table.getSchema();
			rs = meta.getColumns(catalog, null, table.getName(), columnName);
			boolean isYear = false;
			if (rs.next()) {
				isYear = "YEAR".equalsIgnoreCase(rs.getString("TYPE_NAME"));
			}
			synchronized (yearColumnMap) {
				yearColumnMap.put(key, Boolean.valueOf(isYear));
			}
			return isYear;
		} catch (SQLException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}

	/**
	 * MySQL的模式就是数据库(catalog)
	 */
	public String[] getSchemas(Connection con) throws SQLException {
		List list = new ArrayList();
		ResultSet rs = con.getMetaData().getCatalogs();
		try {
			while (rs.next()) {
				list.add(rs.getString(1));
			}
		} finally {
			DBUtils.closeResultSet(rs);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	public List getTableProcedure(Connection con, String schema, boolean allTables) throws SQLException {
		List list = new ArrayList();
		String catalog = schema == null ? con.getCatalog() : schema;
		String[] types = allTables ? new String[]{"TABLE", "SYSTEM TABLE"} : new String[]{"TABLE"};
		ResultSet rs = con.getMetaData().getTables(catalog, null, "%", types);
		try {
			while (rs.next()) {
				String tableSchema = rs.getString(2);
				list.add(new TableProcedure(tableSchema == null ? rs.getString(1) : tableSchema, rs.getString(3), rs.getString(4)));
			}
		} finally {
			DBUtils.closeResultSet(rs);
		}
		return list;
	}
}
