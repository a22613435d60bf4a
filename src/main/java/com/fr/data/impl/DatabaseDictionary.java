/*
 * Maps keys to display values read from a whole database table, loading the table once into a
 * cached list of model/view pairs. The list is built on the first get or entrys call: a select
 * over schema and tableName runs through a DBTableData, and the result goes to the inherited
 * createMVList with the key and value column indexes. Each setter that changes the source or the
 * columns drops the cache so the next lookup reloads. Settings round-trip through XML, and a
 * smaller set through JSON, where the connection is carried only by name.
 */
package com.fr.data.impl;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DatabaseDictionary extends FormulaDisplayDictionary {
    protected DatabaseConnection databaseConnection;
    protected String tableName;
    protected String schema;

    /**
     * Cached pairs; null means not built yet or invalidated, and it is transient so it is rebuilt
     * after deserialization.
     */
    private transient List kvs;

    public DatabaseDictionary() {
        // Delegates with an empty JDBC connection, an empty table name, key column 1 and value
        // column 2.
        this(new JDBCDatabaseConnection(), "", 1, 2);
    }

    public DatabaseDictionary(DatabaseConnection databaseConnection,
                              String tableName,
                              int keyColumnIndex,
                              int valueColumnIndex) {
        setDatabaseConnection(databaseConnection);
        setTableName(tableName);
        setKeyColumnIndex(keyColumnIndex);
        setValueColumnIndex(valueColumnIndex);
    }

    public DatabaseConnection getDatabaseConnection() {
        return databaseConnection;
    }

    public void setDatabaseConnection(DatabaseConnection databaseConnection) {
        this.databaseConnection = databaseConnection;
        kvs = null;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
        kvs = null;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        kvs = null;
    }

    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    public void setKeyColumnIndex(int keyColumnIndex) {
        // Clears the cache only when the index really changes, so setting the same value keeps the
        // loaded pairs.
        if (this.keyColumnIndex != keyColumnIndex) {
            this.keyColumnIndex = keyColumnIndex;
            kvs = null;
        }
    }

    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        if (this.valueColumnIndex != valueColumnIndex) {
            this.valueColumnIndex = valueColumnIndex;
            kvs = null;
        }
    }

    public void reset() {
        kvs = null;
    }

    /**
     * Builds the pairs only when the cache is empty, so the calculator given on the first call is
     * the one used until reset or a setter clears the cache. With no connection, an empty list is
     * cached, so lookups return null.
     */
    private void createKVS(Calculator calculator) {
        if (kvs == null) {
            if (databaseConnection != null) {
                kvs = createMVList(new DBTableData(databaseConnection, DataUtils.createSelectSQL(schema, tableName)), calculator);
            } else {
                kvs = Collections.EMPTY_LIST;
            }
        }
    }

    /**
     * Scans the cached pairs in order and returns the view of the first pair whose model equals
     * the key under ComparatorUtils. When a key appears more than once the first match wins, and
     * null is returned when there is no match.
     */
    public Object get(Object key, Calculator calculator) {
        createKVS(calculator);
        int len = kvs.size();
        for (int i = 0; i < len; i++) {
            Dictionary.MV mv = (Dictionary.MV) kvs.get(i);
            if (ComparatorUtils.equals(mv.getModel(), key)) {
                return mv.getView();
            }
        }
        return null;
    }

    public String[] getDependence() {
        return new String[0];
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Walks the outer kvs list by position and reads the field on every call; remove does nothing.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;

        public boolean hasNext() {
            return next < kvs.size();
        }

        public Object next() {
            Object o = kvs.get(next);
            next++;
            return o;
        }

        public void remove() {
        }
    }

    /**
     * Fills the cache before handing out the iterator, because the iterator reads kvs directly.
     */
    public Iterator entrys(Calculator calculator) {
        createKVS(calculator);
        return new EntryIterator();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The same attributes are accepted under any of the three tag names.
            if ("DBDictAttr".equals(tagName) ||
                    "DBMapAttr".equals(tagName) ||
                    "JDBCMapAttr".equals(tagName)) {

                String tablen;
                if ((tablen = reader.getAttr("tableName")) != null) {
                    setTableName(tablen);
                }

                String schemaName;
                if ((schemaName = reader.getAttr("schemaName")) != null) {
                    setSchema(schemaName);
                }

                String kI;
                // "ki" and "vi" hold zero-based indexes stored as they are.
                if ((kI = reader.getAttr("ki")) != null) {
                    setKeyColumnIndex(Integer.parseInt(kI));
                }

                String vI;
                if ((vI = reader.getAttr("vi")) != null) {
                    setValueColumnIndex(Integer.parseInt(vI));
                }

                String kcolumni;
                // "keyColumnIndex" and "valueColumnIndex" are one-based and are converted by
                // subtracting 1, so "2" becomes 1; because they are read after ki and vi, they win
                // when both are present.
                if ((kcolumni = reader.getAttr("keyColumnIndex")) != null) {
                    setKeyColumnIndex(Integer.parseInt(kcolumni) - 1);
                }

                String vcolumni;
                if ((vcolumni = reader.getAttr("valueColumnIndex")) != null) {
                    setValueColumnIndex(Integer.parseInt(vcolumni) - 1);
                }
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                // Any connection type read here is kept as long as it is a DatabaseConnection;
                // other types leave the current connection in place.
                Connection conn = DataXMLUtils.readXMLConnection(reader);
                if (conn instanceof DatabaseConnection) {
                    this.setDatabaseConnection((DatabaseConnection) conn);
                }
            } else if ("JDBCDatabase".equals(tagName)) {
                JDBCDatabaseConnection conn = new JDBCDatabaseConnection();
                reader.readXMLObject(conn);
                setDatabaseConnection(conn);
            } else if ("Condition".equals(tagName)) {
                this.setCondition(DataXMLUtils.readCondition(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always writes the zero-based ki/vi form, never the one-based attribute names.
        writer.startTAG("DBDictAttr")
                .attr("tableName", getTableName())
                .attr("schemaName", getSchema())
                .attr("ki", getKeyColumnIndex())
                .attr("vi", getValueColumnIndex())
                .end();

        if (getDatabaseConnection() != null) {
            DataXMLUtils.writeXMLConnection(writer, getDatabaseConnection());
        }

        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
    }

    /**
     * After the superclass copy, the connection and the condition are cloned so the copy does not
     * share those mutable objects with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        DatabaseDictionary dbDic = (DatabaseDictionary) super.clone();

        if (databaseConnection != null) {
            dbDic.databaseConnection = (DatabaseConnection) getDatabaseConnection().clone();
        }
        if (condition != null) {
            dbDic.condition = (Condition) condition.clone();
        }
        return dbDic;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DatabaseDictionary)) {
            return false;
        }
        // Equal only when the superclass check passes and the indexes, condition, table name,
        // schema and connection all match.
        return super.equals(obj) && keyColumnIndex == ((DatabaseDictionary) obj).keyColumnIndex && valueColumnIndex == ((DatabaseDictionary) obj).valueColumnIndex && ComparatorUtils.equals(condition, ((DatabaseDictionary) obj).condition)
                && ComparatorUtils.equals(tableName, ((DatabaseDictionary) obj).tableName)
                && ComparatorUtils.equals(schema, ((DatabaseDictionary) obj).schema)
                && ComparatorUtils.equals(databaseConnection, ((DatabaseDictionary) obj).databaseConnection);
    }

    public String toString() {
        return new StringBuffer().append("DBDictionary").append(this.databaseConnection).append("[TableName:").append(this.getTableName()).append("]").toString();
    }

    /**
     * Carries the zero-based indexes and the table name; the schema and condition are not
     * included.
     */
    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("keyIndex", getKeyColumnIndex());
        jo.put("valueIndex", getValueColumnIndex());
        // Only a NameDatabaseConnection has a name to send; parseJSON reads it back as one.
        if (databaseConnection instanceof NameDatabaseConnection) {
            jo.put("databaseName", ((NameDatabaseConnection) databaseConnection).getName());
        }
        jo.put("tableName", this.tableName);
        return jo;
    }

    /**
     * Each key is optional and only the ones present are applied; a databaseName is turned into a
     * NameDatabaseConnection, which matches what createJSON emits.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("keyIndex")) {
            setKeyColumnIndex(jo.getInt("keyIndex"));
        }
        if (jo.has("valueIndex")) {
            setValueColumnIndex(jo.getInt("valueIndex"));
        }
        if (jo.has("databaseName")) {
            setDatabaseConnection(new NameDatabaseConnection(jo.getString("databaseName")));
        }
        if (jo.has("tableName")) {
            setTableName(jo.getString("tableName"));
        }
    }
}
