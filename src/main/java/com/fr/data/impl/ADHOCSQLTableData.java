/*
 * Builds a data set from a named database connection plus an SQL query string, and serves it
 * through the read methods of ADHOCTableData. It is created lazily and kept in the inherited dt
 * field. It is built only when both the connection name and the query are non-empty. Once built,
 * it is not rebuilt when either value changes. Both values are stored in XML under
 * DBConnectionName and Query tags and in JSON under dbConnectionName and query, and the JSON
 * output also carries type 1. Each reader and writer delegates description and semantic to the
 * superclass first.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.DatasourceManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Semantic;
import com.fr.data.TableData;

public class ADHOCSQLTableData extends ADHOCTableData {

    /**
     * Written under the JSON key type by createJSON; the named variant writes 0.
     */
    public static int TYPE = 1;
    private String dbConnectionName = null;
    /**
     * The SQL text handed to DBTableData when the table data is first built.
     */
    private String query = null;

    public ADHOCSQLTableData() {

    }

    /**
     * Constructor
     */
    public ADHOCSQLTableData(String dbConnectionName, String query, String description, Semantic semantic) {
        this.dbConnectionName = dbConnectionName;
        this.query = query;
        this.setDescription(description);
        this.setSemantic(semantic);
    }

    protected TableData createTableData() {
        if (dt == null) {
            DatasourceManager mgr = FRContext.getDatasourceManager();
            // Both values are required; if either is null or empty, nothing is built and null is
            // returned until a later call finds both set.
            if (StringUtils.isNotEmpty(query) && StringUtils.isNotEmpty(dbConnectionName)) {
                // The object returned by the manager is cast to DatabaseConnection, so a
                // connection of another type raises ClassCastException here.
                dt = new DBTableData((DatabaseConnection) mgr.getConnection(dbConnectionName), query);
            }
        }
        return dt;
    }

    /**
     * 数据库连接名称
     *
     * @return 数据库连接名称
     */
    public String getDbConnectionName() {
        return this.dbConnectionName;
    }

    /**
     * 设置数据库连接名称
     *
     * @param dbConnectionName 数据库连接名称
     */
    public void setDbConnectionName(String dbConnectionName) {
        this.dbConnectionName = dbConnectionName;
    }

    /**
     * SQL查询语句
     *
     * @return SQL查询语句
     */
    public String getQuery() {
        return this.query;
    }

    /**
     * 设置SQL查询语句
     *
     * @param query SQL查询语句
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * 读取XML
     *
     * @param reader    xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // After the superclass has checked this node, each child is matched against the two tags;
        // any other tag is ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBConnectionName".equals(tagName)) {
                this.setDbConnectionName(reader.getElementValue());
            } else if ("Query".equals(tagName)) {
                this.setQuery(reader.getElementValue());
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer    xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The two tags are written independently, and each is skipped when its value is null or
        // empty, so a partial object round-trips with the missing value left null.
        if (StringUtils.isNotEmpty(this.dbConnectionName)) {
            writer.startTAG("DBConnectionName").textNode(this.dbConnectionName).end();
        }
        if (StringUtils.isNotEmpty(this.query)) {
            writer.startTAG("Query").textNode(this.query).end();
        }
    }

    /**
     * 解析JSON
     *
     * @param jo JSONObject
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Each key is applied only if present; an absent key keeps the current value rather than
        // clearing it.
        if (jo.has("dbConnectionName")) {
            this.setDbConnectionName(jo.getString("dbConnectionName"));
        }
        if (jo.has("query")) {
            this.setQuery(jo.getString("query"));
        }
    }

    /**
     * 输出JSON
     *
     * @return JSONObject
     */
    @Override
    public JSONObject createJSON() throws Exception {
        JSONObject jo = super.createJSON();
        // type is added on top of the superclass's description and semantic keys.
        jo.put("type", TYPE);
        if (StringUtils.isNotEmpty(this.dbConnectionName)) {
            jo.put("dbConnectionName", this.getDbConnectionName());
        }
        if (StringUtils.isNotEmpty(this.query)) {
            jo.put("query", this.getQuery());
        }
        return jo;
    }

    /**
     * 比较两个数据集
     *
     * @param obj 比较对象
     */
    @Override
    public boolean equals(Object obj) {
        // Connection name, query, description and semantic must all match; the cached dt takes no
        // part.
        return obj instanceof ADHOCSQLTableData
               && ComparatorUtils.equals(this.dbConnectionName, ((ADHOCSQLTableData) obj).dbConnectionName)
               && ComparatorUtils.equals(this.query, ((ADHOCSQLTableData) obj).query)
               && ComparatorUtils.equals(this.getDescription(), ((ADHOCSQLTableData) obj).getDescription())
               && ComparatorUtils.equals(this.getSemantic(), ((ADHOCSQLTableData) obj).getSemantic());
    }

    /**
     * Clone
     * @throws CloneNotSupportedException
     * @return 结果
     */
    public Object clone() throws CloneNotSupportedException {
        // Strings are immutable, so sharing the connection name and query with the copy is enough.
        ADHOCSQLTableData data = (ADHOCSQLTableData) super.clone();
        data.setDbConnectionName(this.dbConnectionName);
        data.setQuery(this.query);
        return data;
    }
}
