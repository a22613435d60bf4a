/*
 * Reads query results into an MBBTable store row by row, pulling from the open result set only as
 * far as a requested row index. hasRow is the one method that advances the cursor, and getValueAt
 * and getRowCount call it first. Once the result set is exhausted or a read fails, the
 * isCheckRowOver flag stops further reads and the connection is released. initRowValueStatus sizes
 * the store from the column count and shortcutGetRowCount.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.list.MBBTable;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.SQLException;
import java.util.logging.Level;


public final class DiskCacheAdapter extends TableDataAdapter {

    /**
     * Null until initRowValueStatus succeeds; afterwards it holds every row read so far, indexed
     * by column first.
     */
    private transient MBBTable mbb_table = null;

    public DiskCacheAdapter(DatabaseConnection conn, String query, int resultIndexOfOut) {
        super(conn, query, resultIndexOfOut);
    }

    /**
     * The column information is checked before the store is sized; a TableDataException is printed
     * and leaves the store null.
     */
    protected void initRowValueStatus() {
        try {
            checkInColumn();
            this.mbb_table = new MBBTable(getColumnCount(), shortcutGetRowCount());
        } catch (TableDataException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because it moves the cursor and appends to the shared store. Rows already
     * stored answer at once; otherwise rows are read until the stored count passes rowIndex. For
     * example, with rows 0 to 2 stored and rowIndex 4, two more rows are read, the count reaches
     * 5, which is greater than 4, and it returns true.
     */
    protected synchronized boolean hasRow(int rowIndex) throws TableDataException {

        if (this.mbb_table != null
                && this.mbb_table.columnCount() > 0
                && this.mbb_table.rowCount() > rowIndex) {
            return true;
        }

        if (this.isCheckRowOver) {
            return false;
        }

        initConnectionAndResultAndCheckInColumns();

        // Without a connection it answers false but does not set isCheckRowOver, so a later call
        // tries again.
        if (this.connection == null) {
            return false;
        }

        Dialect dialect = DialectFactory.generateDialect(this.connection);

        int columnCount = this.getColumnCount();
        // The charset names are passed to each value conversion so string data can be re-encoded
        // as it is read.
        String originalCharsetName = this.database.getOriginalCharsetName();
        String newCharsetName = this.database.getNewCharsetName();
        int tRowCount = this.mbb_table.rowCount();

        try {
            while (this.resultSet.next()) {

                for (int i = 0; i < columnCount; i++) {
                    try {
                        this.mbb_table.addValueAt(i, DataUtils.getResultSetObject(this.resultSet, this.columnInformations[i].getColumnType(),
                                i + 1, originalCharsetName, newCharsetName, dialect));
                    } catch (SQLException e) {
                        // A column that fails to read is stored as null, keeping every row the
                        // full column width.
                        this.mbb_table.addValueAt(i, null);
                    }
                }
                tRowCount++;
                if (tRowCount > rowIndex) {
                    return true;
                }
            }

            // The result set is exhausted: later calls skip reading, and the connection is given
            // back now.
            this.isCheckRowOver = true;

            this.releaseConnection();

            return tRowCount > rowIndex;
        } catch (Exception e) {
            // On any other failure the connection is released and the read is marked finished so
            // it is not retried, then the error is rethrown with the SQL and the requested row.
            try {
                this.releaseConnection();
            } catch (Exception e2) {
                FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
            }

            this.isCheckRowOver = true;
            throw new TableDataException(
                    new StringBuffer().append(e.getMessage()).append(
                            "\nQuery is:").append(sql).
                            append("\nrowIndex to get is:").append(rowIndex).toString(),
                    e
            );
        }
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        // Returns null for a row that does not exist; the store is indexed column first, hence the
        // swapped arguments.
        return hasRow(row) ? this.mbb_table.getValueAt(column, row) : null;
    }

    public int getRowCount() throws TableDataException {

        // Asking for row Integer.MAX_VALUE forces every remaining row to be read before the count
        // is taken.
        this.hasRow(Integer.MAX_VALUE);
        return this.mbb_table.rowCount();
    }

    /**
     * Clears the stored rows before the superclass releases the database resources.
     */
    protected void release() throws SQLException {
        if (this.mbb_table != null) {
            mbb_table.clear();
        }

        super.release();
    }

}
