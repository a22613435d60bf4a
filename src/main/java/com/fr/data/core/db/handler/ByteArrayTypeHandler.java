/*
 * Binds byte[] values with setBytes and reads columns with getBytes; values of other types leave
 * the parameter unset.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ByteArrayTypeHandler
    implements SQLTypeHandler {

    public ByteArrayTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof byte[])
            pst.setBytes(columnIndex, (byte[])value);
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getBytes(columnIndex);
    }
}
