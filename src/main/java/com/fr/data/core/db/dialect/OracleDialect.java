package com.fr.data.core.db.dialect;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;

/**
 * Oracle的方言. 自增长列用"表名_SEQ"序列.
 */
public class OracleDialect extends AbstractDialect {

	/**
	 * 表的序列的下一个值
	 */
	public static String getOracleIncNextValue(String tableName) {
		return tableName + "_SEQ.NEXTVAL";
	}

	public String columnType2SQL(int sqlType, String columnSize) {
		String size = columnSize == null ? "" : columnSize;
		switch (sqlType) {
			case Types.VARCHAR:
			case Types.NVARCHAR:
				return "VARCHAR2" + (size.length() == 0 ? "(255)" : size);
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return "NUMBER" + (size.length() == 0 ? "(10)" : size);
			case Types.BIGINT:
				return "NUMBER(19)";
			case Types.BIT:
			case Types.BOOLEAN:
				return "NUMBER(1)";
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return "NUMBER";
			case Types.DECIMAL:
			case Types.NUMERIC:
				return "NUMBER" + size;
			default:
				return super.columnType2SQL(sqlType, columnSize);
		}
	}

	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL) {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate("CREATE SEQUENCE " + tableName + "_SEQ START WITH 1 INCREMENT BY 1");
		} catch (SQLException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		} finally {
			DBUtils.closeStatement(stmt);
		}
		return typeSQL + " NOT NULL";
	}

	public String getLimitString(String sql, int offset, int limit) {
		return "SELECT * FROM (SELECT fr_t.*, ROWNUM fr_rn FROM (" + sql + ") fr_t WHERE ROWNUM <= "
				+ (offset + limit) + ") WHERE fr_rn > " + offset;
	}

	public String getIdentitySelectString(String table, String column, int type) {
		return "SELECT " + table + "_SEQ.CURRVAL FROM DUAL";
	}

	public String quartzDelegateClass() {
		return "com.fr.third.org.quartz.impl.jdbcjobstore.oracle.OracleDelegate";
	}
}
