package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Sybase的方言
 */
public class SybaseDialect extends MSSQLDialect {

	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL) {
		return "NUMERIC(18,0) IDENTITY";
	}

	public String getIdentitySelectString(String table, String column, int type) {
		return "SELECT @@IDENTITY";
	}

	public String quartzDelegateClass() {
		return "com.fr.third.org.quartz.impl.jdbcjobstore.SybaseDelegate";
	}
}
