package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 对一张表的SQL语句, 值都作为参数绑定
 */
public abstract class AbstractDML {
	private Table table;
	protected Dialect dialect;

	public AbstractDML(Table table, Dialect dialect) {
		this.table = table;
		this.dialect = dialect;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * 建好并绑定了参数的语句, 没有可执行的语句时返回null
	 */
	public abstract PreparedStatement createPreparedStatement(Connection con) throws SQLException;

	/**
	 * 执行, 返回影响的行数; 没有可执行的语句时返回0
	 */
	public int execute(Connection con) throws SQLException {
		PreparedStatement ps = createPreparedStatement(con);
		if (ps == null) {
			return 0;
		}
		try {
			return ps.executeUpdate();
		} finally {
			DBUtils.closeStatement(ps);
		}
	}
}
