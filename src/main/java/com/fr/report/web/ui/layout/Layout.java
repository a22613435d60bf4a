package com.fr.report.web.ui.layout;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局的基类
 */
public abstract class Layout implements XMLable {

    /**
     * Holds Widget instances; readXML adds whatever ReportXMLUtils returns for a Widget tag, and
     * the getters cast each element to Widget.
     */
    protected List widgetList = new ArrayList();

    /**
     * 添加布局里面的Widget
     *
     * @param widget 功件
     * @param TBPos  TBPos
     */
    public void addLayoutWidget(Widget widget, Object TBPos) {
        // TBPos is ignored; the widget is always appended at the end.
        this.widgetList.add(widget);
    }

    /**
     * 移除布局里面的Widget
     *
     * @param widget 功件
     */
    public void removeLayoutWidget(Widget widget) {
        // Removes only the first match by equals, and does nothing if the widget is absent.
        this.widgetList.remove(widget);
    }

    /**
     * 移除所有布局里面的Widget
     */
    public void removeAll() {
        this.widgetList.clear();
    }

    /**
     * 获取布局里面的Widget个数
     *
     * @return 个数
     */
    public int getLayoutWidgetCount() {
        return this.widgetList.size();
    }

    /**
     * 获取布局里面指定的Widget
     *
     * @param i 下标
     * @return 功件
     */
    public Widget getLayoutWidget(int i) {
        return (Widget) widgetList.get(i);
    }

    /**
     * 返回类型
     *
     * @return 字符串
     */
    public abstract String getXType();


    /**
     * 创建JSON
     *
     * @param repository 仓库
     * @return JSON Object
     * @throws JSONException 异常
     */
    public abstract JSONObject createJSONConfig(Object o, Repository repository) throws JSONException;

    /**
     * 创建JSONItem
     *
     * @param repository 仓库
     * @return JSONARRAY
     * @throws JSONException 异常
     */
    protected abstract JSONArray createJSONItems(Object o, Repository repository) throws JSONException;

    /**
     * 读取XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        // Called once per child node, so each Widget tag appends one entry and a reread adds to
        // any widgets already present.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Widget")) {
                this.widgetList.add(ReportXMLUtils.readXMLable(reader));
            }
        }
    }

    /**
     * 写xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        Widget tbb;
        for (int i = 0, len = widgetList.size(); i < len; i++) {
            tbb = ((Widget) widgetList.get(i));
            // Each widget goes under its own Widget tag, which readXML matches to rebuild the list
            // in the same order.
            ReportXMLUtils.writeXMLable(writer, tbb, "Widget");
        }
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        Layout tb = (Layout) super.clone();
        if (widgetList != null) {
            // Gives the copy its own list of cloned widgets so the two layouts do not share
            // entries.
            tb.widgetList = new ArrayList();
            int len = widgetList.size();
            for (int i = 0; i < len; i++) {
                tb.widgetList.add(((Widget) widgetList.get(i)).clone());
            }
        }
        return tb;
    }
}
