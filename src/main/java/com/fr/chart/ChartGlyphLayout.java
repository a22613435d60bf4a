/*
 * Computes and stores where a chart's title, legend and plot sit inside one outer rectangle, and
 * saves that rectangle to XML. doLayout copies the stored bounds into a working rectangle and
 * carves the title off its top. The legend then claims a strip on one side, and the plot gets what
 * is left; each resulting rectangle is pushed into its glyph. The bounds must be set by a
 * constructor, setLayoutBounds or readXML before doLayout runs on a ChartGlyph.
 */
package com.fr.chart;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.core.glyph.ChartGlyph;
import com.fr.chart.core.glyph.LegendGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.math.Plot3D;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * 用来记录整个图表里所有对象的位置信息
 *
 */
public class ChartGlyphLayout {
    public static final String XML_TAG = "ChartGlyphLayout";
    /**
     * Outer area of the whole chart. It is null until set, and doLayout never changes it because
     * it works on a copy.
     */
    private Rectangle2D chartGlyphBounds = null;

    public ChartGlyphLayout() {
        super();
    }

    public ChartGlyphLayout(Rectangle2D bounds) {
        this.chartGlyphBounds = bounds;
    }

    public void setLayoutBounds(Rectangle2D bounds) {
        this.chartGlyphBounds = bounds;
    }

    public Rectangle2D getChartGlyphBounds() {
        return chartGlyphBounds;
    }

