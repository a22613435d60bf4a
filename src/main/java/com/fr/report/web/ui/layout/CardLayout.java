/*
 * A card layout keeps its own list of child Layout objects and renders each one as a JSON item
 * carrying its xtype under "type". The item at showIndex is flagged as showing. Gap keys come from
 * Layout2's config, and items is built from the child layouts, not from the inherited widget list.
 */
package com.fr.report.web.ui.layout;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片布局
 */
public class CardLayout extends Layout2 {
    /**
     * This is public and non-final static, so reassigning it changes getXType for every instance.
     */
    public static String XType = "cardlayout";

    /**
     * Child layouts in card order. createJSONItems casts every element to Layout, so any other
     * object in this list causes a ClassCastException.
     */
    protected List layouts = new ArrayList();


    /**
     * Index of the card flagged as showing. It is not range-checked, so a value outside 0..size-1
     * leaves no card flagged.
     */
    private int showIndex = 0;

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int _showIndex) {
        showIndex = _showIndex;
    }

    /**
     * 返回类型
     */
    public String getXType() {
        return XType;
    }


    /**
     * 添加集合
     *
     * @param layout 布局
     */
    public void addLayout(Layout layout) {
        this.layouts.add(layout);
    }


    /**
     * 根据下标移除集合
     *
     * @param index 下标
     */
    public void removeLayout(int index) {
        // Later cards shift down one position and showIndex is not adjusted, so a different card
        // may end up flagged.
        this.layouts.remove(index);
    }

    /**
     * 移除布局
     *
     * @param layout 布局
     */
    public void removeLayout(Layout layout) {
        // Removes the first equal element; nothing happens if it is absent.
        this.layouts.remove(layout);
    }


    /**
     * 根据索引取得列表
     *
     * @param index 索引
     */
    public void getLayout(int index) {
        layouts.get(index);
    }


    /**
     * 创建JSON
     *
     * @param repository 仓库
     * @return JSON Object
     * @throws JSONException 异常
     */
    public JSONObject createJSONConfig(Object o, com.fr.web.Repository repository) throws JSONException {
        JSONObject jo = super.createJSONConfig(o, repository);
        jo.put("items", createJSONItems(o, repository));
        return jo;
    }

    /**
     * 创建JSON系列采集
     *
     * @param repository 仓库
     * @return JSON Array
     * @throws JSONException 异常
     */
    protected JSONArray createJSONItems(Object o, com.fr.web.Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        JSONObject jo;
        for (int i = 0, len = this.layouts.size(); i < len; i++) {
            jo = ((Layout) this.layouts.get(i)).createJSONConfig(o, repository);
            // With three layouts and showIndex 1, only the second item gets showing:true. The
            // others carry no showing key at all.
            if (i == showIndex) {
                jo.put("showing", true);
            }
            jo.put("type", ((Layout) this.layouts.get(i)).getXType());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 读取XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {

    }

    /**
     * 写xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {

    }

}
