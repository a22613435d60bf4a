/*
 * Converts chart XML in the 6.2 layout into current chart objects, and converts 6.5-layout series
 * maps into series attributes. Reading is callback-driven: each reader method hands an anonymous
 * XMLReadable or XMLObject to reader.readXMLObject. That callback runs once for the element's own
 * attributes (isAttr) and then once per child node (isChildNode), and it dispatches on the child's
 * tag name, often nesting further readers. In read62ChartCollection, Legend and
 * ChartDescriptor/Color settings are applied only once a plot exists, and that plot is created
 * from the ChartDescriptor's Style child. So the order of elements in the XML decides what
 * survives.
 */
package com.fr.chart.core;

import com.fr.base.background.ColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Chart;
import com.fr.chart.ChartCollection;
import com.fr.chart.Title;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrBorder;
import com.fr.chart.axis.SeriesAttrColor;
import com.fr.chart.axis.SeriesAttrLine;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.legend.Legend;
import com.fr.chart.plot.AreaPlot;
import com.fr.chart.plot.Bar2DPlot;
import com.fr.chart.plot.Bar3DPlot;
import com.fr.chart.plot.BarPlot;
import com.fr.chart.plot.CategoryPlot;
import com.fr.chart.plot.Line3DPlot;
import com.fr.chart.plot.LinePlot;
import com.fr.chart.plot.Pie3DPlot;
import com.fr.chart.plot.PiePlot;
import com.fr.chart.plot.Plot;
import com.fr.chart.plot.RadarPlot;
import com.fr.chart.plot.SeriesAttr;
import com.fr.chart.plot.SeriesCollection;
import com.fr.chart.plot.StockPlot;
import com.fr.chart.plot.XYScatterPlot;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.FilterDefinition;
import com.fr.data.core.define.MoreNameCDDefinition;
import com.fr.data.core.define.OneValueCDDefinition;
import com.fr.data.core.define.ReportDataDefinition;
import com.fr.data.core.define.SortColumn;
import com.fr.data.core.define.TopDefinition;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.util.Utils;

import java.awt.Color;

/**
 * 图表XML兼容读取相关函数
 * 用于读取6.2和6.5版本的XML
 */
public abstract class ChartXMLCompatibleUtils {
	
	/**
	 * Tag name that read62ChartCollection compares against to find the chart descriptor, which
	 * holds the plot style, hot hyperlink and series colours.
	 */
	public static final String CHART_DESCRIPTOR_XML_TAG = "ChartDescriptor";

