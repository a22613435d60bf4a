package com.fr.data.core.db.dialect;

import com.fr.data.core.db.TableProcedure;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * H2的方言. 自增长值用MAX取, 在任何兼容模式下都能用.
 */
public class H2Dialect extends AbstractDialect {

	public String getLimitString(String sql, int offset, int limit) {
		return sql + " LIMIT " + limit + " OFFSET " + offset;
	}

	/**
	 * 不要全部表时去掉INFORMATION_SCHEMA里的系统表
	 */
	public List getTableProcedure(Connection con, String schema, boolean allTables) throws SQLException {
		List list = super.getTableProcedure(con, schema, allTables);
		if (!allTables) {
			for (Iterator it = list.iterator(); it.hasNext(); ) {
				if ("INFORMATION_SCHEMA".equalsIgnoreCase(((TableProcedure) it.next()).getSchema())) {
					it.remove();
				}
			}
		}
		return list;
	}
}
