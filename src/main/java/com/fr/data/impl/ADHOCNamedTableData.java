/*
 * Resolves a data set by its name through the datasource manager and serves it through the read
 * methods of ADHOCTableData, which call createTableData on every access. The first lookup that
 * runs with a non-empty name stores its result in the inherited dt field, and later calls reuse
 * it. Changing the name afterwards does not replace that result. The name is stored in XML under a
 * DBTableDataName tag and in JSON under dbTableDataName, and the JSON output also carries type 0.
 * Each reader and writer calls the superclass first, so description and semantic are handled
 * there.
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

public class ADHOCNamedTableData extends ADHOCTableData {

    /**
     * Written under the JSON key type by createJSON; the SQL variant writes 1 instead.
     */
    public static int TYPE = 0;
    private String dbTableDataName = null;

    public ADHOCNamedTableData() {

    }

    /**
     * Constructor
     */
    public ADHOCNamedTableData(String dbTableDataName, String description, Semantic semantic) {
        this.dbTableDataName = dbTableDataName;
        this.setDescription(description);
        this.setSemantic(semantic);
    }

    protected TableData createTableData() {
        // The lookup runs only while dt is null. With a null or empty name nothing is looked up,
        // dt stays null and null is returned, so the next call tries again.
        if (dt == null) {
            DatasourceManager mgr = FRContext.getDatasourceManager();
            if (StringUtils.isNotEmpty(dbTableDataName)) {
                dt = mgr.getTableData(dbTableDataName);
            }
        }
        return dt;
    }

    /**
     * 数据集名称
     *
     * @return 数据集名称
     */
    public String getDbTableDataName() {
        return this.dbTableDataName;
    }

    /**
     * 设置数据集名称
     *
     * @param dbTableDataName 名称
     */
    public void setDbTableDataName(String dbTableDataName) {
        this.dbTableDataName = dbTableDataName;
    }

    /**
     * 读取XML
     *
     * @param reader    xml读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The superclass has already checked this same child node for Description or Semantic, so
        // only the name tag is handled here.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBTableDataName".equals(tagName)) {
                this.setDbTableDataName(reader.getElementValue());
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
        // A null or empty name writes no tag, so reading the XML back leaves the name at its
        // default null.
        if (StringUtils.isNotEmpty(this.dbTableDataName)) {
            writer.startTAG("DBTableDataName").textNode(this.dbTableDataName).end();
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
        // A missing key leaves the current name as it is, so parsing into an existing object
        // merges values instead of resetting them.
        if(jo.has("dbTableDataName")){
            this.setDbTableDataName(jo.getString("dbTableDataName"));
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
        jo.put("type", TYPE);
        if (StringUtils.isNotEmpty(this.dbTableDataName)) {
            jo.put("dbTableDataName", this.getDbTableDataName());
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
        // The cached dt is not compared, so two objects with the same description, name and
        // semantic are equal even if only one has resolved its table data.
        return obj instanceof ADHOCNamedTableData
               && ComparatorUtils.equals(this.getDescription(), ((ADHOCNamedTableData) obj).getDescription())
               && ComparatorUtils.equals(this.dbTableDataName, ((ADHOCNamedTableData) obj).dbTableDataName)
               && ComparatorUtils.equals(this.getSemantic(), ((ADHOCNamedTableData) obj).getSemantic());
    }

    /**
     * Clone
     * @throws CloneNotSupportedException
     * @return 克隆结果
     */
    public Object clone() throws CloneNotSupportedException {
        // The superclass clone already copies the description and clones the semantic; only the
        // name is added here.
        ADHOCNamedTableData data = (ADHOCNamedTableData) super.clone();
        data.setDbTableDataName(this.dbTableDataName);
        return data;
    }
}
