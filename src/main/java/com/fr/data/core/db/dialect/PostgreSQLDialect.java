package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.Types;

/**
 * PostgreSQL的方言
 */
public class PostgreSQLDialect extends AbstractDialect {

	public String columnType2SQL(int sqlType, String columnSize) {
		switch (sqlType) {
			case Types.TINYINT:
				return "SMALLINT";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "BYTEA";
			default:
				return super.columnType2SQL(sqlType, columnSize);
		}
	}

	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL) {
		return typeSQL != null && typeSQL.toUpperCase().startsWith("BIGINT") ? "BIGSERIAL" : "SERIAL";
	}

	public String getLimitString(String sql, int offset, int limit) {
		return sql + " LIMIT " + limit + " OFFSET " + offset;
	}

	public String getIdentitySelectString(String table, String column, int type) {
		return "SELECT currval(pg_get_serial_sequence('" + table + "', '" + column + "'))";
	}

	public String quartzDelegateClass() {
		return "com.fr.third.org.quartz.impl.jdbcjobstore.PostgreSQLDelegate";
	}
}
