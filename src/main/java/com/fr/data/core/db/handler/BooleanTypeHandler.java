/*
 * Binds and reads boolean column values. Boolean objects are set directly and other values go
 * through the inherited string check, with parseString handling text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanTypeHandler extends AbstractSQLTypeHandler {

    public BooleanTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Boolean)
            pst.setBoolean(columnIndex, ((Boolean) value).booleanValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }

    protected void parseString(PreparedStatement pst, int columnIndex, String value)
        throws Exception {
        // Boolean.valueOf is true only for "true" in any letter case; every other string, such as
        // "1" or "yes", binds false.
        pst.setBoolean(columnIndex, Boolean.valueOf(value).booleanValue());
    }
}
