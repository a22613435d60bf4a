/*
 * Base for query-backed table data: it keeps the SQL and the connection description. Once opened,
 * it also holds a live JDBC connection, statement and result set that subclasses read rows from.
 * initConnectionAndResultAndCheckInColumns opens them lazily and resets the subclass row store
 * through initRowValueStatus, while checkInColumn and shortcutGetRowCount use their own
 * short-lived connections for metadata and a row count. Users register while they need the data;
 * tryDestroy releases resources only when the registry is empty, and destroy moves the status to
 * STATUS_SHUTDOWN once.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.cache.store.Status;
import com.fr.data.TableDataException;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.MSSQLDialect;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * 数据集抽象。
 * 这是数据集的抽象，所有定义放在这。
 */
public abstract class TableDataAdapter implements Serializable{
    /**
     * 注册数据集
     */
    protected Set registedDBTableData = new HashSet();

    protected DatabaseConnection database;

    protected String sql;
    //存储过程返回结果集的索引
    protected int resultIndexOfOut;
    //这是和jdbc的链接
    protected transient java.sql.Connection connection;
    protected transient Statement statement;
    protected transient ResultSet resultSet;
    //是否已经过滤完数据
    protected transient boolean isCheckRowOver = false;
    //字段类型信息
    protected transient ColumnInformation[] columnInformations = null;
    protected Status status;
    protected transient Dialect dialect = null;
    /**
     * -1 means not yet counted; shortcutGetRowCount caches any other value, including its failure
     * marker.
     */
    protected transient int shortcutRowCount = -1;//行数

    protected TableDataAdapter() {
        // With a null database, dealSQLCharset does nothing, so the SQL is kept as given.
        this(null, null, 0);
    }

    //构造方法
    protected TableDataAdapter(DatabaseConnection database, String sql, int resultIndexOfOut) {
        this.status = Status.STATUS_UNINITIALISED;
        this.database = database;
        this.sql = sql;
        this.resultIndexOfOut = resultIndexOfOut;
        this.status = Status.STATUS_ALIVE;
        // Runs after the fields are set, because it rewrites this.sql using the connection's
        // charset names.
        this.dealSQLCharset();
    }

