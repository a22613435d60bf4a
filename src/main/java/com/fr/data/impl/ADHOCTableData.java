/*
 * Base for ad hoc data sets. It forwards row, column and value reads to a table data that each
 * subclass builds in createTableData. Column names are translated through an optional Semantic.
 * The class holds the description and semantic and handles their XML (Description and Semantic
 * tags) and JSON (description and semantic keys). Subclasses extend these methods by calling super
 * first and then adding their own fields. Subclasses keep the table data they build in dt, so
 * repeated reads reuse one instance instead of rebuilding it.
 */
package com.fr.data.impl;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.Semantic;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.adhoc.TransJSON;
import com.fr.report.script.Calculator;

public abstract class ADHOCTableData extends AbstractTableData implements TransJSON {
    /**
     * 数据集语义
     */
    private Semantic semantic = null;

    /**
     * 数据集描述
     */
    private String description = null;

    /**
     * Cache filled by the subclasses' createTableData; nothing in this class sets or clears it.
     */
    protected TableData dt = null;

    public ADHOCTableData() {

    }

    /**
     * Constructor
     */
    public ADHOCTableData(String description, Semantic semantic) {
        this.description = description;
        this.setSemantic(semantic);
    }

    /**
     * Called once per read. The read methods below use the result directly, so it must be non-null
     * whenever they are called.
     */
    protected abstract TableData createTableData();

    /**
     * 数据集描述
     *
     * @return 数据集描述
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * 设置数据集描述
     *
     * @param description 数据集描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 数据集语义
     *
     * @return 数据集语义
     */
    public Semantic getSemantic() {
        return this.semantic;
    }

    /**
     * 设置数据集语义
     *
     * @param semantic 数据集语义
     */
    public void setSemantic(Semantic semantic) {
        this.semantic = semantic;
    }

    /**
     * 数据集字段数
     *
     * @return 字段数
     * @throws TableDataException
     */
    public int getColumnCount() throws TableDataException {
        // The semantic only renames columns, so the count comes straight from the underlying data.
        return createTableData().getColumnCount();
    }

    /**
     * 字段名称
     *
     * @return 字段名称
     * @throws TableDataException
     */
    public String getColumnName(int col) throws TableDataException {
        // The raw name is looked up in the semantic with a fresh Calculator. For example, if the
        // underlying column is amt and the semantic maps it to Amount, Amount is returned. If
        // getSemanticName gives null, amt is returned unchanged.
        String name = createTableData().getColumnName(col);
        Semantic semantic = this.getSemantic();
        if (semantic != null) {
            Calculator c = Calculator.createCalculator();
            Object semName = semantic.getSemanticName(name, c);
            if (semName != null) {
                name = semName.toString();
            }
        }
        return name;
    }

    /**
     * 数据集行数
     *
     * @return 行数
     * @throws TableDataException
     */
    public int getRowCount() throws TableDataException {
        // Row count and values below are passed through without any semantic translation.
        return createTableData().getRowCount();
    }

    /**
     * 某一行某一列的值
     *
     * @param row 行
     * @param col 列
     * @return 某一个值
     * @throws TableDataException
     */
    public Object getValueAt(int row, int col) throws TableDataException {
        return createTableData().getValueAt(row, col);
    }

    /**
     * 读取XML
     *
     * @param reader    xml读取器
     */
    public void readXML(XMLableReader reader) {
        // Description and Semantic are the only tags handled here; other child tags fall through
        // for subclasses.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Description".equals(tagName)) {
                this.setDescription(reader.getElementValue());
            } else if ("Semantic".equals(tagName)) {
                // A Semantic tag always replaces the current semantic with a new one read from the
                // nested XML.
                semantic = new Semantic();
                reader.readXMLObject(semantic);
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer    xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null or empty description writes nothing; the semantic is written whenever it is
        // non-null.
        if (StringUtils.isNotEmpty(this.description)) {
            writer.startTAG("Description").textNode(this.description).end();
        }
        if (semantic != null) {
            writer.startTAG("Semantic");
            semantic.writeXML(writer);
            writer.end();
        }
    }

    /**
     * 解析JSON
     *
     * @param jo JSONObject
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("description")) {
            this.setDescription(jo.getString("description"));
        }
        if (jo.has("semantic")) {
            // A present semantic key replaces the current semantic with a newly parsed one instead
            // of merging into it.
            Semantic sem = new Semantic();
            sem.parseJSON(jo.getJSONObject("semantic"));
            this.setSemantic(sem);
        }
    }

    /**
     * 输出JSON
     *
     * @return JSONObject
     */
    @Override
    public JSONObject createJSON() throws Exception {
        // A new object is created here and returned to the subclasses, which add their own keys to
        // it.
        JSONObject jo = new JSONObject();
        if (StringUtils.isNotEmpty(this.description)) {
            jo.put("description", this.getDescription());
        }
        if (semantic != null) {
            jo.put("semantic", semantic.createJSON());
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

        // Only description and semantic are compared here; subclasses override this to include
        // their own fields.
        return obj instanceof ADHOCTableData && ComparatorUtils.equals(this.description, ((ADHOCTableData) obj).description) && ComparatorUtils
                .equals(this.semantic, ((ADHOCTableData) obj).semantic);
    }

    /**
     * Clone
     * @throws CloneNotSupportedException
     * @return 克隆结果
     */
    public Object clone() throws CloneNotSupportedException {
        // The semantic is cloned, so the copy and the original can change their semantics
        // independently. When it is null, nothing is set here.
        ADHOCTableData data = (ADHOCTableData) super.clone();
        data.setDescription(this.description);
        if (this.getSemantic() != null) {
            data.setSemantic((Semantic) this.getSemantic().clone());
        }
        return data;
    }
}
