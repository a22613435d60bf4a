/*
 * Binds and reads float values. Float objects are set directly and other values go through the
 * inherited string check, with parseString converting text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FloatTypeHandler
    extends AbstractSQLTypeHandler {

    public FloatTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Float)
            pst.setFloat(columnIndex, ((Float) value).floatValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    protected void parseString(PreparedStatement pst, int columnIndex, String value) throws Exception {
        // floatValue may lose precision: a parsed Double holding 0.1 binds the nearest float, not
        // exactly 0.1.
        float f = Utils.objectToNumber(value, false).floatValue();
        pst.setFloat(columnIndex, f);
    }

    public Object getValue(ResultSet rs, int columnIndex, int sqlType, Dialect dialect)
        throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }
}
