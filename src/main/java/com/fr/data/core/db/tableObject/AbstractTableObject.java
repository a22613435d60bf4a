package com.fr.data.core.db.tableObject;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 模块自己的一张表: 表名, 列和外键引用. 可以检查是否存在, 建表和删表.
 */
public abstract class AbstractTableObject {
	protected List columnsList = new ArrayList();

	public AbstractTableObject() {
	}

	/**
	 * 把列加到columnsList
	 */
	public abstract void initColumns();

	public abstract Table getTable();

	/**
	 * 外键引用, 例如"T(A,B)"; 没有时为null
	 */
	public abstract String foreignReference();

	public void addColumn(String name, int valueType, ColumnSize size) {
		addColumn(name, valueType, size, true);
	}

	public void addColumn(String name, int valueType, ColumnSize size, boolean allowNull) {
		addColumn(name, valueType, size, allowNull, false);
	}

	public void addColumn(String name, int valueType, ColumnSize size, boolean allowNull, boolean primaryKey) {
		addColumn(name, valueType, size, allowNull, primaryKey, false, false);
	}

	public void addColumn(String name, int valueType, ColumnSize size, boolean allowNull, boolean primaryKey,
						  boolean foreignKey, boolean selfIncrease) {
		columnsList.add(new Column(name, valueType, size, null, allowNull, primaryKey, foreignKey, selfIncrease));
	}

	/**
	 * 数据库里是否已经有这张表(表名不区分大小写)
	 */
	public boolean checkExist(Connection connection) {
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = connection.getMetaData();
			String schema = getTable().getSchema();
			rs = meta.getTables(null, schema, "%", new String[]{"TABLE"});
			String name = getTable().getName();
			while (rs.next()) {
				if (name.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
			return false;
		} catch (SQLException e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			return false;
		} finally {
			DBUtils.closeResultSet(rs);
		}
	}

	/**
	 * 建表
	 */
	public void createTable(Connection connection) throws SQLException {
		if (columnsList.isEmpty()) {
			initColumns();
		}
		Dialect dialect = DialectFactory.generateDialect(connection);
		CreateTable createTable = new CreateTable(getTable(), dialect);
		for (int i = 0; i < columnsList.size(); i++) {
			createTable.addColumn((Column) columnsList.get(i));
		}
		createTable.setForeignReference(foreignReference());
		createTable.execute(connection);
	}

	/**
	 * 删表
	 */
	public void dropTable(Connection connection) throws SQLException {
		Dialect dialect = DialectFactory.generateDialect(connection);
		Statement stmt = connection.createStatement();
		try {
			String sql = "DROP TABLE " + getTable().toStatementSQLString(dialect);
			FRContext.getLogger().log(Level.INFO, sql);
			stmt.executeUpdate(sql);
		} finally {
			DBUtils.closeStatement(stmt);
		}
	}
}
