/*
 * Reads SQL REF columns with getRef and binds java.sql.Ref values with setRef; any other value
 * leaves the parameter unset.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RefTypeHandler
    implements SQLTypeHandler {

    public RefTypeHandler() {
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getRef(columnIndex);
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Ref)
            pst.setRef(columnIndex, (Ref)value);
    }
}
