/*
 * Binds strings as character streams and reads text columns according to their JDBC type. Clob
 * results are wrapped in ClobDelegate.
 */
package com.fr.data.core.db.handler;

import com.fr.base.StringUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.util.Utils;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ClobTypeHandler
    implements SQLTypeHandler {

    public ClobTypeHandler() {
    }

    public void setValue(PreparedStatement pst, int columnIndex, Object value, int columnType, Dialect dialect)
        throws SQLException {
        // The cast requires a String or null; null is bound as SQL NULL with type 2005,
        // java.sql.Types.CLOB.
        String clob = (String)value;
        if (clob != null)
            pst.setCharacterStream(columnIndex, new StringReader(clob), clob.length());
        else
            pst.setNull(columnIndex, 2005);
    }

    public Object getValue(ResultSet rs, int columnIndex, int columnType, Dialect dialect)
        throws SQLException {
        // -1 is java.sql.Types.LONGVARCHAR, read whole from the character stream into a String.
        if (columnType == -1)
            return Utils.reader2String(rs.getCharacterStream(columnIndex));
        // For 1111, java.sql.Types.OTHER, non-blank text is returned directly, and only blank or
        // null text falls back to the Clob.
        if (columnType == 1111) {
            String text = rs.getString(columnIndex);
            if (!StringUtils.isBlank(text)) {
                return text;
            } else {
                Clob c = rs.getClob(columnIndex);
                return new ClobDelegate(c);
            }
        }
        Clob c = rs.getClob(columnIndex);
        return new ClobDelegate(c);
    }
}
