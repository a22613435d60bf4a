/*
 * Binds timestamp values, converting java.util.Date and parsable strings, and reads columns with
 * getTimestamp.
 */
package com.fr.data.core.db.handler;

import com.fr.base.core.DateUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBTimestampTypeHandler
    implements SQLTypeHandler {

    public DBTimestampTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        // Timestamp is checked before java.util.Date because it is a subclass; in the other order
        // a Timestamp would be rebuilt from getTime.
        if (value instanceof java.sql.Timestamp)
            pst.setTimestamp(columnIndex, (java.sql.Timestamp)value);
        else
        if (value instanceof java.util.Date)
            pst.setTimestamp(columnIndex, new java.sql.Timestamp(((java.util.Date)value).getTime()));
        else if (value instanceof String) {
                java.util.Date dateValue = null;
                try {
                    // A parse exception binds SQL NULL with the caller's column type, and a null
                    // parse result binds the original text as a string. Values of other types bind
                    // nothing.
                    dateValue = DateUtils.string2Date(value.toString(), true);
                } catch (Exception e) {
                    pst.setNull(columnIndex, columnType);
                    return;
                }
                if (dateValue != null) {
                    pst.setTimestamp(columnIndex, new java.sql.Timestamp(dateValue.getTime()));
                } else
                    pst.setString(columnIndex, value.toString());
            }
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getTimestamp(columnIndex);
    }
}
