/*
 * Reads a query one page at a time. For each page it builds a paged SQL statement, either from the
 * dialect's limit/offset form or from a page query template filled with start row, page size, page
 * number and row count parameters. hasRow maps an absolute row index to a position within the
 * current page. It rebuilds the page query whenever the request lies before the held row or
 * outside the page, so forward reads within a page reuse the open result set. Only the current
 * row's values are kept, and a separately computed row count lets the read stop at the last row.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.core.ParameterHelper;
import com.fr.report.parameter.Parameter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public final class LayerPageQueryAdapter extends TableDataAdapter {
    private static final long serialVersionUID = 1L;
    /**
     * Parameter names under which createPageQuery passes the paging values into the page query
     * template.
     */
    public static final String STARTROW_IDENTIFIER = "fr_startrow";
    public static final String PAGESIZE_IDENTIFIER = "fr_pagesize";
    public static final String PAGE_NUMBER_IDENTIFIER = "fr_pagenumber";
    public static final String ROW_COUNT_IDENTIFIER = "fr_rowcount";
    /**
     * Absolute index of the first row of the current page; page positions are measured from it.
     */
    private transient int startRow;
    /**
     * Rows per page. It is also the divisor for the page number, so it must not be zero when a
     * template is used.
     */
    private int pageSize;
    /**
     * Position of the held row within the current page; -1 before the first read.
     */
    private transient int currentRowIndex = -1;

    private transient Object[] currentRowValue = null;

    private String rowCountQuery = null;

    /**
     * Template for a custom page query. When it is blank, paging relies on the dialect's
     * limit/offset support.
     */
    protected String pageQuery;

    /**
     * False until the first page query is built, which forces hasRow to build one on first use.
     */
    private boolean bePaged = false;
    /**
     * The unpaged query, from which each page is derived, since sql is overwritten with the paged
     * statement.
     */
    private String originalQuery;
    /**
     * User parameters passed into the template together with the paging parameters.
     */
    private Parameter[] parameters;

    public LayerPageQueryAdapter(DatabaseConnection conn, String sql, String pageQuery, Parameter[] parameters, int pageSize) {
        super(conn, sql, 0);
        this.originalQuery = sql;
        this.pageSize = pageSize;
        this.pageQuery = pageQuery;
        this.parameters = parameters;
    }

    public int getRowCount() throws TableDataException {
        return shortcutGetRowCount();
    }

    protected int shortcutGetRowCount() {
        // -1 means not yet counted. After a failure Integer.MIN_VALUE is stored and then returned
        // without retrying.
        if (shortcutRowCount == -1) {
            long startTime = System.currentTimeMillis();

            String countStr = rowCountQuery;

            // A procedure call cannot be counted without an explicit count query.
            if (countStr == null && DBUtils.isProcedure(sql)) {
                shortcutRowCount = Integer.MIN_VALUE;
				FRContext.getLogger().log(Level.WARNING, 
                        Inter.getLocText("DBTableData_Not_Get_RowCount"));
                throw new RuntimeException(Inter.getLocText("DBTableData_Not_Get_RowCount"));
            }

            java.sql.Connection conn = null;

            try {
                conn = database.createConnection();

                if (dialect == null) {
                    dialect = DialectFactory.generateDialect(conn);
                }

                if (countStr == null) {
                    // The count uses the current sql, which createPageQuery replaces with the
                    // paged statement once paging has begun.
                    countStr = dialect.getCountSql(sql);
                }

                FRContext.getLogger().log(Level.INFO, "RowCount SQL:\n" + countStr);

                Statement scount = conn.createStatement();

                ResultSet cnt = scount.executeQuery(countStr);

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
            FRContext.getLogger().log(Level.INFO, 
                    "RowCount costs " + (end - startTime) / 1000 + " s.");
        }

        return shortcutRowCount;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }
        return currentRowValue[columnIndex];
    }

    protected boolean hasRow(int rowIndex) throws TableDataException {
        // Computed against the previous page's startRow, before any repaging.
        int pageRowIndex = rowIndex - startRow;

        if (rowIndex < 0) {
            return false;
        }

        // Same row as last time, served from memory.
        if (pageRowIndex == currentRowIndex) {
            return true;
        }

        // A new page is needed on first use, for a row before the held one, or for a row past this
        // page. For example, with pageSize 20 and startRow 40, row 60 gives pageRowIndex 20 and
        // starts a page at 60.
        if (!bePaged || pageRowIndex < currentRowIndex || pageRowIndex >= pageSize) {
            try {
                releaseConnection();
            } catch (SQLException e) {
                // If releasing fails, the handles are dropped anyway and the error is logged, so
                // the new page query still goes ahead.
                connection = null;
                statement = null;
                resultSet = null;
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            // The new page begins at the requested row itself, which becomes index 0 of that page.
            createPageQuery(rowIndex);
            // The new page has not yet been read to its end.
            isCheckRowOver = false;
            bePaged = true;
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

                // Skips page rows before the target, using startRow as updated by any repaging.
                if (currentRowIndex < rowIndex - startRow) {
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

                // Reading stops at the page's last row (index pageSize - 1) or at the data's last
                // row (absolute index shortcutRowCount - 1). With pageSize 20 and startRow 40,
                // page index 19 is absolute row 59 and ends the page; that row is still returned.
                if (currentRowIndex != pageSize - 1 &&
                        currentRowIndex + startRow != shortcutRowCount - 1) {
                    return true;
                }

                // last row of the page or of the data: release the connection below
                hasData = true;
                break;
            }

            // Reached when the page has no more rows or its last row was read. The connection is
            // freed either way, and the flag stops further reads of this page.
            isCheckRowOver = true;
            releaseConnection();

            return hasData;
        } catch (Exception e) {
            // Release errors are swallowed so that the original failure, with the query and the
            // requested index, is the one thrown.
            try {
                releaseConnection();
            } catch (Exception e1) {
            }

            isCheckRowOver = true;
            throw new TableDataException(e.getMessage() +
                    "\nQuery is:" + sql + "\nrowIndex to get is:" + rowIndex,
                e);
        }
    }

    /**
     * Resets the page position so the next read starts at the page's first row.
     */
    protected void initRowValueStatus() {
        currentRowIndex = -1;
        currentRowValue = null;
    }

    /**
     * Sets sql to the statement for the page that starts at startRow and records that start. It
     * returns false when no paged form can be built.
     */
    protected boolean createPageQuery(int startRow) {
        if (StringUtils.isBlank(pageQuery)) {
            // Without a template and without limit/offset support, the full original query is used
            // and startRow keeps its previous value.
            if (!dialect.supportsLimitOffset()) {
                sql = originalQuery;
                FRContext.getLogger().log(Level.WARNING, Inter.getLocText("LayerPageReport_PageQuery_Unsupport_Msg1") + '!');

                return false;
            }

            // For example, startRow 40 with pageSize 20 asks the dialect for 20 rows beginning at
            // row 40.
            sql = dialect.getLimitString(originalQuery, startRow, pageSize);
            this.startRow = startRow;
        } else {
            this.startRow = startRow;

            // User parameters come first, followed by the four paging parameters.
            List list = new ArrayList();

            if (!ArrayUtils.isEmpty(parameters)) {
                list.addAll(Arrays.asList(parameters));
            }

            list.add(new Parameter(STARTROW_IDENTIFIER, new Integer(this.startRow)));
            list.add(new Parameter(PAGESIZE_IDENTIFIER, new Integer(pageSize)));
            // One-based page number by integer division: startRow 45 with pageSize 20 gives 45 /
            // 20 + 1 = 3.
            list.add(new Parameter(PAGE_NUMBER_IDENTIFIER, 
                    new Integer((this.startRow / pageSize) + 1)));
            // Passes whatever shortcutRowCount holds now; this does not trigger a count.
            list.add(new Parameter(ROW_COUNT_IDENTIFIER, 
                    new Integer(shortcutRowCount)));
            // The template is expanded with the combined parameter list to give the page
            // statement.
            sql = ParameterHelper.analyze4Templatee(pageQuery, (Parameter[])list.toArray(new Parameter[0]));
        }

        return true;
    }
}
