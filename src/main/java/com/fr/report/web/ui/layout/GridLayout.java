/*
 * A grid layout adds column and row counts to Layout2, and its JSON config carries rows, cols and
 * the widget items. The constructor rejects the pair 0,0, but the setters and readXML do not
 * re-check it. XML stores both counts in a GLAttr element only when they differ from the defaults
 * of one column and zero rows.
 */
package com.fr.report.web.ui.layout;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 网格布局
 */
public class GridLayout extends Layout2 {

    private int cols;
    private int rows;

    public GridLayout() {
        // One column and zero rows pass the constructor check and match the pair that writeXML
        // leaves out.
        this(1, 0);
    }

    /**
     * 构造网格布局，列数和行数不能同时为0
     *
     * @param cols 列
     * @param rows 行
     */
    public GridLayout(int cols, int rows) {
        // Only the case where both values are 0 is rejected. Pairs such as (0, 3) or negative
        // values pass.
        if (cols == 0 && rows == 0) {
            throw new IllegalArgumentException("column and row cannot be zero at time");
        }
        this.cols = cols;
        this.rows = rows;
    }

    /**
     * 生成JSON配置
     *
     * @param repository 仓库
     * @return json 对象
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Object o, Repository repository) throws JSONException {
        JSONObject jo = super.createJSONConfig(o,repository);
        // Both counts are always emitted, including the zero default for rows.
        jo.put("rows", rows);
        jo.put("cols", cols);
        jo.put("items", createJSONItems(o,repository));
        return jo;
    }

    /**
     * Layout XType
     *
     * @return "gridlayout"
     */
    public String getXType() {
        return "gridlayout";
    }

    /**
     * getColumn
     *
     * @return 列
     */
    public int getCols() {
        return cols;
    }

    /**
     * setColumn
     *
     * @param cols 列
     */
    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * getRow
     *
     * @return 行
     */
    public int getRows() {
        return rows;
    }

    /**
     * setRow
     *
     * @param rows 行
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * 读取
     *
     * @param reader xml流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("GLAttr")) {
                String attrV;
                if ((attrV = reader.getAttr("rows")) != null) {
                    // Each attribute is optional, and an absent one keeps the current value. For
                    // example, GLAttr with only cols="3" on a default object gives 3 columns and 0
                    // rows. Non-numeric text throws NumberFormatException.
                    rows = Integer.parseInt(attrV);
                }
                if ((attrV = reader.getAttr("cols")) != null) {
                    cols = Integer.parseInt(attrV);
                }
            }
        }
    }

    /**
     * 写入
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Both attributes are written when either differs from the default. For example, cols 1
        // and rows 2 writes rows="2" cols="1".
        if (cols != 1 || rows != 0) {
            writer.startTAG("GLAttr").
                    attr("rows", rows).attr("cols", cols).end();
        }
    }
}
