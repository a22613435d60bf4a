/*
 * Builds and runs a CREATE TABLE statement for one table from a list of column definitions.
 * Columns are added through the addColumn overloads, and the check text and foreign reference are
 * set through their setters. toStatementSQLString then joins each column's own SQL from
 * Column.toSQL. After the columns it adds a composite PRIMARY KEY clause (except for
 * SybaseDialect), one FOREIGN KEY ... REFERENCES clause and a CHECK clause.
 * createPreparedStatement prepares that text on a connection.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class CreateTable extends AbstractDML {

    /**
     * Column objects in the order they were added; this order sets both the column order in the
     * statement and the order of names inside the key clauses.
     */
    private List columnsList = new ArrayList();
    /**
     * Raw SQL placed after "CHECK "; null or blank leaves the CHECK clause out.
     */
    private String checkFilter = null;
    /**
     * Raw SQL placed after "REFERENCES "; one value serves every foreign-key column, so set it
     * whenever any column is a foreign key.
     */
    private String foreignReference = null;

    public CreateTable(Table tab) {
        this(tab, DialectFactory.getDefaultDialect());
    }

    public CreateTable(Table tab, Dialect dialect) {
        super(tab, dialect);
    }

    public void addColumn(Column col) {
        columnsList.add(col);
    }

    public void clearColumn() {
        columnsList.clear();
    }

    public Column getColumn(int index) {
        return (Column)columnsList.get(index);
    }

    public int getColumnSize() {
        return columnsList.size();
    }

    public void addColumn(String name, int valueType, int columnSize) {
        addColumn(name, valueType, columnSize, Boolean.valueOf(false), null, Boolean.valueOf(false));
    }

    public void addColumn(String name, int valueType, int columnSize, Boolean notNull, String defaultValue, Boolean selfIncrease) {
        addColumn(name, valueType, columnSize, notNull, defaultValue, selfIncrease, Boolean.valueOf(false));
    }

    /**
     * notNull is unboxed, so it must not be null, and it is inverted into allowNull: notNull true
     * gives allowNull false. The shorter overloads pass false for notNull, selfIncrease and
     * primaryKey.
     */
    public void addColumn(String name, int valueType, int columnSize, Boolean notNull, Object defaultValue, Boolean selfIncrease, Boolean primaryKey) {
        Column column = new Column();
        column.setName(name);
        column.setValueType(valueType);
        column.setColumnSize(new ColumnSize(columnSize));
        column.setAllowNull(notNull.booleanValue() ^ true);
        column.setDefaultValue(defaultValue);
        column.setPrimaryKey(primaryKey);
        column.setSelfIncrease(selfIncrease);
        addColumn(column);
    }

    /**
     * Returns null when the connection, table or dialect is missing; otherwise the built SQL is
     * logged and printed to standard output before being prepared.
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        if (con != null && getTable() != null && dialect != null) {
            String executeSQL = toStatementSQLString(dialect, con);
            FRContext.getLogger().log(Level.INFO, executeSQL.toString());
            System.out.println(executeSQL);
            return con.prepareStatement(executeSQL);
        } else {
            return null;
        }
    }

    /**
     * Example: table t with column id marked primary key and column name gives "CREATE TABLE t(<id
     * def>,<name def>,PRIMARY KEY (<id>))", where quoting comes from the dialect. Returns null
     * when there is no table or no column.
     */
    public String toStatementSQLString(Dialect dialect, Connection con) {
        if (getTable() == null)
            return null;
        if (columnsList.isEmpty())
            return null;
        String tableName = getTable().toStatementSQLString(dialect);
        StringBuffer sb = new StringBuffer("CREATE TABLE ");
        sb.append(tableName).append("(");
        int size = columnsList.size();
        for (int i = 0; i < size; i++) {
            sb.append(getColumn(i).toSQL(dialect, con, tableName));
            if (i < size - 1)
                sb.append(",");
        }

        // For SybaseDialect no PRIMARY KEY clause is appended here, even when columns are marked
        // as primary keys.
        if (!(dialect instanceof SybaseDialect)) {
            String priamrySQL = createPrimaryKeySQL();
            if (StringUtils.isNotBlank(priamrySQL))
                sb.append(",").append(priamrySQL);
        }
        String foreignKeySQL = createForeignKeySQL();
        if (StringUtils.isNotBlank(foreignKeySQL))
            sb.append(",").append(foreignKeySQL);
        String checkSQL = createCheckSQL();
        if (StringUtils.isNotBlank(checkSQL))
            sb.append(",").append(checkSQL);
        sb.append(")");
        FRContext.getLogger().log(Level.INFO, sb.toString());
        return sb.toString();
    }

    public String getCheckFilter() {
        return checkFilter;
    }

    public void setCheckFilter(String check) {
        checkFilter = check;
    }

    public String getForeignReference() {
        return foreignReference;
    }

    public void setForeignReference(String reference) {
        foreignReference = reference;
    }

    /**
     * The filter text is appended verbatim, so any parentheses must be in it, as in "(age>0)"
     * giving "CHECK (age>0)".
     */
    private String createCheckSQL() {
        if (StringUtils.isBlank(getCheckFilter()))
            return "";
        else
            return (new StringBuffer("CHECK ")).append(getCheckFilter()).toString();
    }

    /**
     * Collects every primary-key column into a single composite clause, or returns "" when none is
     * marked. Names are quoted with the instance's dialect field, not the dialect passed to
     * toStatementSQLString.
     */
    private String createPrimaryKeySQL() {
        List list = new ArrayList();
        for (int i = 0; i < getColumnSize(); i++) {
            if (getColumn(i).isPrimaryKey())
                list.add(getColumn(i));
        }

        if (list.size() < 1)
            return "";
        StringBuffer sb = new StringBuffer("PRIMARY KEY (");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(dialect.column2SQL(((Column)list.get(i)).getName()));
            if (i < size - 1)
                sb.append(",");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Collects every foreign-key column into one clause such as "FOREIGN KEY (a,b) REFERENCES "
     * followed by foreignReference as written, or returns "" when none is marked.
     */
    private String createForeignKeySQL() {
        List list = new ArrayList();
        for (int i = 0; i < getColumnSize(); i++) {
            if (getColumn(i).isForeignKey())
                list.add(getColumn(i));
        }

        if (list.size() < 1)
            return "";
        StringBuffer sb = new StringBuffer("FOREIGN KEY (");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(dialect.column2SQL(((Column)list.get(i)).getName()));
            if (i < size - 1)
                sb.append(",");
        }

        sb.append(") REFERENCES ");
        sb.append(getForeignReference());
        return sb.toString();
    }
}
