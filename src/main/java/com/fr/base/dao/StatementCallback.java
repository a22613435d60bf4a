package com.fr.base.dao;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Works with a Statement that JdbcTemplate opens and closes around the call.
 */
public interface StatementCallback {
	public Object doInStatement(Statement stmt) throws SQLException;
}
