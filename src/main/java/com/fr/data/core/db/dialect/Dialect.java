package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 数据库方言: 各数据库SQL写法的差别. 表名和列名都不加引号.
 */
public interface Dialect {
	/**
	 * SQL里的列名
	 */
	public String column2SQL(String columnName);

	/**
	 * SQL里的表名(带模式)
	 */
	public String table2SQL(Table table);

	/**
	 * 列类型的SQL
	 * @param sqlType java.sql.Types类型
	 * @param columnSize 长度, 如"(20)", 没有时是空串
	 */
	public String columnType2SQL(int sqlType, String columnSize);

	/**
	 * 自增长列的定义(列名之后的部分)
	 */
	public String createSequence(Connection con, String tableName, String columnSQL, String typeSQL);

	/**
	 * 取sql的行数的SQL
	 */
	public String getCountSql(String sql);

	/**
	 * 查询时每次取的行数, 0表示用驱动的默认值
	 */
	public int getFetchSize();

	public boolean supportsLimitOffset();

	/**
	 * 从第offset行(从0开始)起最多取limit行的SQL
	 */
	public String getLimitString(String sql, int offset, int limit);

	/**
	 * 取刚插入的自增长值的SQL
	 */
	public String getIdentitySelectString(String table, String column, int type);

	/**
	 * 该列是不是年份(YEAR)类型
	 */
	public boolean isYearData(Connection con, int columnType, Table table, String columnName);

	/**
	 * 数据库的模式
	 */
	public String[] getSchemas(Connection con) throws SQLException;

	/**
	 * 模式下的表, 为TableProcedure的List
	 * @param allTables 是否包括系统表
	 */
	public List getTableProcedure(Connection con, String schema, boolean allTables) throws SQLException;

	public void setAutoCommit(Connection con, boolean autoCommit) throws SQLException;

	/**
	 * Quartz的JDBC代理类
	 */
	public String quartzDelegateClass();
}
