package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * DELETE语句. 没有有效的WHERE时不删除(返回null语句), 以免删掉整张表.
 */
public class Delete extends AbstractDML {
	private Where where;

	public Delete(Table table, Where where, Dialect dialect) {
		super(table, dialect);
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}

	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		if (con == null || getTable() == null || !Where.validate(where)) {
			return null;
		}
		if (dialect == null) {
			dialect = DialectFactory.generateDialect(con);
		}
		String sql = "DELETE FROM " + getTable().toStatementSQLString(dialect) + " WHERE " + where.toSQL(dialect);
		FRContext.getLogger().log(Level.INFO, sql);
		PreparedStatement ps = con.prepareStatement(sql);
		where.applyParameters(dialect, con, getTable(), ps, 1);
		return ps;
	}
}
