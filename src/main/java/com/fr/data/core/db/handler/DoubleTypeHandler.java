/*
 * Binds and reads double values. Double objects are set directly and other values go through the
 * inherited string check, with parseString converting text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleTypeHandler
    extends AbstractSQLTypeHandler {

    public DoubleTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof Double)
            pst.setDouble(columnIndex, ((Double) value).doubleValue());
        else
            super.checkIsString(pst, columnIndex, value, columnType);
    }
    
    
    protected void parseString(PreparedStatement pst, int columnIndex, String value) throws Exception {
        // The text is converted by Utils.objectToNumber and narrowed to double; any exception from
        // the conversion propagates out of parseString.
        double d = Utils.objectToNumber(value, false).doubleValue();
        pst.setDouble(columnIndex, d);
    }

    /**
     * Reading goes through the inherited dealNull4BasicType rather than a typed getter.
     */
    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return dealNull4BasicType(rs, columnIndex);
    }
}