    /**
     * Does nothing for null or for a RectangleGlyph that is not a ChartGlyph. Title, legend and
     * plot are laid out in that order because each step shrinks the working area the next one
     * uses.
     */
    public void doLayout(RectangleGlyph chartGlyph) {
        if (chartGlyph == null) {
            return;
        }

        
        // Corner arc for every rounded border. DISTANCE_TO_BORDER below is a fraction of the
        // current working width or height, not a pixel count.
        final double ROUND_RECT_ARC = 10;
        //图示距离图表本身的边框距离(图表的长或宽百分比)
        double DISTANCE_TO_BORDER = 0.03d;

        if (chartGlyph instanceof ChartGlyph) {
            ChartGlyph _chartGlyph = (ChartGlyph) chartGlyph;

            //-------------------------get some variable
            TextGlyph titleGlyph = _chartGlyph.getTitleGlyph();
            // getBounds2D returns a separate rectangle, so the setFrame calls below shrink only
            // this working copy.
            Rectangle2D usedSpace = chartGlyphBounds.getBounds2D();
            Rectangle2D titleBounds = null;

            if (titleGlyph != null) {
                Dimension2D titleSize = titleGlyph.preferredDimension();
                // Example: with a working height of 600 and a title height of 30, the title sits
                // 18 below the top, and the working area moves down by 48, leaving a height of
                // 552.
                titleBounds = new Rectangle2D.Double((usedSpace.getWidth() - titleSize.getWidth()) / 2, usedSpace.getY() + usedSpace.getHeight() * DISTANCE_TO_BORDER, titleSize.getWidth(), titleSize.getHeight());
                usedSpace.setFrame(usedSpace.getX(), usedSpace.getY() + titleSize.getHeight() + usedSpace.getHeight() * DISTANCE_TO_BORDER, usedSpace.getWidth(), usedSpace.getHeight() - titleSize.getHeight() - usedSpace.getHeight() * DISTANCE_TO_BORDER);
                if (titleGlyph.isRoundBorder()) {
                    titleGlyph.setBounds(new RoundRectangle2D.Double(titleBounds.getX(), titleBounds.getY(), titleBounds.getWidth(), titleBounds.getHeight(), ROUND_RECT_ARC, ROUND_RECT_ARC));
                } else {
                    titleGlyph.setBounds(titleBounds);
                }
            }

            //-------------------------图例
            Rectangle2D legendBounds = null;
            Rectangle2D plotBounds = null;
            LegendGlyph legendGlyph = _chartGlyph.getLegendGlyph();
            if (legendGlyph != null) {
                int legendPosition = legendGlyph.getPosition();
                double LEGEND_PERCENT = 0.1d;
                // This is 0.4, so the legend spans the middle 40 percent of its side, with 30
                // percent free at each end.
                double PLOT_PERCENT = 1 - 0.3d * 2;

                // In this branch w and h are factors that multiply the working size, and x and y
                // are absolute offsets; the default factor of 1 keeps a dimension unchanged.
                if (legendGlyph.isAutoAdjustSize()) {
                    double xDistance4Legend = 0,
                            yDistance4Legend = 0,
                            wDistance4Legend = 1,
                            hDistance4Legend = 1;
                    double xDistance4Plot = 0,
                            yDistance4Plot = 0,
                            wDistance4Plot = 1,
                            hDistance4Plot = 1;

                    // Position 4 puts the legend at the right edge, 2 at the left, 3 at the
                    // bottom, and any other value, including 1, at the top. Example with a 1000 by
                    // 600 area and position 4: the legend sits at offset 870, 180 with size 100 by
                    // 240, and the plot keeps the left 870 of the width.
                    if (legendPosition == 4) {
                        xDistance4Legend = usedSpace.getWidth() * (1 - DISTANCE_TO_BORDER - LEGEND_PERCENT);
                        yDistance4Legend = usedSpace.getHeight() * 0.3d;
                        wDistance4Legend = LEGEND_PERCENT;
                        hDistance4Legend = PLOT_PERCENT;

                        wDistance4Plot = 1 - DISTANCE_TO_BORDER - LEGEND_PERCENT;
                    } else if (legendPosition == 2) {
                        xDistance4Legend = usedSpace.getWidth() * DISTANCE_TO_BORDER;
                        yDistance4Legend = usedSpace.getHeight() * 0.3d;
                        wDistance4Legend = LEGEND_PERCENT;
                        hDistance4Legend = PLOT_PERCENT;

                        xDistance4Plot = usedSpace.getWidth() * (DISTANCE_TO_BORDER + LEGEND_PERCENT);
                        wDistance4Plot = 1 - DISTANCE_TO_BORDER - LEGEND_PERCENT;
                    } else if (legendPosition == 3) {
                        xDistance4Legend = usedSpace.getWidth() * 0.3d;
                        yDistance4Legend = usedSpace.getHeight() * (1 - DISTANCE_TO_BORDER - LEGEND_PERCENT);
                        wDistance4Legend = PLOT_PERCENT;
                        hDistance4Legend = LEGEND_PERCENT;

                        hDistance4Plot = 1 - DISTANCE_TO_BORDER - LEGEND_PERCENT;
                    } else {
                        xDistance4Legend = usedSpace.getWidth() * 0.3d;
                        yDistance4Legend = usedSpace.getHeight() * DISTANCE_TO_BORDER;
                        wDistance4Legend = PLOT_PERCENT;
                        hDistance4Legend = LEGEND_PERCENT;

                        yDistance4Plot = usedSpace.getHeight() * (DISTANCE_TO_BORDER + LEGEND_PERCENT);
                        hDistance4Plot = 1 - DISTANCE_TO_BORDER - LEGEND_PERCENT;
                    }

                    legendBounds = new Rectangle2D.Double(usedSpace.getX() + xDistance4Legend, usedSpace.getY() + yDistance4Legend, usedSpace.getWidth() * wDistance4Legend, usedSpace.getHeight() * hDistance4Legend);

                    usedSpace.setFrame(usedSpace.getX() + xDistance4Plot, usedSpace.getY() + yDistance4Plot, usedSpace.getWidth() * wDistance4Plot, usedSpace.getHeight() * hDistance4Plot);

                    legendGlyph.calculateBounds(legendBounds);

                } else {
                    // The legend keeps its preferred size, clamped to the working area, and all
                    // offsets start at zero so they can be added straight to the working frame.
                    Dimension2D legendSize = legendGlyph.prefferedSize();
                    double xDistance4Legend, yDistance4Legend, xDistance4Plot, yDistance4Plot, wDistance4Plot, hDistance4Plot;

                    xDistance4Legend = yDistance4Legend = xDistance4Plot = yDistance4Plot = wDistance4Plot = hDistance4Plot = 0;
                    legendSize.setSize(Math.min(legendSize.getWidth(), usedSpace.getWidth()), Math.min(legendSize.getHeight(), usedSpace.getHeight()));

                    // Positions 1 to 4 place the legend at the top, right, bottom and left,
                    // centred along that edge and one border distance from it, and the plot loses
                    // the legend's extent plus that distance. Any other value leaves the legend at
                    // the top-left corner and the plot area unchanged.
                    if (legendPosition == 1) {
                        xDistance4Legend = (usedSpace.getWidth() - legendSize.getWidth()) / 2;
                        yDistance4Legend = usedSpace.getHeight() * DISTANCE_TO_BORDER;
                        yDistance4Plot = legendSize.getHeight() + usedSpace.getHeight() * DISTANCE_TO_BORDER;
                        hDistance4Plot = -legendSize.getHeight() - usedSpace.getHeight() * DISTANCE_TO_BORDER;
                    } else if (legendPosition == 4) {
                        //平均到图表上下
                        xDistance4Legend = usedSpace.getWidth() - legendSize.getWidth() - usedSpace.getWidth() * DISTANCE_TO_BORDER;
                        yDistance4Legend = (usedSpace.getHeight() - legendSize.getHeight()) / 2;
                        wDistance4Plot = -legendSize.getWidth() - usedSpace.getWidth() * DISTANCE_TO_BORDER;
                    } else if (legendPosition == 3) {
                        xDistance4Legend = (usedSpace.getWidth() - legendSize.getWidth()) / 2;
                        yDistance4Legend = usedSpace.getHeight() - legendSize.getHeight() - usedSpace.getHeight() * DISTANCE_TO_BORDER;
                        hDistance4Plot = -legendSize.getHeight() - usedSpace.getHeight() * DISTANCE_TO_BORDER;
                    } else if (legendPosition == 2) {
                        //平均到图表上下
                        xDistance4Legend = usedSpace.getWidth() * DISTANCE_TO_BORDER;
                        yDistance4Legend = (usedSpace.getHeight() - legendSize.getHeight()) / 2;
                        xDistance4Plot = legendSize.getWidth() + usedSpace.getWidth() * DISTANCE_TO_BORDER;
                        wDistance4Plot = -legendSize.getWidth() - usedSpace.getWidth() * DISTANCE_TO_BORDER;
                    }

                    legendBounds = new Rectangle2D.Double(usedSpace.getX() + xDistance4Legend, usedSpace.getY() + yDistance4Legend, legendSize.getWidth(), legendSize.getHeight());

                    // Here w and h are signed deltas, not the factors used in the auto branch.
                    usedSpace.setFrame(usedSpace.getX() + xDistance4Plot, usedSpace.getY() + yDistance4Plot, usedSpace.getWidth() + wDistance4Plot, usedSpace.getHeight() + hDistance4Plot);

                }

                if(legendGlyph.isRoundRect()){
                    legendGlyph.setBounds(new RoundRectangle2D.Double(legendBounds.getX(), legendBounds.getY(), legendBounds.getWidth(), legendBounds.getHeight(), ROUND_RECT_ARC, ROUND_RECT_ARC));
                }else {
                    legendGlyph.setBounds(legendBounds);
                }
            
                // Runs after the final setBounds, so it works from the rectangle the legend
                // finally holds.
                legendGlyph.refreshItemBounds();
            }

            PlotGlyph plotGlyph = _chartGlyph.getPlotGlyph();
            if (plotGlyph != null) {
                //初始化成二维图表位置
                plotBounds = new Rectangle2D.Double(usedSpace.getX() + usedSpace.getWidth() * 0.05, usedSpace.getY() + usedSpace.getHeight() * 0.1, usedSpace.getWidth() * 0.9, usedSpace.getHeight() * 0.83);
                if(plotGlyph instanceof Plot3D){
                    plotBounds = new Rectangle2D.Double(usedSpace.getX() + usedSpace.getWidth() * 0.05, usedSpace.getY() + usedSpace.getHeight() * 0.25, usedSpace.getWidth() * 0.8, usedSpace.getHeight() * 0.7);
                }
                plotGlyph.setBounds(plotBounds);

                //设置完plotGlyph的Bounds后不会自动更新坐标轴及数据系列Bounds of sub items
                plotGlyph.layoutAxisGlyph();
                plotGlyph.layoutDataSeriesGlyph();
                // The rounded shape replaces the plain one only after axis and series layout,
                // reusing the frame the plot holds at that point.
                if(plotGlyph.isRoundBorder()){
                    Rectangle2D bb = plotGlyph.getBounds();
                    plotGlyph.setBounds(new RoundRectangle2D.Double(bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight(), ROUND_RECT_ARC, ROUND_RECT_ARC));
                }
            }
        }
    }

    /**
     * The element is written even when the bounds are null, leaving it empty.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (chartGlyphBounds != null) {
            ReportXMLUtils.writeRectangle2D(writer, chartGlyphBounds);
        }
        writer.end();
    }

    /**
     * Handles one child node per call; only a Rectangle2D child replaces the bounds, and any other
     * tag is ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Rectangle2D")) {
                chartGlyphBounds = ReportXMLUtils.readRectangle2D(reader);
            }
        }
    }

    /**
     * Only the outer bounds are compared; positions worked out by doLayout are not stored here and
     * play no part.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ChartGlyphLayout)) {
            return false;
        }

        if (!Equals.equals(((ChartGlyphLayout) obj).chartGlyphBounds, this.chartGlyphBounds)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh instance and clones the bounds, so changing the copy's rectangle leaves this
     * one untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        ChartGlyphLayout ib = new ChartGlyphLayout();
        if (this.chartGlyphBounds != null) {
            ib.chartGlyphBounds = (Rectangle2D) this.chartGlyphBounds.clone();
        }

        return ib;
    }
}
