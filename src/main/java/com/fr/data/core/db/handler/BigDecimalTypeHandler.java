/*
 * Binds and reads BigDecimal column values. BigDecimal instances are set directly and other values
 * go through the inherited string check, with parseString converting text.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.dialect.Dialect;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BigDecimalTypeHandler extends AbstractSQLTypeHandler {

    public BigDecimalTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        if (value instanceof BigDecimal) {
            BigDecimal bigDecimal = (BigDecimal)value;
            pst.setBigDecimal(columnIndex, bigDecimal);
        } else {
            // Non-BigDecimal values, including strings, are handed to the base class along with
            // the column type.
            super.checkIsString(pst, columnIndex, value, columnType);
        }
    }

    protected void parseString(PreparedStatement pst, int columnIndex, String value)
        throws Exception {
        // new BigDecimal throws NumberFormatException for text that is not a decimal number, such
        // as "12a".
        pst.setBigDecimal(columnIndex, new BigDecimal(value));
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        return rs.getBigDecimal(columnIndex);
    }
}
