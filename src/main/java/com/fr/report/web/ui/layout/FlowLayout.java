/*
 * A flow layout adds an alignment code to Layout2's gap-bearing config. The JSON carries align
 * plus the widget items. In XML the alignment goes into an FLAttr element only when it differs
 * from the centered default.
 */
package com.fr.report.web.ui.layout;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * 流式布局
 *
 */
public class FlowLayout extends Layout2 {
    /**
     * 左
     */
    public static final int LEFT = 0;
    /**
     * 中
     */
    public static final int CENTER = 1;
    /**
     * 右
     */
    public static final int RIGHT = 2;

    /**
     * By convention this holds LEFT, CENTER or RIGHT, but setAlignment and readXML accept any int.
     * It starts at 1, which equals CENTER.
     */
    private int alignment = 1;

    public FlowLayout() {
        this(CENTER);
    }


    public FlowLayout(int alignment) {
        setAlignment(alignment);
    }


    /**
     * JSON化
     *
     * @param repository 仓库
     * @return json对象
     * @throws com.fr.base.core.json.JSONException JSON异常
     */
    public JSONObject createJSONConfig(Object o, Repository repository) throws JSONException {
        JSONObject jo = super.createJSONConfig(o,repository);
        // align is always emitted, even at the default, unlike the gaps, which Layout2 adds only
        // when nonzero.
        jo.put("align", alignment);
        jo.put("items", createJSONItems(o,repository));
        return jo;
    }

    /**
     * 返回位置
     *
     * @return 位置
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * 设定位置
     *
     * @param alignment 位置
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * 返回Xtype
     *
     * @return 类型
     */
    public String getXType() {
        return "flowlayout";
    }

    /**
     * 读入XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Layout2's readXML runs first and handles Widget and Gap children, so this branch only
        // reacts to an FLAttr child.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("FLAttr")) {
                String attrV = reader.getAttr("alignment");
                if (attrV != null) {
                    // A missing attribute keeps the current alignment. Non-numeric text throws
                    // NumberFormatException.
                    alignment = Integer.parseInt(attrV);
                }
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Because the default 1 is skipped, a freshly constructed layout reading XML without
        // FLAttr stays CENTER, so values round-trip.
        if (alignment != 1) {
            writer.startTAG("FLAttr").attr(
                    "alignment", alignment).end();
        }
    }
}
