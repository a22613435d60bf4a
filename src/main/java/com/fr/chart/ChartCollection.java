/*
 * Holds an ordered list of named charts plus an optional filter definition, with the selected
 * index and column count inherited from ChartLayout. Position links the members: getChart and
 * getChartName read the same NameObject, and the selected index picks one of them.
 * createChartPainter builds a glyph for every chart from one ChartData, while paint renders only
 * the selected chart from data taken from its own plot. readXML clears the list on the attribute
 * pass and then appends one chart per Chart child in document order; writeXML emits them in list
 * order, so order survives a round trip.
 */
package com.fr.chart;

import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.data.ChartData;
import com.fr.data.ChartDataModel;
import com.fr.data.core.define.FilterDefinition;
import com.fr.dialog.NameObject;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ChartCollection extends ChartLayout {

	private static final long serialVersionUID = 1265398996017104404L;

	public static final String XML_TAG = "CC";

    /**
     * Each entry is a NameObject pairing a name with a Chart; names are not checked, so duplicates
     * are kept.
     */
    private List nameObjectList = new ArrayList();

    private FilterDefinition filterDefinition;

    /**
     * 构造图表集合
     */
    public ChartCollection() {

    }

    /**
     * 添加图表
     *
     * @param chart 图表
     */
    public void addChart(Chart chart) {
        // Charts added without a name all share the name Default.
        this.addNamedChart("Default", chart);
    }

    /**
     * 添加图表
     *
     * @param name  名字
     * @param chart 图表
     */
    public void addNamedChart(String name, Chart chart) {
        nameObjectList.add(new NameObject(name, chart));
    }

    /**
     * 获得图表数目
     *
     * @return 数量
     */
    public int getChartSize() {
        return nameObjectList.size();
    }

    /**
     * 获得图名
     *
     * @param index 序号
     * @return 名字
     */
    public String getChartName(int index) {
        return ((NameObject) nameObjectList.get(index)).getName();
    }

    /**
     * 获得图表
     *
     * @param index 序号
     * @return 图表
     */
    public Chart getChart(int index) {
        return (Chart) (((NameObject) nameObjectList.get(index)).getObject());
    }

    /**
     * 移除所有的Chart
     */
    public void removeAllCharts() {
        nameObjectList.clear();
    }

    /**
     * 设置过滤条件
     *
     * @param filterDefinition 过滤条件定义
     */
    public void setFilterDefinition(FilterDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    /**
     * 获得过滤条件
     *
     * @return 过滤定义
     */
    public FilterDefinition getFilterDefinition() {
        return this.filterDefinition;
    }

    /**
     * 获得被选中的图表对象
     *
     * @return 图表对象
     * @see com.fr.chart.Chart
     */
    public Chart getSelectedChart() {
        // A negative selection is clamped to 0. With three charts, -1 selects chart 0 and 5 gives
        // null; an empty list gives null.
        int index = Math.max(0, this.getSelectedIndex());
        return (index < 0 || index >= this.getChartSize()) ? null : this.getChart(index);
    }

    /**
     * 创建绘图图层
     *
     * @param data 图表数据
     * @return chart绘制器
     * @see com.fr.chart.ChartPainter
     */
    public ChartPainter createChartPainter(ChartData data) {

        ChartPainter painter = new ChartPainter();

        int len = this.getChartSize();

        for (int i = 0; i < len; ++i) {
            // Glyph names line up with chart names by index, and every chart receives the same
            // data.
            painter.addNamedGlyph(this.getChartName(i), this.getChart(i).createGlyph(data));
        }

        // The painter gets the raw selected index, not the clamped one used by getSelectedChart.
        painter.setSelectedIndex(this.getSelectedIndex());
        painter.setColumns(this.getColumns());

        return painter;
    }


    public void paint(Graphics g, int w, int h, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        if (this.getSelectedChart() == null) {
            return;
        }

        ChartData chartData = ChartDataModel.getChartData(this.getSelectedChart().getPlot());
        ChartGlyph glyph = this.getSelectedChart().createGlyph(chartData);
        Image img = glyph.toImage(w, h);

        if (glyph.isRoundBorder()) {
            glyph.setBounds(new RoundRectangle2D.Double(0, 0, w, h, 10, 10));
        } else {
            glyph.setBounds(new Rectangle2D.Double(0, 0, w, h));
        }

        // The glyph is drawn straight into g2d first; the image rendered earlier at w by h is then
        // painted on top through GraphHelper.
        glyph.draw(g2d);

        GraphHelper.paintImage(g2d, w, h, img, Style.getInstance(), 1, w, h);
    }


    /**
     * 读入XML
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);

        // 读到属性节点时清空已有图表
        if (reader.isAttr()) {
            // Without this, charts read from XML would be appended after any charts already in a
            // reused collection.
            this.removeAllCharts();
        }

        if (reader.isChildNode()) {

            String tagName = reader.getTagName();

            if (Chart.XML_TAG.equals(tagName)) {

                // The chart is added under its name attribute before its content is read, so it
                // keeps its place in document order.
                Chart chart = new Chart();
                this.addNamedChart(reader.getAttr("name"), chart);
                reader.readXMLObject(chart);

            } else if (tagName.endsWith("Definition")) {

                // Any child tag ending in Definition is taken as the filter; a later one replaces
                // an earlier one.
                this.filterDefinition = ReportXMLUtils.readDefinition(reader);

            }
        }


    }

    /**
     * 写出XML
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        int len = this.getChartSize();

        for (int i = 0; i < len; ++i) {
            // Chart.writeXML opens its own Chart element with a class attribute, so each chart is
            // written as a named Chart element enclosing a second Chart element.
            writer.startTAG(Chart.XML_TAG).attr("name", this.getChartName(i));
            this.getChart(i).writeXML(writer);
            writer.end();
        }

        if (this.filterDefinition != null) {
            this.filterDefinition.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {

        ChartCollection obj = (ChartCollection) super.clone();
        // super.clone shares the list reference, so a new list is filled with cloned charts under
        // the same names.
        obj.nameObjectList = new ArrayList(this.getChartSize());

        int len = this.getChartSize();
        for (int i = 0; i < len; ++i) {
            obj.addNamedChart(this.getChartName(i), (Chart) this.getChart(i).clone());
        }
        if (this.filterDefinition != null) {
            obj.filterDefinition = (FilterDefinition) this.filterDefinition.clone();
        }
        return obj;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ChartCollection)) return false;

        ChartCollection another = (ChartCollection) obj;

        if (!super.equals(another)) return false;

        if (!Equals.equals(another.filterDefinition, this.filterDefinition)) {
            return false;
        }

        if (another.nameObjectList.size() != this.nameObjectList.size()) return false;

        int len = another.getChartSize();
        for (int i = 0; i < len; ++i) {
            // Comparison is by position, so the same charts in a different order are unequal.
            if (!Equals.equals(another.getChart(i), this.getChart(i))) return false;
            if (!Equals.equals(another.getChartName(i), this.getChartName(i))) return false;
        }

        return true;
    }

}
