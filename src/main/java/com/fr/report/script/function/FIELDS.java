/*
 * Returns the column names of a database table as a formula array. The first argument names a
 * datasource connection, which is looked up and opened over JDBC. isTableName then checks the
 * table text against the driver's quote and extra-name characters before that text is concatenated
 * into a select-all query. The connection is closed in a finally block whether the check passes or
 * not.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.logging.Level;

public class FIELDS extends NormalFunction {

    public Object run(Object[] args) {
        if (args.length != 2)
            return Primitive.ERROR_NAME;
        // Argument 0 is the connection name and argument 1 the table name.
        String connectionName = args[0].toString();
        String tableName = args[1].toString();

        if (tableName == null || connectionName == null)
            return Primitive.NULL;

        Connection conn = FRContext.getDatasourceManager().getConnection(connectionName);
        // Only DatabaseConnection sources can be queried. An unknown name or any other connection
        // type falls through to Primitive.NULL.
        if (conn != null && conn instanceof DatabaseConnection) {
            DatabaseConnection dbCon = (DatabaseConnection) conn;

            java.sql.Connection con = null;
            // A failed connect is logged and leaves con null instead of ending the call.
            try {
                con = dbCon.createConnection();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            String[] columnNames = null;
            try {
                // A rejected name returns ERROR_VALUE before any SQL is built, and the finally
                // block still closes the connection.
                if (con != null && !isTableName(con, tableName)) {
                    return Primitive.ERROR_VALUE;
                }
                columnNames = DBUtils.checkInColumnNames(con, new StringBuffer().append("select * from ").append(tableName).toString(), 0);
            } finally {
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            }
            return new FArray(columnNames);
        }

        return Primitive.NULL;
    }

    /**
     * Accepts a name, possibly dotted such as schema.table, only when each dot-separated part
     * passes one of two tests. Either the part is wrapped in the driver's identifier quote with no
     * quote inside, or it is non-empty and made only of letters, digits, underscores and the
     * driver's extra name characters.
     */
    private static boolean isTableName(java.sql.Connection con, String name) {
        String quote = "\"";
        String extra = "";
        // If the metadata cannot be read, the defaults stay a double quote and no extra
        // characters.
        try {
            DatabaseMetaData meta = con.getMetaData();
            quote = meta.getIdentifierQuoteString();
            extra = meta.getExtraNameCharacters();
        } catch (SQLException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        // Under JDBC, a driver without identifier quoting reports a space. Trimming turns that
        // into an empty string, which turns off the quoted branch below.
        quote = quote == null ? "" : quote.trim();
        extra = extra == null ? "" : extra;
        // The -1 limit keeps empty parts. For example, "dbo.task" gives ["dbo","task"], while
        // "dbo..task" gives an empty middle part that is rejected below.
        String[] parts = name.trim().split("\\.", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // The part must be longer than two quotes, so an empty quoted part falls through to
            // the character check. That check rejects the quote character unless the driver lists
            // it as an extra character.
            if (quote.length() > 0 && part.length() > 2 * quote.length()
                    && part.startsWith(quote) && part.endsWith(quote)) {
                // A quote inside the quoted body could end the identifier early, so such a part is
                // rejected.
                if (part.substring(quote.length(), part.length() - quote.length()).indexOf(quote) >= 0) {
                    return false;
                }
                continue;
            }
            if (part.length() == 0) {
                return false;
            }
            for (int j = 0; j < part.length(); j++) {
                char c = part.charAt(j);
                // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
                if (!Character.isLetterOrDigit(c) && c != '_' && extra.indexOf(c) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "FIELDS(connectionName,tableName):\u8fd4\u56detableName\u8fd9\u4e2a\u8868\u4e2d\u7684\u6240\u6709\u5b57\u6bb5\u540d\u3002\n\u793a\u4f8b\uff1a\n\u6570\u636e\u5e93BASE\u4e2d\u6709\u4e2a\u540d\u53ebtask\u7684\u8868\u7684\u5185\u5bb9\u5982\u4e0b\uff1a\nname start  end\na    2008   2009\nb    2009   2012\n\u90a3\u4e48FIELDS(\"BASE\",\"task\")\u7b49\u4e8e[name,start,end].";
    }

    public String getEN() {
        return "FIELDS(connectionName,tableName):returns the fields' name of tableName.\nExample\uff1a\nA table named task is in the database:BASE, the content of the table as follows:\nname start  end\na    2008   2009\nb    2009   2012\nthen FIELDARRAY \"BASE\",\"task\") returns [name,start,end].";
    }

}
