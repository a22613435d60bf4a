/*
 * Binds and reads int values. Integer objects are set directly and other values go through the
 * inherited string check, with parseString converting text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IntegerTypeHandler
    extends AbstractSQLTypeHandler {

    public IntegerTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Integer)
            pst.setInt(columnIndex, ((Integer) value).intValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    protected void parseString(PreparedStatement pst, int columnIndex, String value) throws Exception {
        // intValue truncates toward zero, so if the parsed Number is a Double holding 3.7, the
        // bound value is 3.
        int i = Utils.objectToNumber(value, false).intValue();
        pst.setInt(columnIndex, i);
    }

    public Object getValue(ResultSet rs, int columnIndex, int sqlType, Dialect dialect)
        throws SQLException {
        // Reads go through the inherited getIntegerValue, the same getter the byte handler uses.
        return getIntegerValue(rs, columnIndex);
    }
}