    /**
     * 读取6.2版本的图表文件
     * 
     * @param reader 输入流
     * @return ChartCollection
     */
    public static ChartCollection read62ChartCollection(XMLableReader reader) {
        // The collection always holds exactly one chart, created here. Each recognised child tag
        // fills either the collection's filter definition or this single chart.
        final ChartCollection cc = new ChartCollection();
        final Chart chart = new Chart();
        cc.addChart(chart);
        
        // Only child nodes are handled, so attributes on the root element itself are ignored. The
        // XMLObject's own object slot is left null, and the results are collected in the captured
        // cc and chart.
        reader.readXMLObject(new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if(!reader.isAttr() && reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // Only the two exact names below are handled. Any other tag ending in
                    // DataDefinition matches this branch but sets nothing, and it is not checked
                    // against the later branches.
                    if(tagName.endsWith("DataDefinition")){    //ChartDataDefinition 或 ReportDataDefinition
                        if(tagName.equals("ChartDataDefinition")){
                            cc.setFilterDefinition(ChartXMLCompatibleUtils.read62ChartDataDefinition(reader));
                        } else if(tagName.equals("ReportDataDefinition")){
                            cc.setFilterDefinition(ChartXMLCompatibleUtils.read62ReportDataDefinition(reader));
                        }
                    } else if(tagName.equals("Top")){ //top
                        // The top limit is applied only if a data definition child has already set
                        // a TopDefinition on the collection, so it must come before Top in the
                        // XML. The same number is used for both limits; for example top="5" sets
                        // both the category and the value limit to 5. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException.
                        String attr;
                        if((attr = reader.getAttr("top")) != null){
                            FilterDefinition fd = cc.getFilterDefinition();
                            if(fd instanceof TopDefinition){
                                ((TopDefinition)fd).setTopCate(Integer.valueOf(attr));
                                ((TopDefinition)fd).setTopValue(Integer.valueOf(attr));
                            }
                        }
                    } else if(tagName.equals("Background")) {    //背景
                        // Replaces the chart background with whatever background element
                        // BaseXMLUtils reads at this position.
                        chart.setBackground(BaseXMLUtils.readBackground(reader));
                    } else if(tagName.equals("Title")) { //标题
                        // Each Title element builds a new Title and replaces the chart's title, so
                        // a later Title wins.
                        Title title = ChartXMLCompatibleUtils.read62Title(reader);
                        chart.setTitle(title);
                    } else if(tagName.equals("Legend")) {    //图例
                        // The legend is parsed in every case but attached only when a plot already
                        // exists. A plot exists only after a ChartDescriptor with a Style child
                        // has been read, so a Legend that comes earlier is dropped.
                        Legend legend = ChartXMLCompatibleUtils.read62Legend(reader);
                        if(chart.getPlot() != null) {
                            chart.getPlot().setLegend(legend);
                        }
                    } else if(tagName.equals(CHART_DESCRIPTOR_XML_TAG)) {
                        // The descriptor can replace the chart's plot and then colour its series.
                        // Legend and hyperlink handling both depend on the plot it sets.
                        read62ChartDescriptor(chart, reader);
                    } else if(tagName.equals("Border")) { //图表边框
                        // Style is stored as a plain integer. Color uses Color(int, true), so the
                        // high byte is alpha; for example 0x80FF0000 gives half-transparent red.
                        // Non-numeric text makes Integer.parseInt throw.
                        String attr;
                        if((attr = reader.getAttr("style")) != null) {
                            chart.setBorderStyle(Integer.parseInt(attr));
                        }
                        if((attr = reader.getAttr("color")) != null) {
                            chart.setBorderColor(new Color(Integer.parseInt(attr), true));
                        }
                    }
                }
            };
        });
        // Returned with one chart whose plot may still be null if no Style element was found.
        return cc;
    }
    
    
    /**
     * 读取6.2版本的统计图数据定义
     * 
     * @param reader 输入流
     * @return FilterDefinition
     */
    protected static FilterDefinition read62ChartDataDefinition(XMLableReader reader) {
        // Reads the whole old definition first, then builds a new definition type chosen by how
        // many on-change (grouping) columns it had.
        ChartDataDefinition cdd = (ChartDataDefinition)reader.readXMLObject(new ChartDataDefinition());
        TableData tableData = cdd.getTableData();
        SortColumn soc[] = cdd.getOnChangeColumnArray();
        ChartSummaryColumn csc[] = cdd.getChartSummaryColumnArray();
        // One grouping column becomes a category, and every summary column becomes its own named
        // value series in a MoreNameCDDefinition.
        if(soc.length == 1){
            MoreNameCDDefinition cd = new MoreNameCDDefinition();
            if(tableData != null) cd.setTableData(tableData);
            if(soc != null && soc[0] != null) cd.setCategoryName(soc[0].getName());
            if(csc != null) {
                for (int i = 0; i < csc.length; i++) {
                    // Columns without an aggregate keep their raw name. Others are labelled with
                    // the function's display name followed by the column in brackets; for example
                    // a display name SUM on column amount gives SUM[amount].
                    if (csc[i].getFunction() instanceof NoneFunction) {
                        csc[i].setCustomName(csc[i].getName());
                    } else {
                        String functionName = DataUtils.getFunctionDisplayName(csc[i].getFunction());
                        csc[i].setCustomName(new StringBuffer().append(functionName).append("[")
                                .append(csc[i].getName()).append("]").toString());
                    }
                }    
                // The array is set after the loop so every element already carries its custom
                // name.
                cd.setChartSummaryColumn(csc);
            }
            return cd;
        } else if(soc.length == 2){
            // Two grouping columns map to category and series, and only one value column is kept.
            OneValueCDDefinition cd = new OneValueCDDefinition();
            if(tableData != null) cd.setTableData(tableData);
            if(soc != null){
                if(soc[0] != null) cd.setCategoryName(soc[0].getName());
                if(soc[1] != null) cd.setSeriesColumnName(soc[1].getName());
            }
            // Only the first summary column and its function are used; any further summary columns
            // are not carried over.
            if(csc != null && csc[0] != null) {
                cd.setValueColumnName(csc[0].getName());
                cd.setDataFunction(csc[0].getFunction());
            }
            return cd;
        } else {
            // Any other column count, zero or three and more, yields an empty OneValueCDDefinition
            // without the table data.
            return new OneValueCDDefinition();
        }
    }

    /**
     * 读取6.2版本的单元格式数据定义
     * 
     * @param reader 输入流
     * @return ReportDataDefinition
     */
    protected static ReportDataDefinition read62ReportDataDefinition(XMLableReader reader) {
        ReportDataDefinition rdd = new ReportDataDefinition();
        // The flag is set after reading, so it overrides whatever value the XML held for it.
        reader.readXMLObject(rdd);
        rdd.setBaseOnDataValueArea(true);
        return rdd;
    }

    /**
     * 读取6.2版本的图表标题
     * 
     * @param reader 输入流
     * @return Title
     */
    protected static Title read62Title(XMLableReader reader) {
        // Filled from the nested callbacks below, which close over this final local, and returned
        // after the element is consumed.
        final Title title = new Title();
        
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(!reader.isAttr() && reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    // Within Text, either a Formula child or an Object/O child supplies the title
                    // content. If several appear, the last one read replaces the earlier ones.
                    if(tagName.equals("Text")) { //标题
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if(tagName.equals("Formula")) {
                                        // A formula is read into a fresh Formula and stored as the
                                        // text object itself, not evaluated here.
                                        Formula formula = new Formula();
                                        reader.readXMLObject(formula);
                                        title.setTextObject(formula);
                                    } else if("Object".equals(tagName) || "O".equals(tagName)) {
                                        // Object保存
                                        title.setTextObject(ReportXMLUtils.readObject(reader));
                                    }
                                }
                            }
                        });
                    } else if(tagName.equals("TextAttributes")) {
                        // TextAttributes is handled in two passes. On the attribute pass its own
                        // attributes are read, and on later child passes its Border, Background
                        // and font children are read, with tagName taken from the child's name.
                        reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                        if(reader.isAttr()) {
                            String attr;
                            // The value is parsed as a byte and stored as the alignment, so it
                            // must be a number in -128..127. Text such as true makes
                            // Byte.parseByte throw NumberFormatException.
                            if((attr = reader.getAttr("isVerticalText")) != null) {
                                title.getTextAttr().setAlignText(Byte.parseByte(attr));
                            }
                            if((attr = reader.getAttr("textDirection")) != null) {
                                title.getTextAttr().setDirection(Integer.parseInt(attr));
                            }
                            if((attr = reader.getAttr("rotation")) != null) {
                                title.getTextAttr().setRotation(Integer.parseInt(attr));
                            }
                        } else if(reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if("Border".equals(tagName)) {
                                String attr;
                                if((attr = reader.getAttr("style")) != null) {
                                    // Title border style and ARGB colour use the same encoding as
                                    // the chart border in read62ChartCollection.
                                    title.setBorderStyle(Integer.parseInt(attr));
                                }
                                if((attr = reader.getAttr("color")) != null) {
                                    title.setBorderColor(new Color(Integer.parseInt(attr), true));
                                }
                            } else if("Background".equals(tagName)) {
                                title.setBackground(BaseXMLUtils.readBackground(reader));
                            } else if(BaseXMLUtils.isFRFontTagName(tagName)) {
                                // Any tag that BaseXMLUtils recognises as a font tag sets the
                                // title font, so more than one font name form is accepted.
                                title.getTextAttr().setFRFont(BaseXMLUtils.readFRFont(reader));
                            }
                        }
                        }
                        });
                    }
                }
            }
        });
        return title;
    }

    /**
     * 读取6.2版本的图例
     * 
     * @param reader 输入流
     * @return Legend
     */
    protected static Legend read62Legend(XMLableReader reader) {
        // Attributes are read from the Legend's child nodes, not from the Legend element itself,
        // because the attribute pass is skipped. Each child can overwrite values set by an earlier
        // one.
        final Legend legend = new Legend();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(!reader.isAttr() && reader.isChildNode()) {
                    String attr;
                    if((attr = reader.getAttr("isVisible")) != null) {
                    }
                    // position is stored as a raw integer code with no range check.
                    if((attr = reader.getAttr("position")) != null) {
                        legend.setPosition(Integer.parseInt(attr));
                    }
                    if((attr = reader.getAttr("legendNum")) != null) {
                        // legendNum is normalised so any negative or unparsable value becomes -1.
                        // For example "3" gives 3, "-5" gives -1 and "abc" gives -1 through the
                        // catch.
                        int i = -1;
                        try {
                            i = Integer.parseInt(attr);
                            if(i < 0) i = -1;
                        } catch (NumberFormatException e) {
                            i = -1;
                        }
                        legend.setMaxShowLegendNumber(i);
                    }
                    if((attr = reader.getAttr("iconBorderColor")) != null) {
                        // The icon border colour is stored as the legend's border colour.
                        legend.setBorderColor(new Color(Integer.parseInt(attr), true));
                    }
                }
            }
        });
        return legend;
    }

    /**
     * 读取6.2版本的图表描述
     * 
     * @param chart 图表
     * @param reader 输入流
     */
    protected static void read62ChartDescriptor(final Chart chart, XMLableReader reader) {
        // Every branch works on the passed chart. Hyperlink and Color need an existing plot, and
        // Style is what creates it. So elements that come before Style are lost, and a Style that
        // comes after Color entries replaces the plot that held those colours.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if(tagName.equals("HotHyperlink")) {
                        // Each Hyperlink or JavaScript child is wrapped alone in a new
                        // NameJavaScriptGroup, which replaces the plot's hot hyperlink. So only
                        // the last child is kept, and none is kept when there is no plot.
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode() && 
                                        ("Hyperlink".equals(reader.getTagName()) || "JavaScript".equals(reader.getTagName()))) {
                                    if(chart.getPlot() != null )
                                        chart.getPlot().setHotHyperLink(new NameJavaScriptGroup(ReportXMLUtils.readJavaScript(reader)));
                                }
                            }
                        });
                    } else if("Style".equals(tagName)){ //读取图表样式
                        // read62ChartStyle always returns a plot, falling back to a 2D bar plot,
                        // so after any Style element the chart's plot is non-null.
                        Plot plot = read62ChartStyle(reader);
                        chart.setPlot(plot);
                    } else if("Color".equals(tagName)) { //读取图表系列颜色列表
                        if(chart.getPlot() != null) {
                            // Both color and index must be present. -1 stands for a missing index;
                            // for example index="2" with a colour updates series 2, while a
                            // missing index skips the entry.
                            Color color = null;
                            String attr;
                            if((attr = reader.getAttr("color")) != null) {
                                color = new Color(Integer.parseInt(attr), true);
                            }
                            int i = -1;
                            if((attr = reader.getAttr("index")) != null) {
                                i = Integer.parseInt(attr);
                            }
                            if(color != null && i != - 1) {
                                // The returned series attribute is changed directly through
                                // addCondition and is not written back with putSeriesAttr, unlike
                                // the clone-and-put steps in read65DataSeriesCollection.
                                SeriesAttr att = chart.getPlot().getSeriesCollection().getSeriesAttr(i);
                                // isContains is given an empty template of the condition type. If
                                // it finds an existing condition it is reused, otherwise a new one
                                // is added, so repeated entries for the same index update a single
                                // condition.
                                SeriesAttrColor ac = (SeriesAttrColor)att.isContains(new SeriesAttrColor());
                                if(ac == null) {
                                    ac = new SeriesAttrColor(); 
                                    att.addCondition(ac);
                                }
                                ac.setSeriesColor(color);
                                SeriesAttrBackground ab = (SeriesAttrBackground)att.isContains(new SeriesAttrBackground());
                                if(ab == null) {
                                    ab = new SeriesAttrBackground();
                                    att.addCondition(ab);
                                }
                                // The same colour is also set as a solid series fill through
                                // ColorBackground.
                                ab.setSeriesBackground(ColorBackground.getInstance(color));
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 读取6.2版本的图表样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62ChartStyle(XMLableReader reader) {
        // Stays null for a missing or unrecognised class attribute and is then defaulted below.
        Plot plot = null;
        
        String attr;
        // The plot type is chosen from the old style class name, and each type is accepted under
        // both of its old class names. Stock styles only get a default plot, and their
        // nested settings are not read.
        if((attr = reader.getAttr("class")) != null) {
            // The class attribute sits on the Style element. It is read here before the chosen
            // sub-reader consumes the element, and each plot type accepts two old class names.
            if(attr.equals("com.fr.chart.style.BarStyle") || attr.equals("com.fr.chart.style.BarChartStyle")) { //垂直直方图
                plot = read62BarChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.HBarStyle") || attr.equals("com.fr.chart.style.HBarChartStyle")) { //水平直方图
                // Horizontal bars are read with the vertical-bar reader, which sets isHorizontal
                // true. The flag is then forced to false here after reading, so it also overrides
                // any CategoryStyle isHorizontal attribute.
                BarPlot barPlot = read62BarChartStyle(reader);
                barPlot.setIsHorizontal(false);
                plot = barPlot;
            } else if(attr.equals("com.fr.chart.style.LineStyle") || attr.equals("com.fr.chart.style.LineChartStyle")) { //线形图
                plot = read62LineChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.AreaStyle") || attr.equals("com.fr.chart.style.AreaChartStyle")) { //面积图
                plot = read62AreaChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.PieStyle") || attr.equals("com.fr.chart.style.PieChartStyle")) { //饼图
                plot = read62PieChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.XYScatterStyle") || attr.equals("com.fr.chart.style.XYScatterChartStyle")) { //散点图
                plot = read62XYScatterChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.RadarStyle") || attr.equals("com.fr.chart.style.RadarChartStyle")) { //雷达图
                plot = read62RadarChartStyle(reader);
            } else if(attr.equals("com.fr.chart.style.StockStyle") || attr.equals("com.fr.chart.style.StockChartStyle")) { //股票图
                // A default StockPlot is created and the element's contents are not read, as the
                // comment above notes.
                plot = new StockPlot();
            }
        }
        if(plot == null) {
            // For example, a missing class attribute or an unknown class name such as a gauge
            // style ends here with a plain 2D bar plot.
            plot = new Bar2DPlot();
        }
        return plot;
    }
    
    /**
     * 读取6.2版本的直方图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static BarPlot read62BarChartStyle(XMLableReader reader) {
        // The XMLObject's obj slot holds the plot being built. It may be replaced during the read,
        // so the result is taken from getObject afterwards, not from a local.
        final XMLObject xmlo = new XMLObject(null){
            public void readXML(XMLableReader reader) {
                if(reader.isAttr()){
                    // The attribute pass of the Style element runs before any child, so obj always
                    // exists when children are handled. The bar branch starts with isHorizontal
                    // true.
                    obj = new Bar2DPlot();
                    ((BarPlot)obj).setIsHorizontal(true);
                } else if(reader.isChildNode()){
                    String tagName = reader.getTagName();
                    
                    if("BarStyle".equals(tagName)) {
                        String attr;
                        // is3D="true" replaces the 2D plot with a new Bar3DPlot, and anything
                        // earlier children set on the 2D plot is lost. is3D is checked first
                        // within BarStyle so that the attributes below apply to the final plot.
                        if((attr = reader.getAttr("is3D")) != null) {
                            if(Boolean.valueOf(attr)) {
                                obj = new Bar3DPlot();
                                ((BarPlot)obj).setIsHorizontal(true);
                            }
                        }
                        // Only the presence of the attribute is checked: isDrawBorder="false"
                        // still gives border style 1.
                        if((attr = reader.getAttr("isDrawBorder")) != null){
                            ((BarPlot)obj).setBorderStyle(1);
                        }
                        if((attr = reader.getAttr("borderLineColor")) != null){
                            ((BarPlot)obj).setBorderColor(new Color(Integer.parseInt(attr), true));
                        }
                        // Cubic and cascade settings exist only on the 3D plot and are skipped for
                        // 2D bars.
                        if((attr = reader.getAttr("isCubic3D")) != null){
                            if(obj instanceof Bar3DPlot){
                                ((Bar3DPlot)obj).setIsCubic3D(Boolean.valueOf(attr));
                            }
                        }
                        // Presence alone gives a fixed alpha of 0.5, whatever the attribute's
                        // value.
                        if((attr = reader.getAttr("isTransparency")) != null){
                            ((BarPlot)obj).setAlpha(0.5f);
                        }
                        if((attr = reader.getAttr("isCascade")) != null){
                            if(obj instanceof Bar3DPlot){
                                ((Bar3DPlot)obj).setIsCascade(Boolean.valueOf(attr));
                            }
                        }
                        // Parsed with Double.valueOf; for example "0.2" sets the category interval
                        // percent to 0.2.
                        if((attr = reader.getAttr("barSpacePecent")) != null){
                            ((BarPlot)obj).setCategoryIntervalPercent(Double.valueOf(attr));
                        }
                        if((attr = reader.getAttr("offSetPecent")) != null){
                            
                        }
                    } else {
                        // Values, Plot and CategoryStyle children are delegated.
                        // read62CategoryChartStyle dispatches again on the current tag name and
                        // ignores any other names.
                        read62CategoryChartStyle((CategoryPlot)obj, reader);
                    }
                }
            }
        };
        
        reader.readXMLObject(xmlo);
       
        // Cast back to BarPlot for callers such as the horizontal-bar branch, which needs
        // setIsHorizontal.
        return (BarPlot)xmlo.getObject();
    }
    
    /**
     * 读取6.2版本的线形图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62LineChartStyle(XMLableReader reader) {
        final XMLObject xmlo = new XMLObject(null){
            public void readXML(XMLableReader reader) {
                if(reader.isAttr()){
                    // Created on the attribute pass, so later children always have a plot to
                    // configure.
                    obj = new LinePlot();
                } else if(reader.isChildNode()){
                    String tagName = reader.getTagName();
                    
                    if("LineStyle".equals(tagName)){
                        String attr;
                        if((attr = reader.getAttr("is3D")) != null){
                            if(Boolean.valueOf(attr)){
                                // is3D="true" swaps in a Line3DPlot, dropping anything earlier
                                // children set on the 2D line plot.
                                obj = new Line3DPlot();
                            }
                        }
                        if((attr = reader.getAttr("isShowLine")) != null){
                            // The instanceof guard limits these settings to plots typed as
                            // LinePlot.
                            if(obj instanceof LinePlot){
                                ((LinePlot)obj).setIsShowLine(Boolean.valueOf(attr));
                            }
                        }
                        if((attr = reader.getAttr("isShowHotMap")) != null){
                        }
                        if((attr = reader.getAttr("lineStroke")) != null){
                        }
                        if((attr = reader.getAttr("isShowMarker")) != null){
                            if(obj instanceof LinePlot){
                                ((LinePlot)obj).setIsShowMarker(Boolean.valueOf(attr));
                            }
                        }
                        if((attr = reader.getAttr("markerSize")) != null){
                        }
                        if((attr = reader.getAttr("startFromZero")) != null){
                        }
                    } else {
                        // Non-LineStyle children go through the shared category-plot reader, which
                        // casts obj to CategoryPlot.
                        read62CategoryChartStyle((CategoryPlot)obj, reader);
                    }
                }
            }
        };
        reader.readXMLObject(xmlo);
        
        // The possibly replaced plot is read from the XMLObject, not from the one created on the
        // attribute pass.
        return (Plot)xmlo.getObject();
    }
    
    /**
     * 读取6.2版本的面积图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62AreaChartStyle(XMLableReader reader) {
        final XMLObject xmlo = new XMLObject(null){
            public void readXML(XMLableReader reader) {
                if(reader.isAttr()){
                    // An area plot has no 3D variant here, so this instance is kept for the whole
                    // read.
                    obj = new AreaPlot();
                } else if(reader.isChildNode()){
                    String tagName = reader.getTagName();
                    
                     if("AreaStyle".equals(tagName)){
                        String attr;
                        // alpha is parsed as a float; for example "0.6" sets 60 percent opacity.
                        if((attr = reader.getAttr("alpha")) != null){
                            ((AreaPlot)obj).setAlpha(Float.parseFloat(attr));
                        }
                        if((attr = reader.getAttr("isDrawBorder")) != null){
                            // Unlike the bar reader, the border is turned on only when
                            // isDrawBorder is literally true.
                            if(Boolean.valueOf(attr)) {
                                ((AreaPlot)obj).setBorderStyle(1);
                            }
                        }
                        if((attr = reader.getAttr("borderLineColor")) != null){
                            ((AreaPlot)obj).setBorderColor(new Color(Integer.parseInt(attr), true));
                        }
                    } else{
                        // All other children, such as Values, Plot and CategoryStyle, use the
                        // shared category-plot reader.
                        read62CategoryChartStyle((CategoryPlot)obj, reader);
                    }
                    
                }
            }
        };
        reader.readXMLObject(xmlo);
        
        return (Plot)xmlo.getObject();
        
    }
    
    /**
     * 读取6.2版本的散点图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62XYScatterChartStyle(XMLableReader reader) {
        // The scatter plot is created up front and never swapped, so children can be read in any
        // order without losing settings.
        final XYScatterPlot xyScatterPlot = new XYScatterPlot();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    
                    if("Values".equals(tagName)){
                        // The Values child holds data label settings and is read by the generic
                        // plot-style reader.
                        read62AbstractChartStyle(xyScatterPlot,reader);
                    } else if("Plot".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()){
                                    String tagName = reader.getTagName();
                                    // The Plot child carries the plot area's border, background
                                    // and grid lines.
                                    if(tagName.equals("Border")){
                                        String attr;
                                        if((attr = reader.getAttr("style")) != null) {
                                            xyScatterPlot.setBorderStyle(Integer.parseInt(attr));
                                        }
                                        if((attr = reader.getAttr("color")) != null) {
                                            xyScatterPlot.setBorderColor(new Color(Integer.parseInt(attr), true));
                                        }
                                    } else if(tagName.equals("Background")){
                                            xyScatterPlot.setBackground(BaseXMLUtils.readBackground(reader));
                                    } else if(tagName.equals("GridLine")){
                                        String attr;
                                        if((attr =reader.getAttr("style"))!=null) {
                                            // A single old grid line setting is copied to both the
                                            // X and Y axes with the same style and colour.
                                            xyScatterPlot.getXAxis().setMainGridStyle(Integer.parseInt(attr));
                                            xyScatterPlot.getYAxis().setMainGridStyle(Integer.parseInt(attr));
                                        }
                                        if((attr =reader.getAttr("color"))!=null) {
                                            xyScatterPlot.getXAxis().setMainGridColor(new Color(Integer.parseInt(attr), true));
                                            xyScatterPlot.getYAxis().setMainGridColor(new Color(Integer.parseInt(attr), true));
                                        }
                                    }
                                }
                            }
                        });
                    } else if("XYScatterStyle".equals(tagName)){
                        String attr;
                        if((attr = reader.getAttr("isShowLine"))!=null) {
                            // Boolean.valueOf treats anything other than a case-insensitive true
                            // as false.
                            xyScatterPlot.setShowLine(Boolean.valueOf(attr));
                        }
                        if((attr = reader.getAttr("isShowMarker"))!=null) {
                            xyScatterPlot.setShowMarker(Boolean.valueOf(attr));
                        }
                        if((attr = reader.getAttr("markerSize"))!=null) {
				    	}
                    }
                }
            }
        });
        
        return xyScatterPlot;
    }
    
    /**
     * 读取6.2版本的雷达图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62RadarChartStyle(XMLableReader reader) {
        // The radar plot is built directly and never replaced, like the scatter reader.
        final RadarPlot radarPlot = new RadarPlot();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    
                    if("Values".equals(tagName)){
                        read62AbstractChartStyle(radarPlot,reader);
                    } else if("Plot".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()){
                                    String tagName = reader.getTagName();
                                    if(tagName.equals("Border")){
                                        String attr;
                                        if((attr = reader.getAttr("style")) != null) {
                                            radarPlot.setBorderStyle(Integer.parseInt(attr));
                                        }
                                        if((attr = reader.getAttr("color")) != null) {
                                            radarPlot.setBorderColor(new Color(Integer.parseInt(attr), true));
                                        }
                                    } else if(tagName.equals("Background")){
                                            radarPlot.setBackground(BaseXMLUtils.readBackground(reader));
                                    } else if(tagName.equals("GridLine")){
                                        String attr;
                                        if((attr =reader.getAttr("style"))!=null) {
                                            // Radar plots have a single radar axis, so the grid
                                            // style and colour go only to that axis.
                                            radarPlot.getRadarAxis().setMainGridStyle(Integer.parseInt(attr));
                                        }
                                        if((attr =reader.getAttr("color"))!=null) {
                                            radarPlot.getRadarAxis().setMainGridColor(new Color(Integer.parseInt(attr), true));
                                        }
                                    }
                                }
                            }
                        });
                    } else if("RadarStyle".equals(tagName)){
                        String attr;
                        if((attr = reader.getAttr("isFilled"))!=null) {
                            // isFilled and alpha set the area fill and its opacity; alpha must
                            // parse as a float.
                            radarPlot.setIsFilled(Boolean.valueOf(attr));
                        }
                        if((attr = reader.getAttr("alpha"))!=null) {
                            radarPlot.setAlpha(Float.parseFloat(attr));
                        }
                        
                        if((attr = reader.getAttr("isShowLine"))!=null) {
                            // Line and marker visibility use Boolean.valueOf, as in the scatter
                            // reader.
                            radarPlot.setShowLine(Boolean.valueOf(attr));
                        }
                        if((attr = reader.getAttr("isShowMarker"))!=null) {
                            radarPlot.setShowMarker(Boolean.valueOf(attr));
                        }
                        if((attr = reader.getAttr("markerSize"))!=null) {
                        }
                    }
                }
            }
        });
        
        return radarPlot;
    }
    
    /**
     * 读取6.2版本的饼图样式
     * 
     * @param reader 输入流
     * @return Plot
     */
    protected static Plot read62PieChartStyle(XMLableReader reader) {
        // Percent labels are collected in this shared label info across all children. It is
        // attached to the pie's default series attribute only after the whole element has been
        // read.
        final DataLabelInfo dataLabelInfo = new DataLabelInfo();
        XMLObject xmlo = new XMLObject(null){
            public void readXML(XMLableReader reader) {
                if(reader.isAttr()){
                    // The attribute pass always creates a 2D pie first, and a PieStyle with is3D
                    // true may replace it.
                    obj = new PiePlot();
                } else if(reader.isChildNode()){
                    String tagName = reader.getTagName();
                    if("PieStyle".equals(tagName)){
                        String attr;
                        if((attr = reader.getAttr("is3D")) != null) {
                            if(Boolean.valueOf(attr)) {
                                obj = new Pie3DPlot();
                            }
                        }
                        if((attr = reader.getAttr("isShowPercentages")) != null){
                            if(Boolean.valueOf(attr)) {
                                // Appends the percent placeholder to any existing label text.
                                // Since the label starts out null here, isShowPercentages="true"
                                // gives exactly "${PERCENT}".
                                String seriesLabel = dataLabelInfo.getSeriesLabel();
                                if(seriesLabel != null) {
                                    dataLabelInfo.setSeriesLabel(new StringBuffer().append(seriesLabel).append("${PERCENT}").toString());
                                } else {
                                    dataLabelInfo.setSeriesLabel("${PERCENT}");
                                }
                            }
                        }
                        if((attr = reader.getAttr("isDrawBorder")) != null){
                            // The border is turned on only when isDrawBorder is true, as in the
                            // area reader.
                            if(Boolean.valueOf(attr)) {
                                ((PiePlot)obj).setBorderStyle(1);
                            }
                        }
                        if((attr = reader.getAttr("borderLineColor")) != null){
                            ((PiePlot)obj).setBorderColor(new Color(Integer.parseInt(attr), true));
                        }
                    } else if("Plot".equals(tagName)){
                        // The plot is captured when the Plot child starts. If PieStyle came later
                        // and switched to 3D, these border and background settings would stay on
                        // the discarded plot.
                        final PiePlot piePlot = (PiePlot) obj;
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()){
                                    String tagName = reader.getTagName();
                                    if(tagName.equals("Border")){
                                        String attr;
                                        if((attr = reader.getAttr("style")) != null) {
                                            piePlot.setBorderStyle(Integer.parseInt(attr));
                                        }
                                        if((attr = reader.getAttr("color")) != null) {
                                            piePlot.setBorderColor(new Color(Integer.parseInt(attr), true));
                                        }
                                    } else if(tagName.equals("Background")) {
                                            piePlot.setBackground(BaseXMLUtils.readBackground(reader));
                                    }
                                }
                            }
                        });
                    } else {
                        // Other children, such as Values, go to the generic reader, not the
                        // category reader, because a pie plot is cast only to Plot here.
                        read62AbstractChartStyle((Plot)obj,reader);
                    }
                }
            }
        };
        reader.readXMLObject(xmlo);
        
        // The final plot comes from the XMLObject, so a 3D replacement made during the read is
        // what gets returned.
        PiePlot obj = (PiePlot)xmlo.getObject();
                
        // dataLabel属性始终放在默认系列设置中
        dataLabelInfo.add2SeriesAttr((obj.getSeriesCollection()).getDefaultSeriesAttr());

        return obj;
    }
    
    /**
     * 读取6.2版本的分类图样式
     * 
     * @param categoryPlot 图表插件
     * @param reader 输入流
     */
    protected static void read62CategoryChartStyle(final CategoryPlot categoryPlot, XMLableReader reader) {
        // Called from within a parent callback while the reader is on a child node, so the tag
        // name is that child's. Names other than the three below are ignored.
        String tagName = reader.getTagName();
         
        if("Values".equals(tagName)) {
            read62AbstractChartStyle(categoryPlot,reader);
        } else if("Plot".equals(tagName)) {
            // Border, background and grid lines of the plot area are read from the Plot child's
            // own children.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if(reader.isChildNode()){
                        String attr;
                        String tagName = reader.getTagName();
                             if("Border".equals(tagName)){
                                if((attr =reader.getAttr("style"))!=null) {
                                    categoryPlot.setBorderStyle(Integer.parseInt(attr));
                                }
                                if((attr =reader.getAttr("color"))!=null) {
                                    categoryPlot.setBorderColor(new Color(Integer.parseInt(attr), true));
                                }
                             } else if("Background".equals(tagName)){
                                    categoryPlot.setBackground(BaseXMLUtils.readBackground(reader));
                             } else if("GridLine".equals(tagName)){
                                if((attr =reader.getAttr("style"))!=null) {
                                    // One grid line setting is applied to both the category and
                                    // value axes.
                                    categoryPlot.getCategoryAxis().setMainGridStyle(Integer.parseInt(attr));
                                    categoryPlot.getValueAxis().setMainGridStyle(Integer.parseInt(attr));
                                }
                                if((attr =reader.getAttr("color"))!=null) {
                                    categoryPlot.getCategoryAxis().setMainGridColor(new Color(Integer.parseInt(attr), true));
                                    categoryPlot.getValueAxis().setMainGridColor(new Color(Integer.parseInt(attr), true));
                                }
                             }
                        }
                    }
            });
        } else if("CategoryStyle".equals(tagName)) {//CategoryPlot的其它属性
            String attr;
            // Stacking and alternating background bands come from CategoryStyle attributes, using
            // Boolean.valueOf.
            if((attr =reader.getAttr("isStacked"))!=null) {
                categoryPlot.setIsStacked(Boolean.valueOf(attr));
            }
            if((attr =reader.getAttr("bgStagger"))!=null) {
                categoryPlot.setBgStagger(Boolean.valueOf(attr));
            }
            // isHorizontal is applied only to bar plots. For the horizontal-bar style,
            // read62ChartStyle sets the flag again after this.
            if((attr =reader.getAttr("isHorizontal"))!=null && (categoryPlot instanceof BarPlot)) {
                ((BarPlot)categoryPlot).setIsHorizontal(Boolean.valueOf(attr));
            }
            // The CategoryStyle element's children are walked so the reader moves past them, but
            // nothing from them is stored.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if(reader.isChildNode()){
                        if(reader.getAttr("class")!=null){
                        }
                    }
                }
            });
        }
    }
    
    /**
     * 读取6.2版本的图表样式
     * 
     * @param plot 图表插件
     * @param reader 输入流
     */
    protected static void read62AbstractChartStyle(final Plot plot, XMLableReader reader) {
        // A fresh label info is attached to the plot's default series attribute before the element
        // is read, then filled from the attributes and children below.
        final DataLabelInfo dataLabelInfo = new DataLabelInfo();
        dataLabelInfo.add2SeriesAttr((plot.getSeriesCollection()).getDefaultSeriesAttr());
        
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                
                if(reader.isAttr()){
                    String attr;
                    // Only isShowValues="true" has an effect. The label starts out null, so it
                    // becomes "${VALUE}".
                    if((attr = reader.getAttr("isShowValues")) != null){
                        if(Boolean.valueOf(attr)) {
                            String seriesLabel = dataLabelInfo.getSeriesLabel();
                            if(seriesLabel != null) {
                                dataLabelInfo.setSeriesLabel(new StringBuffer().append(seriesLabel).append("${VALUE}").toString());
                            } else {
                                dataLabelInfo.setSeriesLabel("${VALUE}");
                            }
                        }
                    }
                } else if(reader.isChildNode()){
                    if("Format".equals(reader.getTagName())) {
                        // A Format child supplies the number or date format for data labels
                        // through the report format reader.
                        dataLabelInfo.setFormat(ReportXMLUtils.readFormat(reader));
                    } else if("TextAttributes".equals(reader.getTagName())){
                        // A fresh label has no text attributes yet, so they are created here.
                        if(dataLabelInfo.getTextAttr() == null) {
                            dataLabelInfo.setTextAttr(new TextAttr());
                        }
                        String attr;
                        // These three text attributes are parsed as in read62Title, with
                        // isVerticalText taken as a byte alignment code.
                        if((attr = reader.getAttr("isVerticalText")) != null) {
                            dataLabelInfo.getTextAttr().setAlignText(Byte.parseByte(attr));
                        }
                        if((attr = reader.getAttr("textDirection")) != null) {
                            dataLabelInfo.getTextAttr().setDirection(Integer.parseInt(attr));
                        }
                        if((attr = reader.getAttr("rotation")) != null) {
                            dataLabelInfo.getTextAttr().setRotation(Integer.parseInt(attr));
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 读取6.5版本的图表1.2的系列对象
     * 
     * @param reader 输入流
     * @param resultCollection 默认系列
     * @return SeriesCollection
     */
    public static SeriesCollection read65DataSeriesCollection(XMLableReader reader, final SeriesCollection resultCollection){
        
        // The passed-in collection is changed in place and returned, so callers can use either
        // reference. Each map tag handles Entry children keyed by series index, and unknown tags
        // are skipped.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(reader.isChildNode()){
                    String tagName = reader.getTagName();
                    // Default carries settings for the default series attribute, which applies to
                    // series without their own override.
                    if("Default".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isAttr()){
                                    String attr;
                                    // An alpha attribute adds a new SeriesAttrAlpha condition each
                                    // time it is read; for example "0.5" adds half opacity.
                                    if((attr = reader.getAttr("alpha")) != null){
                                        SeriesAttrAlpha attrAlpha = new SeriesAttrAlpha();
                                        attrAlpha.setAlpha(Float.parseFloat(attr));
                                        resultCollection.getDefaultSeriesAttr().addCondition(attrAlpha);
                                    }
                                } else if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    // Both label tag names are read as DataLabelInfo and merged
                                    // into the default series attribute.
                                    if("DataLabel".equals(tagName) || tagName.equals("PieDataLabelInfo")){
                                        DataLabelInfo dataLabelInfo = (DataLabelInfo)reader.readXMLObject(new DataLabelInfo());
                                        dataLabelInfo.add2SeriesAttr(resultCollection.getDefaultSeriesAttr());
                                    }
                                }
                            }
                        });
                    } else if("ColorMap".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if("Entry".equals(tagName)){
                                        String attr;
                                        // -1 stands for a missing index attribute, and such
                                        // entries are skipped.
                                        int i = -1;
                                        if((attr = reader.getAttr("index")) != null){
                                            i = Integer.parseInt(attr);
                                        }
                                        
                                        Color color = null;
                                        if((attr = reader.getAttr("color")) != null){
                                            color = new Color(Integer.parseInt(attr), true);
                                        }
                                        
                                        if(i != -1){
                                            SeriesAttr att = null;
                                            try {
                                                // The stored attribute is cloned, changed and then
                                                // written back with putSeriesAttr, so the collection
                                                // entry is replaced by a modified copy.
                                                att = (SeriesAttr)resultCollection.getSeriesAttr(i).clone();
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }
                                            // One colour from the entry becomes three conditions
                                            // on the series: its colour, a solid background and
                                            // its line colour. New conditions are added here
                                            // rather than reusing existing ones.
                                            SeriesAttrColor ac = new SeriesAttrColor();
                                            ac.setSeriesColor(color);
                                            att.addCondition(ac);
                                            SeriesAttrBackground ab = new SeriesAttrBackground();
                                            ab.setSeriesBackground(ColorBackground.getInstance(color));
                                            att.addCondition(ab);
                                            SeriesAttrLine al = new SeriesAttrLine();
                                            al.setSeriesLineColor(color);
                                            att.addCondition(al);
                                            resultCollection.putSeriesAttr(i, att);
                                        }
                                    }
                                }
                            }
                        });
                    } else if("LineColorMap".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if("Entry".equals(tagName)){
                                        String attr;
                                        int i = -1;
                                        if((attr = reader.getAttr("index")) != null){
                                            i = Integer.parseInt(attr);
                                        }

                                        Color color = null;
                                        if((attr = reader.getAttr("color")) != null){
                                            color = new Color(Integer.parseInt(attr), true);
                                        }
                                        
                                        if(i != -1){
                                            SeriesAttr att = null;
                                            try {
                                                att = (SeriesAttr)resultCollection.getSeriesAttr(i).clone();
                                            } catch (CloneNotSupportedException e) {
                                                e.printStackTrace();
                                            }
                                            // An existing border condition is reused when present,
                                            // so only its colour changes and any border style set
                                            // by LineStyleMap is kept.
                                            SeriesAttrBorder ab = (SeriesAttrBorder)att.isContains(new SeriesAttrBorder());
                                            if(ab == null) {
                                                ab = new SeriesAttrBorder();
                                                att.addCondition(ab);
                                            }
                                            ab.setBorderColor(color);    // Series Level
                                            resultCollection.putSeriesAttr(i, att);
                                        }
                                    }
                                }
                            }
                        });
                    } else if("LineStyleMap".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if("Entry".equals(tagName)){
                                        String attr;
                                        int i = -1;
                                        if((attr = reader.getAttr("index")) != null){
                                            i = Integer.parseInt(attr);
                                        }

                                        // An entry changes nothing unless it has both a lineStyle
                                        // and an index. lineStyle is stored as an integer border
                                        // style code.
                                        int lineStyleIndex = -1;
                                        if((attr = reader.getAttr("lineStyle")) != null){
                                            lineStyleIndex = Integer.parseInt(attr);
                                            
                                            if(i != -1){
                                                SeriesAttr att = null;
                                                try {
                                                    att = (SeriesAttr)resultCollection.getSeriesAttr(i).clone();
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                                SeriesAttrBorder ab = (SeriesAttrBorder)att.isContains(new SeriesAttrBorder());
                                                if(ab == null) {
                                                    ab = new SeriesAttrBorder();
                                                    att.addCondition(ab);
                                                }
                                                ab.setBorderStyle(lineStyleIndex);    // Series Level
                                                resultCollection.putSeriesAttr(i, att);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    } else if("DataLabelMap".equals(tagName)){
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                // There is no child-node check here. On the attribute pass the tag
                                // name is DataLabelMap itself, which does not match Entry, so that
                                // pass does nothing.
                                String tagName = reader.getTagName();
                                if("Entry".equals(tagName)){
                                    String attr;
                                    int i = -1;
                                    if((attr = reader.getAttr("index")) != null){
                                        i = Integer.parseInt(attr);
                                    }
                                    if(i != -1){
                                        // The entry's index is handed to the nested callback
                                        // through the XMLObject's obj slot as an Integer, because
                                        // the local i is not visible there as a final variable.
                                        reader.readXMLObject(new XMLObject(new Integer(i)){
                                            public void readXML(XMLableReader reader) {
                                                if(reader.isChildNode()){
                                                    // The index is recovered by converting obj back
                                                    // through its string form; for example Integer 3
                                                    // becomes "3" and then the int 3.
                                                    int i = Utils.string2Number(obj.toString()).intValue();
                                                    SeriesAttr att = null;
                                                    try {
                                                        // Every child of the entry clones and writes back
                                                        // the series attribute, even children that are not
                                                        // data labels. Two label children therefore leave
                                                        // only the last one's result.
                                                        att = (SeriesAttr)resultCollection.getSeriesAttr(i).clone();
                                                    } catch (CloneNotSupportedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    
                                                    String tagName = reader.getTagName();
                                                    if("DataLabel".equals(tagName) || tagName.equals("PieDataLabelInfo")){
                                                        DataLabelInfo dataLabelInfo = (DataLabelInfo)reader.readXMLObject(new DataLabelInfo());
                                                        dataLabelInfo.add2SeriesAttr(att);
                                                    }
                                                    resultCollection.putSeriesAttr(i, att);    // Series Level
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else if("SeriesLineStyleMap".equals(tagName)) {
                        // Works like LineStyleMap but sets the series line style through
                        // SeriesAttrLine instead of the border style through SeriesAttrBorder.
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if(reader.isChildNode()) {
                                    String tagName = reader.getTagName();
                                    if("Entry".equals(tagName)){
                                        String attr;
                                        int i = -1;
                                        if((attr = reader.getAttr("index")) != null){
                                            i = Integer.parseInt(attr);
                                        }

                                        int lineStyleIndex = -1;
                                        if((attr = reader.getAttr("lineStyle")) != null){
                                            lineStyleIndex = Integer.parseInt(attr);
                                            
                                            if(i != -1){
                                                SeriesAttr att = null;
                                                try {
                                                    att = (SeriesAttr)resultCollection.getSeriesAttr(i).clone();
                                                } catch (CloneNotSupportedException e) {
                                                    e.printStackTrace();
                                                }
                                                // An existing line condition is reused, so a line
                                                // colour set earlier by ColorMap stays and only the
                                                // style is changed.
                                                SeriesAttrLine al = (SeriesAttrLine)att.isContains(new SeriesAttrLine());
                                                if(al == null) {
                                                    al = new SeriesAttrLine();
                                                    att.addCondition(al);
                                                }
                                                al.setSeriesLineStyle(lineStyleIndex);    // Series Level
                                                resultCollection.putSeriesAttr(i, att);
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
       
        // This is the same object the caller passed in, now holding the merged default and
        // per-series conditions.
        return resultCollection;
    }

}
