/*
 * Binds date values and reads date columns, with OracleDialect handled specially. For Oracle,
 * parsed strings are bound as Timestamp and reads use getTimestamp, which keeps the time of day
 * that java.sql.Date drops.
 */
package com.fr.data.core.db.handler;

import com.fr.base.core.DateUtils;
import com.fr.data.core.db.YearDate;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.OracleDialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DateTypeHandler
    implements SQLTypeHandler {

    public DateTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        // java.sql.Date is tested before java.util.Date, its superclass, so it is bound without
        // conversion.
        if (value instanceof java.sql.Date)
            pst.setDate(columnIndex, (java.sql.Date)value);
        else if (value instanceof java.util.Date)
            pst.setDate(columnIndex, new java.sql.Date(((java.util.Date)value).getTime()));
        else if (value instanceof String) {
                java.util.Date dateValue = null;
                try {
                    // A parse exception binds SQL NULL with the caller's column type; a null
                    // result binds the raw text as a string.
                    dateValue = DateUtils.string2Date(value.toString(), true);
                } catch (Exception e) {
                    pst.setNull(columnIndex, columnType);
                    return;
                }
                if (dateValue != null) {
                   if (dialect instanceof OracleDialect)
                        pst.setTimestamp(columnIndex, new Timestamp(dateValue.getTime()));
                    else
                        pst.setDate(columnIndex, new java.sql.Date(dateValue.getTime()));
                } else {
                    pst.setString(columnIndex, value.toString());
                }
            } else if (value instanceof YearDate) {
                // YearDate values are bound as their string form; values of any other type bind
                // nothing.
                pst.setString(columnIndex, value.toString());
            }
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        // Only the dialect decides the getter; the column type argument is not used.
        if (dialect instanceof OracleDialect)
            return rs.getTimestamp(columnIndex);
        else
            return rs.getDate(columnIndex);
    }
}