    private void dealSQLCharset() {
        if(this.database != null
                && StringUtils.isNotBlank(this.database.getOriginalCharsetName())
                && StringUtils.isNotBlank(this.database.getNewCharsetName())) {
            try {
                // Re-encodes the SQL text in the new charset and decodes those bytes as the
                // original charset; if either name is blank the SQL is left unchanged, and an
                // unknown charset only logs a warning.
                this.sql = new String(this.sql.getBytes(this.database.getNewCharsetName()), this.database.getOriginalCharsetName());
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }


    /**
     * A HashSet holds the registrations, so registering the same object twice leaves one entry and
     * a single unRegister removes it.
     */
    public final synchronized void register(DBTableData td) {
        this.registedDBTableData.add(td);
    }

    public final synchronized void unRegister(DBTableData td) {
        this.registedDBTableData.remove(td);
    }

    public int getColumnCount() throws TableDataException {
        if (this.columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }
        return this.columnInformations.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        if (this.columnInformations == null) {
            initConnectionAndResultAndCheckInColumns();
        }
        return this.columnInformations[columnIndex].getColumnName();
    }

    protected abstract void initRowValueStatus();

    protected synchronized void initConnectionAndResultAndCheckInColumns() throws TableDataException {
        // A non-null connection means the result set is already open, so the work runs once per
        // connection; releaseConnection clears the connection to allow a reopen.
        if (this.connection != null) {
            return;
        }
        // Subclass row containers are reset before the query runs, so rows from an earlier
        // connection are not mixed with the new result set.
        initRowValueStatus();
        try {
            if(this.database == null){
                throw new TableDataException(Inter.getLocText("Utils-Connection_can_not_be_null"));
            }else{
                this.connection = this.database.createConnection();
            }
            if (this.connection == null) {
                throw new TableDataException(new StringBuffer().append(Inter.getLocText("Utils-Can_not_create_connection")).append(":").append(this.database.toString()).toString());
            }

            FRContext.getLogger().log(Level.INFO, new StringBuffer().append("SQL:\n").append(this.sql).toString());
            if (DBUtils.isProcedure(this.sql)) {
                // A stored procedure returns a statement and result set pair chosen by
                // resultIndexOfOut; the statement is kept so releaseConnection can close it.
                Object[] var = DBUtils.remoteProcedureCall(connection, sql, resultIndexOfOut);
                this.statement = (Statement) var[0];
                this.resultSet = (ResultSet) var[1];
            } else {
                if(dialect == null) {
                    dialect = DialectFactory.generateDialect(connection);
                }

                Dialect dialect = DialectFactory.generateDialect(connection);
                // An MSSQLDialect connection runs the query as a callable statement; other
                // dialects use a plain statement, setting the dialect's fetch size when it is
                // positive.
                if(dialect instanceof MSSQLDialect){
                    this.statement = this.connection.prepareCall(this.sql);
                    this.resultSet = ((CallableStatement)statement).executeQuery();
                }else {
                    this.statement = this.connection.createStatement();
                    if (dialect.getFetchSize() > 0) {
                        this.statement.setFetchSize(dialect.getFetchSize());
                    }
                    this.resultSet = statement.executeQuery(this.sql);
                }
            }
            // Column metadata is taken from the open result set only if nothing has filled it yet,
            // so columns found earlier are kept.
            if (this.columnInformations == null) {
                this.columnInformations = DBUtils.checkInColumnInformationByMetaData(this.resultSet.getMetaData());

            }
        } catch (Exception e) {
            // Any failure closes whatever was opened and is rethrown with the SQL text; errors
            // while closing are dropped so the original cause is the one reported.
            try {
                this.releaseConnection();
            } catch (Exception e1) {
            }
            throw new TableDataException(new StringBuffer().append("Query:").append(this.sql).append("\n").append(e.getMessage()).toString(), e);
        }

    }

    protected synchronized void checkInColumn() throws TableDataException {
        if (this.columnInformations != null) {
            return;
        }
        // Unlike the open path, this reads metadata on a separate connection that is closed in
        // finally, leaving the main connection untouched.
        java.sql.Connection conn = null;
        try {
            conn = this.database.createConnection();
            this.columnInformations = DBUtils.checkInColumnInformation(conn, this.sql, this.resultIndexOfOut);
        } catch (Exception e) {
            // The empty array is kept after a failure, so later calls return at once without
            // running another query.
            this.columnInformations = new ColumnInformation[0];
            throw new TableDataException(new StringBuffer().append("Query: \"").append(this.sql).append("\"\n").append(e.getMessage()).toString(), e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
                }
            }
        }

    }

    protected int shortcutGetRowCount() {
        if (shortcutRowCount == -1) {
            java.sql.Connection conn = null;
            try {
                conn = this.database.createConnection();
                if(dialect == null){
                    dialect = DialectFactory.generateDialect(conn);
                }
                // The dialect turns the query into a count query, and the first column of its
                // first row is taken as the row count.
                String countSql = dialect.getCountSql(this.sql);
                java.sql.Statement statement = conn.createStatement();
                ResultSet resultSet = statement.executeQuery(countSql);
                resultSet.next();
                shortcutRowCount = resultSet.getInt(1);
                resultSet.close();
                statement.close();
            } catch (Exception ex) {
                // 取行数失败时标记为Integer.MIN_VALUE
                shortcutRowCount = Integer.MIN_VALUE;
            } finally {
                if (conn != null) {
                    try {
                        conn.close();

                    } catch (SQLException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }

        }
        return shortcutRowCount;
    }

    public abstract int getRowCount() throws TableDataException;

    public abstract Object getValueAt(int i, int j) throws TableDataException;

    protected abstract boolean hasRow(int row) throws TableDataException;

    /**
     * 适当的关闭数据库连接。
     *
     * @exception SQLException 创建或关闭链接异常。
     *
     * @see #destroy()
     *
     */
    public final synchronized void tryDestroy() throws SQLException {
        // Destruction waits until every registered user has called unRegister.
        if (this.registedDBTableData.isEmpty()) {
            this.destroy();
        }
    }

    /**
     * 停止一个数据库连接。
     *
     * @exception SQLException 创建或关闭链接异常。
     *
     */
    private final synchronized void destroy() throws SQLException {
        // The status check makes repeated destroy calls, whether from tryDestroy or finalize, run
        // release only once.
        if (this.status != Status.STATUS_SHUTDOWN) {
            this.release();
            this.status = Status.STATUS_SHUTDOWN;

        }
    }

    /**
     * 停止一个所有的动作。
     *
     * @exception SQLException 创建或关闭链接异常。
     *
     */
    protected void release() throws SQLException {
        this.releaseConnection();
    }

    //释放连接
    protected synchronized void releaseConnection() throws SQLException {
        // Closes the result set, then the statement, then the connection, and nulls all three so
        // initConnectionAndResultAndCheckInColumns opens a fresh connection next time.
        if (this.connection != null) {
            if (this.resultSet != null) {
                this.resultSet.close();
            }
            if (this.statement != null) {
                this.statement.close();
            }
            this.connection.close();
            this.connection = null;
            this.statement = null;
            this.resultSet = null;
        }
    }

    /**
     * finalize方法。
     *
     * @exception Throwable 异常。
     *
     */
    public synchronized void finalize() throws Throwable {
        super.finalize();
        this.destroy();
    }
}
