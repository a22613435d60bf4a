/*
 * Passes values straight to setObject and reads them with getObject, leaving all type mapping to
 * the JDBC driver; the column type and dialect are ignored.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ObjectTypeHandler
    implements SQLTypeHandler {

    public ObjectTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        pst.setObject(columnIndex, value);
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getObject(columnIndex);
    }
}
