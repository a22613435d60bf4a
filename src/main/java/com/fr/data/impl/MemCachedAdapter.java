/*
 * Reads a query's rows into an in-memory list as they are requested, so any row already read can
 * be fetched again in any order. hasRow pulls rows from the open result set only until the list
 * reaches the requested index, and it frees the connection once the result set is exhausted.
 * getRowCount forces a full read. hasRow and release are synchronized on the instance, so filling
 * and clearing the cache do not interleave.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class MemCachedAdapter extends TableDataAdapter {

    private static final long serialVersionUID = 1L;
    /**
     * Every row read so far, each an Object[] indexed by column; created by initRowValueStatus.
     */
    private List row_list;

    public MemCachedAdapter(DatabaseConnection conn, String sql, int resultSetType) {
        super(conn, sql, resultSetType);
    }


    public int getRowCount() throws TableDataException {
        // No list size can exceed Integer.MAX_VALUE, so this reads every remaining row before
        // counting.
        hasRow(Integer.MAX_VALUE);
        return row_list.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
            throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }

        return ((Object[])row_list.get(rowIndex))[columnIndex];
    }

    protected synchronized boolean hasRow(int rowIndex) throws TableDataException {

        // Already cached: with 5 rows stored, requests for rows 0 to 4 answer true at once.
        if((row_list != null) && (row_list.size() > rowIndex)){
            return true;
        }
        // The result set was exhausted earlier, so nothing exists beyond the cached rows.
        if (isCheckRowOver) {
            return false;
        }

        initConnectionAndResultAndCheckInColumns();
        if (connection == null) {
            return false;
        }

        Dialect dialect = DialectFactory.generateDialect(connection);

        int columnCount = getColumnCount();

        String originalCharsetName = database.getOriginalCharsetName();
        String newCharsetName = database.getNewCharsetName();


        try {
            while (resultSet.next()) {
                Object[] currentRowValue = new Object[columnCount];

                for (int i = 0; i < columnCount; i++) {
                    try {

                        currentRowValue[i] = DataUtils.getResultSetObject(resultSet, 
                                columnInformations[i].getColumnType(), i + 1,
                                originalCharsetName, newCharsetName, dialect);
                    } catch (SQLException e) {
                        // A column that fails to read is stored as null rather than failing the
                        // whole row.
                        currentRowValue[i] = null;
                    }
                }
                row_list.add(currentRowValue);
                // Stops as soon as the requested row is cached and leaves the result set open for
                // later requests.
                if(row_list.size()>rowIndex){
                    return true;
                }
            }
			// End of data: set the flag, release the connection, then answer from the cache.
			isCheckRowOver = true;
			releaseConnection();
			return row_list.size() > rowIndex;
        } catch (Exception e) {
            try {
                releaseConnection();
            } catch (Exception e1) {
                FRContext.getLogger().log(Level.WARNING, "Error happens while releaseConnection");
            }

            if (e.getCause() != null) {
                FRContext.getLogger().log(Level.WARNING, 
                        "Caused By:" + e.getCause().getMessage(), e.getCause());
            }

            isCheckRowOver = true;
            throw new TableDataException(e.getMessage() +
                    "\nQuery is:" + sql + "\nrowIndex to get is:" + rowIndex,
                e);
        }
    }

    protected void initRowValueStatus() {
        row_list = new ArrayList();
    }


    protected synchronized void release() throws SQLException{
        if(row_list != null){
            row_list.clear();
        }
        // Clearing the flag along with the cache lets a later hasRow run the query again instead
        // of reporting no rows.
        isCheckRowOver = false;
        super.release();
    }


}
