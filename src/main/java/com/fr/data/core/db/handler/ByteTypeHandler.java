/*
 * Binds byte values and reads them through the inherited integer getter. Byte objects are set
 * directly and other values go through the base string check, with parseString handling text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ByteTypeHandler
    extends AbstractSQLTypeHandler {

    public ByteTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Byte)
            pst.setByte(columnIndex, ((Byte) value).byteValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return getIntegerValue(rs, columnIndex);
    }

    protected void parseString(PreparedStatement pst, int columnIndex, String value)
        throws Exception {
        // Integer.valueOf throws NumberFormatException for non-integer text such as "1.5".
        int tempint = Integer.valueOf(value).intValue();
        // Outside -127..255 the method returns without binding, so "300" sets nothing, while "12"
        // is bound as the string "12".
        if (tempint > 255 || tempint < -127)
            return;
        else
            pst.setString(columnIndex, value);
    }
}
