/*
 * Builds and runs a parameterized INSERT for one table. Each column held by the InsertOrUpdate
 * base whose value DBUtils.isNULL does not reject becomes a "?" placeholder. Each entry of the
 * expression map adds its SQL text directly into VALUES. After preparing, the kept columns are
 * bound in order through DBUtils.applyColumnTypeValue. execute runs the statement once and closes
 * it.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.list.IntList;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Insert extends InsertOrUpdate {

    /**
     * Maps column name to an SQL expression written literally into VALUES instead of a bound
     * parameter; putting the same name again replaces the earlier expression.
     */
    private Map columnNameExpressionMap;

    public Insert(Table tab) {
        this(tab, DialectFactory.getDefaultDialect());
    }

    public Insert(Table tab, Dialect dialect) {
        super(tab, dialect);
        columnNameExpressionMap = new HashMap();
    }

    public void putNameExpression(String columnName, String expression) {
        columnNameExpressionMap.put(columnName, expression);
    }

    public boolean isSelfincreaseColumn(String columnName) {
        return true;
    }

    public boolean isUpdate() {
        return false;
    }

    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        if (con == null || getTable() == null)
            return null;
        // A missing dialect is replaced by the default and kept in the field for later calls.
        if (dialect == null)
            dialect = DialectFactory.getDefaultDialect();
        com.fr.base.core.list.IntList columnIndexes = new IntList();
        List columnNameSQLs = new ArrayList();
        List valueSQLs = new ArrayList();
        for (int i = 0; i < getColumnCount(); i++) {
            if (DBUtils.isNULL(getColumnValue(i)))
                continue;
            columnNameSQLs.add(dialect.column2SQL(getColumnName(i)));
            valueSQLs.add("?");
            columnIndexes.add(i);
        }

        java.util.Map.Entry entry;
        // The loop body adds the column name and the update clause adds its expression, so names
        // and values stay paired; HashMap gives these pairs no fixed order.
        for (Iterator iterator = columnNameExpressionMap.entrySet().iterator(); iterator.hasNext(); valueSQLs.add(entry.getValue())) {
            entry = (java.util.Map.Entry)iterator.next();
            columnNameSQLs.add(dialect.column2SQL((String)entry.getKey()));
        }

        // With no usable column values and no expressions nothing is prepared, and execute then
        // returns 0.
        if (valueSQLs.size() == 0)
            return null;
        StringBuffer buff = new StringBuffer();
        buff.append("INSERT INTO ").append(getTable().toStatementSQLString(dialect)).append(" (").append(BaseCoreUtils.join(columnNameSQLs, ",")).append(")").append(" VALUES (").append(BaseCoreUtils.join(valueSQLs, ",")).append(")");
        FRContext.getLogger().log(Level.INFO, buff.toString());
        PreparedStatement pst = con.prepareStatement(buff.toString());
        // Parameter positions are 1-based and follow columnIndexes, not the column numbers.
        // Example: columns a (null), b and c give columnIndexes [1,2], so b is bound at position 1
        // and c at 2.
        for (int i = 0; i < columnIndexes.size(); i++) {
            int columnIndex = columnIndexes.get(i);
            DBUtils.applyColumnTypeValue(dialect, con, getTable(), getColumnName(columnIndex), pst, i + 1, getColumnType(columnIndex), getColumnValue(columnIndex));
        }

        return pst;
    }

    /**
     * The statement is closed in finally, whether executeUpdate returns normally or throws.
     */
    public int execute(Connection con) throws SQLException {
        PreparedStatement prst = createPreparedStatement(con);
        try {
            if (prst == null)
                return 0;
            int i = prst.executeUpdate();
            return i;
        }
        finally {
            DBUtils.closeStatement(prst);
        }
    }
}
