/*
 * Binds java.sql.Array values to statement parameters and reads columns back with
 * ResultSet.getArray; a value of any other type leaves the parameter unset.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArrayTypeHandler
    implements SQLTypeHandler {

    public ArrayTypeHandler() {
    }

    /**
     * Only an Array instance is bound; null or other types return without calling the statement.
     */
    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Array)
            pst.setArray(columnIndex, (Array)value);
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getArray(columnIndex);
    }
}
