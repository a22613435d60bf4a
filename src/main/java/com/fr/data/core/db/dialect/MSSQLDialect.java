package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

/**
 * SQL Server的方言
 */
public class MSSQLDialect extends AbstractDialect {

	public String columnType2SQL(int sqlType, String columnSize) {
		switch (sqlType) {
			case Types.BIT:
			case Types.BOOLEAN:
				return "BIT";
			case Types.DOUBLE:
			case Types.FLOAT:
				return "FLOAT";
			case Types.TIMESTAMP:
				return "DATETIME";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "IMAGE";
			default:
				return super.columnType2SQL(sqlType, columnSize);
		}
	}

	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL) {
		return typeSQL + " IDENTITY(1,1) NOT NULL";
	}

	public boolean supportsLimitOffset() {
		return false;
	}

	public String getLimitString(String sql, int offset, int limit) {
		return sql;
	}

	public String getIdentitySelectString(String table, String column, int type) {
		return "SELECT @@IDENTITY";
	}

	public String quartzDelegateClass() {
		return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
	}
}
