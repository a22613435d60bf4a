package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * SELECT语句: 选出的列(没有时为*), 表和可选的WHERE
 */
public class Select extends AbstractDML {
	private List columnNameList = new ArrayList();
	private Where where;

	public Select(Table table) {
		this(table, null, null);
	}

	public Select(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public void addColumnName(String columnName) {
		columnNameList.add(columnName);
	}

	/**
	 * 不带WHERE的SQL文本
	 */
	public String toNormalSQLString(Dialect dialect) {
		if (dialect == null) {
			dialect = this.dialect == null ? DialectFactory.getDefaultDialect() : this.dialect;
		}
		StringBuffer sb = new StringBuffer("SELECT ");
		if (columnNameList.isEmpty()) {
			sb.append("*");
		} else {
			for (int i = 0; i < columnNameList.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(dialect.column2SQL((String) columnNameList.get(i)));
			}
		}
		sb.append(" FROM ").append(getTable().toStatementSQLString(dialect));
		return sb.toString();
	}

	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		if (con == null || getTable() == null) {
			return null;
		}
		if (dialect == null) {
			dialect = DialectFactory.generateDialect(con);
		}
		StringBuffer sb = new StringBuffer(toNormalSQLString(dialect));
		if (Where.validate(where)) {
			sb.append(" WHERE ").append(where.toSQL(dialect));
		}
		FRContext.getLogger().log(Level.INFO, sb.toString());
		PreparedStatement ps = con.prepareStatement(sb.toString());
		if (Where.validate(where)) {
			where.applyParameters(dialect, con, getTable(), ps, 1);
		}
		return ps;
	}
}
