package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * UPDATE语句: SET的列和值都作为参数绑定, 然后是WHERE的参数
 */
public class Update extends InsertOrUpdate {
	private Where where;

	public Update(Table table) {
		this(table, null, DialectFactory.getDefaultDialect());
	}

	public Update(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	public boolean isUpdate() {
		return true;
	}

	/**
	 * 有要更新的列才有效
	 */
	public static boolean validate(Update update) {
		return update != null && update.getTable() != null && update.getColumnCount() > 0;
	}

	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		if (con == null || !validate(this)) {
			return null;
		}
		if (dialect == null) {
			dialect = DialectFactory.generateDialect(con);
		}
		StringBuffer sb = new StringBuffer("UPDATE ");
		sb.append(getTable().toStatementSQLString(dialect)).append(" SET ");
		for (int i = 0; i < getColumnCount(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(dialect.column2SQL(getColumnName(i))).append(" = ?");
		}
		if (Where.validate(where)) {
			sb.append(" WHERE ").append(where.toSQL(dialect));
		}
		FRContext.getLogger().log(Level.INFO, sb.toString());
		PreparedStatement ps = con.prepareStatement(sb.toString());
		for (int i = 0; i < getColumnCount(); i++) {
			DBUtils.applyColumnTypeValue(dialect, con, getTable(), getColumnName(i), ps, i + 1, getColumnType(i), getColumnValue(i));
		}
		if (Where.validate(where)) {
			where.applyParameters(dialect, con, getTable(), ps, getColumnCount() + 1);
		}
		return ps;
	}
}
