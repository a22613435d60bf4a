/*
 * Runs SQL against connections made by a DatabaseConnection, opening a new connection for every
 * call and closing the statement and connection before returning. The string-based methods wrap
 * their work in small local callback classes and hand them to execute(StatementCallback), which
 * creates a Statement, runs the callback and returns its value. The Insert, Update and Delete
 * overloads instead let the DML object build a PreparedStatement, and report failure through their
 * return value instead of throwing. One Insert overload runs inside a manual transaction and can
 * read back the generated identity, converted by getIdentifier using lazily cached Class objects.
 */
package com.fr.base.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.impl.DatabaseConnection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class JdbcTemplate {

    /**
     * Source of a fresh Connection for each call; only the connections made from it are closed
     * here, never this object itself.
     */
    private DatabaseConnection databaseConnection;

    /**
     * 初始化JdbcTemplate
     *
     * @param connection 数据库连接
     */
    public JdbcTemplate(DatabaseConnection connection) {
        this.databaseConnection = connection;
    }

    /**
     * 执行Statement的execute方法。执行后释放资源，无返回值
     *
     * @param sql 执行的SQL语句
     * @throws Exception 执行出错
     */
    public void execute(final String sql) throws Exception {
        // Local class so the callback can capture sql; it also exposes the text through getSql.
        class ExecuteStatementCallback implements StatementCallback, SqlProvider {
            public Object doInStatement(Statement stmt) throws SQLException {
                // The boolean from execute is discarded, so this path always yields null.
                stmt.execute(sql);
                return null;
            }

            public String getSql() {
                return sql;
            }
        }
        execute(new ExecuteStatementCallback());
    }

    /**
     * 执行Statement的executeQuery()方法，获取 resultSetExtractor对返回值进行处理,执行后释放资源。
     *
     * @param sql                执行sql
     * @param resultSetExtractor 处理结果的回调类
     * @return 处理返回值
     * @throws Exception 运行出错
     */
    public Object query(final String sql, final ResultSetExtractor resultSetExtractor) throws Exception {
        class QueryStatementCallback implements StatementCallback, SqlProvider {
            public Object doInStatement(Statement stmt) throws SQLException {
                ResultSet resultSet = null;
                try {
                    resultSet = stmt.executeQuery(sql);
                    // The extractor must finish reading here, because the result set is closed
                    // before query returns; its return value becomes query's result.
                    return resultSetExtractor.extractData(resultSet);
                } catch (Exception e) {
                    e.printStackTrace();
                    DBUtils.closeResultSet(resultSet);
                    // Nulling the variable keeps the finally block from closing the same result
                    // set a second time.
                    resultSet = null;
                    // Any other exception from the extractor is wrapped in SQLException so it fits
                    // doInStatement's signature; an SQLException is rethrown unchanged.
                    if (e instanceof SQLException) {
                        throw (SQLException) e;
                    }
                    throw new SQLException(e);
                } finally {
                    DBUtils.closeResultSet(resultSet);
                    resultSet = null;

                }
            }

            public String getSql() {
                return sql;
            }
        }
        return execute(new QueryStatementCallback());
    }

    /**
     * 取得数据库Connection,并执行statementCallback的doInStatement方法, 执行后释放资源。
     *
     * @param callback 执行语句前后的回调类
     * @return 处理返回值
     * @throws Exception 操作出错
     */

    public Object execute(final StatementCallback callback) throws Exception {
        // A new connection per call, closed in the finally block whatever the callback does.
        Connection con = databaseConnection.createConnection();
        if (con.isClosed()) {
            System.out.println(con.isClosed());
        }
        Statement stmt = null;
        Object result = null;
        try {
            stmt = con.createStatement();
            // The result is returned only after the statement is closed, and under JDBC closing a
            // Statement also closes its ResultSet, so a callback must not return a live ResultSet.
            result = callback.doInStatement(stmt);
        } catch (SQLException ex) {
            ex.printStackTrace();
            DBUtils.closeStatement(stmt);
            stmt = null;
            DBUtils.closeConnection(con);
            con = null;
            throw ex;
        } finally {
            DBUtils.closeStatement(stmt);
            stmt = null;
            DBUtils.closeConnection(con);
            con = null;
        }

        return result;
    }

    /**
     * Runs the statement the Insert builds on a new connection; any exception is printed and
     * turned into false, so callers never see the cause.
     */
    public boolean execute(Insert insert) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = databaseConnection.createConnection();
            st = insert.createPreparedStatement(con);
            st.execute();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
            return false;
        } finally {
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
        }
    }

    /**
     * Returns Long 0 when the Insert yields no statement, null on any exception, the identity read
     * back when sharedSessionConnection is true, and otherwise null after a successful commit.
     */
    public Serializable execute(Insert insert, boolean sharedSessionConnection) {
        Connection con = null;
        PreparedStatement st = null;
        Serializable serializable = null;
        try {
            con = databaseConnection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);
            // The original auto-commit mode is saved so it can be restored once the commit has
            // gone through.
            boolean autoCommit = con.getAutoCommit();
            // Auto-commit is switched off so the insert stays uncommitted until the explicit
            // commit below, with the identity lookup running on the same connection first.
            dialect.setAutoCommit(con, false);
            st = insert.createPreparedStatement(con);
            if (st == null) {
                return new Long(0);
            }
            st.execute();
            if (sharedSessionConnection) {
                // The dialect supplies the query that fetches the last identity for the table's
                // "id" column, typed as BIGINT.
                PreparedStatement stmt = con.prepareStatement(dialect.getIdentitySelectString(
                        insert.getTable().getName(), "id", Types.BIGINT));
                ResultSet rs = stmt.executeQuery();
                // Requests a Long identifier; longClass is filled on first use and reused
                // afterwards.
                serializable = getIdentifier(rs, longClass == null ? (longClass = classForName("java.lang.Long")) : longClass);
                stmt.close();
            }
            con.commit();
            dialect.setAutoCommit(con, autoCommit);
        } catch (Exception e) {
            e.printStackTrace();
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
            return null;
        } finally {
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
        }
        return serializable;
    }

    /**
     * A null statement from the Update is reported as false without running anything; exceptions
     * are printed and also give false.
     */
    public boolean execute(Update update) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = databaseConnection.createConnection();
            st = update.createPreparedStatement(con);
            if (st == null) {
                return false;
            }
            st.execute();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
            return false;
        } finally {
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
        }
    }

    /**
     * Same contract as the Update overload: false for a null statement or any exception, true once
     * execute has run.
     */
    public boolean execute(Delete delete) {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            con = databaseConnection.createConnection();
            st = delete.createPreparedStatement(con);
            if (st == null) {
                return false;
            }
            st.execute();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
            return false;
        } finally {
            DBUtils.closeResultSet(rs);
            rs = null;
            DBUtils.closeStatement(st);
            st = null;
            DBUtils.closeConnection(con);
            con = null;
        }
    }

    /**
     * Reads column 1 of the first row as the requested type; for Long.class the value comes from
     * rs.getLong(1). An empty result throws RuntimeException "No Idetity", as does any class other
     * than Long, Integer, Short or String.
     */
    private static Serializable getIdentifier(ResultSet rs, Class clazz)
            throws SQLException {
        if (!rs.next()) {
            throw new RuntimeException("No Idetity");
        }
        Serializable identifier;
        // Classes are compared by identity against the cached fields; each ternary fills its cache
        // on the first comparison that reaches it.
        if (clazz == (longClass == null ?
                (longClass = classForName("java.lang.Long")) :
                longClass)) {
            identifier = new Long(rs.getLong(1));
        } else if (clazz == (integerClass == null ?
                (integerClass = classForName("java.lang.Integer")) :
                integerClass)) {
            identifier = new Integer(rs.getInt(1));
        } else if (clazz == (shortClass == null ?
                (shortClass = classForName("java.lang.Short")) :
                shortClass)) {
            identifier = new Short(rs.getShort(1));
        } else if (clazz == (stringClass == null ?
                (stringClass = classForName("java.lang.String")) :
                stringClass)) {
            identifier = rs.getString(1);
        } else {
            throw new RuntimeException("this id generator generates long, integer, short or string");
        }
        return identifier;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers such as the
     * identity lookup need no catch clause.
     */
    static Class classForName(String type) {
        try {
            return Class.forName(type);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Lazily filled caches used by the identity lookup; each stays null until its first
     * comparison.
     */
    static Class longClass;
    static Class integerClass;
    static Class shortClass;
    static Class stringClass;
}
