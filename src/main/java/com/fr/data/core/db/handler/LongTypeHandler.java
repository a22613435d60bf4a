/*
 * Binds and reads long values. Long objects are set directly and other values go through the
 * inherited string check, with parseString converting text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LongTypeHandler
    extends AbstractSQLTypeHandler {

    public LongTypeHandler() {
    }
    
    protected void parseString(PreparedStatement pst, int columnIndex, String value) throws Exception {
        // longValue truncates toward zero, so if the parsed Number is a Double holding -2.9, the
        // bound value is -2.
        long l = Utils.objectToNumber(value, false).longValue();
        pst.setLong(columnIndex, l);
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Long)
            pst.setLong(columnIndex, ((Long) value).longValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }
}
