/*
 * Reads a SQL query forward-only and keeps only the most recently read row in memory. getValueAt
 * goes through hasRow, which advances the shared result set to the requested index. Callers must
 * therefore ask for rows in non-decreasing order, and asking for an earlier row raises
 * TableDataException. The row count comes from a separate count query, and once known it lets
 * hasRow detect the last row and release the connection early.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

public final class LayerAdapter extends TableDataAdapter {
    private static final long serialVersionUID = 1L;
    /**
     * Zero-based index of the row held in currentRowValue; -1 means nothing has been read from the
     * current result set.
     */
    private transient int currentRowIndex = -1;

    /**
     * Values of that single row, indexed by column; earlier rows are not kept.
     */
    private transient Object[] currentRowValue = null;

    /**
     * When set, this text is used as the count query instead of the one the dialect derives from
     * sql.
     */
    private String rowCountQuery = null;


    public LayerAdapter(DatabaseConnection conn, String sql) {
        super(conn, sql, 0);
    }

    public int getRowCount() throws TableDataException {
        // The count comes from a count query, not from reading the rows themselves.
        return shortcutGetRowCount();
    }

    protected int shortcutGetRowCount() {
        // -1 marks a count not yet taken. A failed count stores Integer.MIN_VALUE, so later calls
        // return that value without querying again.
        if (shortcutRowCount == -1) {
            long startTime = System.currentTimeMillis();
            String countStr = rowCountQuery;

            // A stored procedure call cannot be wrapped in a count query, so without an explicit
            // count query this fails at once.
            if (countStr == null && DBUtils.isProcedure(sql)) {
                shortcutRowCount = Integer.MIN_VALUE;
                
                FRContext.getLogger().log(Level.WARNING, 
                        Inter.getLocText("DBTableData_Not_Get_RowCount"));
                throw new RuntimeException(Inter.getLocText("DBTableData_Not_Get_RowCount"));
            }

            java.sql.Connection conn = null;
            try {
                // Counting uses its own connection, closed in finally, apart from the one hasRow
                // reads through.
                conn = database.createConnection();

                // The dialect is created once and kept for later counts.
                if (dialect == null) {
                    dialect = DialectFactory.generateDialect(conn);
                }

                if (countStr == null) {
                    countStr = dialect.getCountSql(sql);
                }

                FRContext.getLogger().log(Level.INFO, "RowCount SQL:\n" + countStr);

                Statement scount = conn.createStatement();

                ResultSet cnt = scount.executeQuery(countStr);

                // The count query yields one row whose first column holds the total.
                cnt.next();

                shortcutRowCount = cnt.getInt(1);
                cnt.close();
                scount.close();
            } catch (Exception e) {
                shortcutRowCount = Integer.MIN_VALUE;
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }

            long end = System.currentTimeMillis();
            // Elapsed time is logged in whole seconds, so 2500 ms logs as 2 s.
            FRContext.getLogger().log(Level.INFO, 
                    "RowCount costs " + (end - startTime) / 1000 + " s.");
        }

        return shortcutRowCount;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        // hasRow positions currentRowValue on rowIndex or reports that the row is absent. A column
        // whose read failed holds null.
        if (!hasRow(rowIndex)) {
            return null;
        }

        return currentRowValue[columnIndex];
    }

    protected boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }

        // Repeated reads of the same row come from memory without touching the result set.
        if (rowIndex == currentRowIndex) {
            return true;
        }

        // The cursor only moves forward, so an earlier row cannot be re-read. dealWithException
        // releases the connection and throws.
        if (rowIndex < currentRowIndex) {
            dealWithException(new Exception("Error Index!"), rowIndex);
        } else if (isCheckRowOver) {
            return false;
        }

        initConnectionAndResultAndCheckInColumns();

        if (connection == null) {
            return false;
        }


        Dialect dialect = DialectFactory.generateDialect(connection);

        int columnCount = getColumnCount();
        boolean hasData = false;

        try {
            String originalCharsetName = database.getOriginalCharsetName();
            String newCharsetName = database.getNewCharsetName();

            while (resultSet.next()) {
                currentRowIndex++;

                // Rows before the target are passed over without copying their values; asking for
                // row 5 after row 2 skips rows 3 and 4.
                if (currentRowIndex < rowIndex) {
                    continue;
                }

                currentRowValue = new Object[columnCount];

                for (int i = 0; i < columnCount; i++) {
                    try {

                        currentRowValue[i] = DataUtils.getResultSetObject(resultSet, 
                                columnInformations[i].getColumnType(), i + 1,
                                originalCharsetName, newCharsetName, dialect);
                    } catch (SQLException e) {
                    	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
                // With a known count, reaching index shortcutRowCount - 1 ends the read. For
                // example, with 10 rows, fetching row 9 falls through, releases the connection and
                // still returns true. With the count unset (-1) this test never matches and the
                // connection stays open.
                if (currentRowIndex != shortcutRowCount - 1) {
                    return true;
                }
                // last row reached: release the connection below
                hasData = true;
                break;
            }
            // The result set ran out before rowIndex, so the number of rows actually read becomes
            // the count; a last index of 3 gives 4.
            if (!hasData) {
                shortcutRowCount = currentRowIndex + 1;
            }
            // Marks the data as exhausted so that later forward requests return false without
            // reopening.
            isCheckRowOver = true;
            releaseConnection();

            return hasData;
        } catch (Exception e) {
            dealWithException(e, rowIndex);
        }

        return hasData;
    } 

    /**
     * Always ends in a TableDataException that carries the query and the requested index. A
     * failure while releasing is ignored, so the original error is the one reported.
     */
    private void dealWithException(Exception e, int rowIndex)
            throws TableDataException {
        try {
            releaseConnection();
        } catch (Exception e1) {
        }

        isCheckRowOver = true;
        throw new TableDataException(e.getMessage() +
                "\nQuery is:" + sql + "\nrowIndex to get is:" + rowIndex, e);
    }

    /**
     * Resets the position so the next read starts again from row 0.
     */
    protected void initRowValueStatus() {
        currentRowIndex = -1;
        currentRowValue = null;
    }
}
