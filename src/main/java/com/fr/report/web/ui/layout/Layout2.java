/*
 * An abstract base for layouts with vertical and horizontal gaps. createJSONConfig starts a new
 * JSON object holding only the nonzero gaps, and subclasses add their own keys to it.
 * createJSONItems turns each widget in the inherited list into its JSON config, in list order. XML
 * handling chains to Layout for Widget children and adds an optional Gap element, and clone gives
 * the copy its own cloned widgets.
 */
package com.fr.report.web.ui.layout;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

import java.util.ArrayList;

/**
 * 有水平gap和垂直gap的布局的父类
 *
 */
public abstract class Layout2 extends Layout {

    /**
     * Both gaps default to 0, and 0 is treated as unset by both JSON and XML output.
     */
    private int vgap = 0;
    private int hgap = 0;

    public Layout2() {

    }

    /**
     * 返回垂直方向的gap
     *
     * @return gap
     */
    public int getVgap() {
        return vgap;
    }

    /**
     * 设置垂直方向的gap
     *
     * @param vgap gap
     */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }


    public int getHgap() {
        return hgap;
    }


    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    public JSONObject createJSONConfig(Object o, Repository repository) throws JSONException {
        // Layout declares this method abstract, so subclasses calling super receive only the gap
        // keys from here.
        JSONObject jo = new JSONObject();

        // For example, vgap 5 with hgap 0 gives {"vgap":5}, and two zero gaps give an empty
        // object.
        if (vgap != 0) {
            jo.put("vgap", vgap);
        }
        if (hgap != 0) {
            jo.put("hgap", hgap);
        }

        return jo;
    }

    /**
     * 返回widget的JSON数组
     *
     * @param repository 仓库
     * @return widget的JSON数组
     * @throws JSONException JSON异常
     */
    protected JSONArray createJSONItems(Object o, Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        JSONObject jo;
        for (int i = 0, len = widgetList.size(); i < len; i++) {
            // Each element is cast to Widget, so a non-Widget entry throws ClassCastException. The
            // size is fixed before the loop.
            jo = ((Widget) widgetList.get(i)).createJSONConfig(o, repository);
            ja.put(jo);
        }
        return ja;
    }


    public void readXML(XMLableReader reader) {
        // Layout's readXML adds a Widget child first. The Gap branch below checks the same current
        // child node independently.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Gap")) {
                String attrV;
                if ((attrV = reader.getAttr("vgap")) != null) {
                    // A missing attribute keeps the current gap. Non-numeric text throws
                    // NumberFormatException.
                    vgap = Integer.parseInt(attrV);
                }
                if ((attrV = reader.getAttr("hgap")) != null) {
                    hgap = Integer.parseInt(attrV);
                }
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Gap is written only when some gap is nonzero, and each attribute only when its own value
        // is nonzero. This matches readXML's keep-if-absent rule, so values read back unchanged
        // into a fresh layout.
        if (vgap != 0 || hgap != 0) {
            writer.startTAG("Gap");
            if (vgap != 0) {
                writer.attr("vgap", vgap);
            }
            if (hgap != 0) {
                writer.attr("hgap", hgap);
            }
            writer.end();
        }
    }


    public Object clone() throws CloneNotSupportedException {
        // The copy gets a new list holding a clone of every widget, so editing widgets in one
        // layout does not affect the other.
        Layout tb = (Layout) super.clone();
        if (widgetList != null) {
            tb.widgetList = new ArrayList();
            int len = widgetList.size();
            for (int i = 0; i < len; i++) {
                tb.widgetList.add(((Widget) widgetList.get(i)).clone());
            }
        }
        return tb;
    }
}
