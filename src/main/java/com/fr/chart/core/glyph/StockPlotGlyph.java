/*
 * Lays out and paints a stock chart plot: price, category and optional volume axes, a marker or
 * volume-bar shape for each data point, a vertical line per category joining two price series,
 * and, for open variants, a filled bar between the open and close series. Callers run
 * layoutAxisGlyph first, since it trims the plot bounds and sets axis scales, then
 * layoutDataSeriesGlyph, which reads those axes to place every shape. draw then paints it all in
 * plot-local coordinates. The subType decides which series index is volume, which two form the
 * vertical line and which are open and close. The axes and glyph arrays also travel through XML,
 * JSON, equals and clone.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.core.LineGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StockPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 3316033411141629460L;
    /**
     * The subtype fixes the series order layoutDataSeriesGlyph expects: in HIGH_LOW_CLOSE the line
     * runs from series 0 to series 1; in OPEN_HIGH_LOW_CLOSE series 0 and 3 are open and close and
     * the line joins series 1 and 2; the volume variants put volume bars in series 0 and shift
     * every other index up by one.
     */
    public static final int HIGH_LOW_CLOSE = 0; //high-low-close（默认）
    public static final int OPEN_HIGH_LOW_CLOSE = 1; //open-high-low-close（开高低收）
    public static final int VOLUME_HIGH_LOW_CLOSE = 2; //volume-high-low-close（成交量—高低）
    public static final int VOLUME_OPEN_HIGH_LOW_CLOSE = 3; //volume-open-high-low-close（成交量—开高低收）
    public static final String XML_TAG = "StockPlotGlyph";

    /**
     * 属性
     */
    private int subType = HIGH_LOW_CLOSE;
    private CategoryAxisGlyph categoryAxisGlyph = null; // CategoryAxisGlyph or DateAxisGlyph
    /**
     * The volume axis is laid out and used only by the two volume subtypes, so it may stay null
     * for the others; the price axis is used by all four.
     */
    private ValueAxisGlyph volumeAxisGlyph = null;
    private ValueAxisGlyph priceAxisGlyph = null;

    /**
     * When set, layout gives this text the whole plot area and builds no series shapes at all.
     */
    private TextGlyph errTextGlyph = null;

    /**
     * Style and color copied onto each vertical line when layoutDataSeriesGlyph rebuilds
     * highLowGlyph.
     */
    private int highLowLineStyle = 1;
    private Color highLowLineColor = Color.gray;

    /**
     * Up-bar settings apply when the open value is strictly below the close value; every other
     * case, equality included, takes the down-bar settings below.
     */
    private int upBarBorderLineStyle = 1;
    private Color upBarBorderLineColor = Color.red;
    private Background upBarBackground = ColorBackground.getInstance(Color.white);

    private int downBarBorderLineStyle = 1;
    private Color downBarBorderLineColor = Color.green;
    private Background downBarBackground = ColorBackground.getInstance(Color.white);

    /**
     * One line per category index of series 0, rebuilt on each series layout; an entry wraps a
     * null line when the series that starts it had a null value at that index.
     */
    private LineGlyph highLowGlyph[];
    /**
     * Filled open-to-close bars, one per category index, created by layout only for the two open
     * subtypes.
     */
    private ShapeGlyph openCloseShapeGlyph[];

    /**
     * Works in two passes over one rectangle: every axis first trims rec to make room for its
     * labels, and only after all trimming does each axis compute its scale against the final rec.
     * The volume axis takes part only for the volume subtypes.
     */
    public void layoutAxisGlyph() {
        Rectangle2D rec = getBounds();

        categoryAxisGlyph.dealPlotBoundsWithAxisLabel(rec); // layout
        priceAxisGlyph.dealPlotBoundsWithAxisLabel(rec); // layout
        if (this.getSubType() == VOLUME_HIGH_LOW_CLOSE || (this.getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE)) {
            volumeAxisGlyph.dealPlotBoundsWithAxisLabel(rec); // layout
        }

        categoryAxisGlyph.calculateAxisGlyph(rec);

        priceAxisGlyph.calculateAxisGlyph(rec);
        if (this.getSubType() == VOLUME_HIGH_LOW_CLOSE || (this.getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE)) {
            volumeAxisGlyph.calculateAxisGlyph(rec);
        }
        // The trimmed rectangle becomes the plot bounds that layoutDataSeriesGlyph and draw later
        // read.
        this.setBounds(rec);

        Background bg = this.getInfo().getBackground();
        // The interval length is the price axis unit times its unit length, e.g. 5 × 12 gives 60.
        if (bg instanceof IntervalColorBackground) {
            ((IntervalColorBackground) bg).setIntervalLength(priceAxisGlyph.getUnit() * priceAxisGlyph.getUnitLen());
        }
    }

    /**
     * Turns each non-null data point into a ShapeGlyph attached to that point, collects the
     * endpoints of the per-category vertical line, passes each series' point positions to trend
     * line fitting, and finally builds the open/close bars and high-low LineGlyphs; the axes must
     * already be laid out by layoutAxisGlyph.
     */
    public void layoutDataSeriesGlyph() {
        Rectangle2D rec = this.getBounds();
        final int seriesCount = getSeriesSize();
        // With error text present the method returns before touching any glyph array, so arrays
        // from an earlier layout stay as they were.
        if (getErrTextGlyph() != null) {
            getErrTextGlyph().setBounds(new Rectangle2D.Double(0, 0, rec.getWidth(), rec.getHeight()));
            return;
        }
        // Sized from series 0's point count; every series below stores into it by the same
        // category index j.
        Line2D[] lines = new Line2D[getSeries(0).getDataPointCount()];

        //线宽取分类单位长度的1/10，最大20；成交量柱宽取1/4，最大80
        double unitLen = getCategoryAxisGlyph().getUnitLen();
        // Example: unitLen 150 gives lineWidth 15 and barWidth 37.5; unitLen 400 gives 40 and 100,
        // capped to 20 and 80.
        double lineWidth = unitLen / 10 > 20 ? 20 : unitLen / 10;
        double barWidth = unitLen / 4 > 80 ? 80 : unitLen / 4;
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = getSeries(i);
            // Counting non-null points first sizes the fit arrays exactly, since null points are
            // skipped below and would otherwise leave unused zero slots in the trend data.
            int size = 0;
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                if (!ds.getDataPoint(j).isValueIsNull()) {
                    size++;
                }
            }
            double fitXs[] = new double[size];
            double fitYs[] = new double[size];
            int fitIndex = 0;
            final int count = ds.getDataPointCount();
            for (int j = 0; j < count; j++) {

                DataPoint dp = ds.getDataPoint(j);
                if (dp.isValueIsNull()) {
                    continue;
                }
                double value = dp.getValue();
                // Each non-null point gets a fresh ShapeGlyph as its drawing, whose shape is then
                // set by the subtype branch below.
                ShapeGlyph g = new ShapeGlyph();
                dp.setDrawImpl(g);

                g.getInfo().dealCondition(getSeriesCollection(), i);
                Point2D point = null;
                // Every price point sits at the center of category j (offset 0.5) and at the y of
                // its value on the price axis.
                if (getSubType() == HIGH_LOW_CLOSE) {
                    point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getPriceAxisGlyph().getPoint2D(value).getY());
                    // The first series of the pair starts a zero-length line at its point; the
                    // second stretches it to its own point only if the first had a value at j, so
                    // a null first value leaves lines[j] null.
                    if (i == 0) {
                        lines[j] = new Line2D.Double(point, point);
                    } else if (i == 1 && lines[j] != null) {
                        lines[j].setLine(lines[j].getP1(), point);
                    }
                    // The marker is a lineWidth-wide, 4-pixel-tall rectangle centered on the
                    // point, e.g. point (100, 50) with lineWidth 15 spans x 92.5 to 107.5 and y 48
                    // to 52.
                    g.setShape(new Rectangle2D.Double(point.getX() - lineWidth / 2, point.getY() - 2, lineWidth, 4));
                } else if (getSubType() == OPEN_HIGH_LOW_CLOSE) {
                    point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getPriceAxisGlyph().getPoint2D(value).getY());
                    if (i == 1) {
                        lines[j] = new Line2D.Double(point, point);
                    } else if (i == 2 && lines[j] != null) {
                        lines[j].setLine(lines[j].getP1(), point);
                    }
                    g.setShape(new Rectangle2D.Double(point.getX() - lineWidth / 2, point.getY() - 2, lineWidth, 4));
                } else if (getSubType() == VOLUME_HIGH_LOW_CLOSE) {
                    if (i == 0) {
                        point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getVolumeAxisGlyph().getPoint2D(value).getY());
                        // The volume bar is barWidth wide, centered on the category, with its top
                        // at the value's y and its height running down to the y of 0 on the volume
                        // axis.
                        g.setShape(new Rectangle2D.Double(point.getX() - barWidth / 2, point.getY(), barWidth, getVolumeAxisGlyph().getPoint2D(0).getY() - point.getY()));
                    } else {
                        point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getPriceAxisGlyph().getPoint2D(value).getY());
                        if (i == 1) {
                            lines[j] = new Line2D.Double(point, point);
                        } else if (i == 2 && lines[j] != null) {
                            lines[j].setLine(lines[j].getP1(), point);
                        }
                        g.setShape(new Rectangle2D.Double(point.getX() - lineWidth / 2, point.getY() - 2, lineWidth, 4));
                    }

                } else if (getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE) {
                    if (i == 0) {
                        point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getVolumeAxisGlyph().getPoint2D(value).getY());
                        g.setShape(new Rectangle2D.Double(point.getX() - barWidth / 2, point.getY(), barWidth, getVolumeAxisGlyph().getPoint2D(0).getY() - point.getY()));
                    } else {
                        point = new Point2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(j, 0.5).getX(), getPriceAxisGlyph().getPoint2D(value).getY());
                        if (i == 2) {
                            lines[j] = new Line2D.Double(point, point);
                        } else if (i == 3 && lines[j] != null) {
                            lines[j].setLine(lines[j].getP1(), point);
                        }
                        g.setShape(new Rectangle2D.Double(point.getX() - lineWidth / 2, point.getY() - 2, lineWidth, 4));
                    }
                }
                dealDataPointLabelBounds(dp, i);

                // Only non-null points reach here, so fitIndex ends equal to size and the fit
                // arrays are filled completely.
                fitXs[fitIndex] = point.getX();
                fitYs[fitIndex] = point.getY();
                fitIndex++;
            }
            //趋势线拟合
            trendLineFitting(fitXs, fitYs, i);
        }
        // This array is only assigned here, so one built under an open subtype survives a later
        // layout under a non-open subtype and is still drawn and written.
        if (this.getSubType() == OPEN_HIGH_LOW_CLOSE || this.getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE) {
            openCloseShapeGlyph = new ShapeGlyph[getSeries(0).getDataPointCount()];
            for (int i = 0; i < getSeries(0).getDataPointCount(); i++) {
                // Open is series 0 and close series 3 for OPEN_HIGH_LOW_CLOSE; the volume subtype
                // shifts both by one for its leading volume series.
                DataSeries open = getSeries(this.getSubType() == OPEN_HIGH_LOW_CLOSE ? 0 : 1);
                DataSeries close = getSeries(this.getSubType() == OPEN_HIGH_LOW_CLOSE ? 3 : 4);
                double openV = open.getDataPoint(i).getValue();
                double closeV = close.getDataPoint(i).getValue();

                // Both branches put the rectangle's top at one value's y and make its height the
                // difference of the two y values, e.g. tops at y 40 and y 90 give top 40 and
                // height 50; equal open and close fall to the down branch with height 0.
                if (openV < closeV) {
                    Rectangle2D.Double rectangle = new Rectangle2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(i, 0.5).getX() - lineWidth / 2, getPriceAxisGlyph().getPoint2D(closeV).getY(),
                            lineWidth, getPriceAxisGlyph().getPoint2D(openV).getY() - getPriceAxisGlyph().getPoint2D(closeV).getY());
                    ShapeGlyph shape = new ShapeGlyph();
                    openCloseShapeGlyph[i] = shape;
                    shape.setBackground(upBarBackground);
                    shape.setBorderColor(upBarBorderLineColor);
                    shape.setBorderStyle(upBarBorderLineStyle);
                    shape.setShape(rectangle);
                } else {
                    Rectangle2D.Double rectangle = new Rectangle2D.Double(getCategoryAxisGlyph().getPoint2DCateAxis(i, 0.5).getX() - lineWidth / 2, getPriceAxisGlyph().getPoint2D(openV).getY(),
                            lineWidth, getPriceAxisGlyph().getPoint2D(closeV).getY() - getPriceAxisGlyph().getPoint2D(openV).getY());
                    ShapeGlyph shape = new ShapeGlyph();
                    openCloseShapeGlyph[i] = shape;
                    shape.setBackground(downBarBackground);
                    shape.setBorderColor(downBarBorderLineColor);
                    shape.setBorderStyle(downBarBorderLineStyle);
                    shape.setShape(rectangle);
                }
            }
        }
        // One LineGlyph per category of series 0, carrying the configured color and style and
        // wrapping lines[i] from above, which is null where that category's line never started.
        highLowGlyph = new LineGlyph[this.getSeries(0).getDataPointCount()];
        for (int i = 0; i < getSeries(0).getDataPointCount(); i++) {
            highLowGlyph[i] = new LineGlyph();
            highLowGlyph[i].setLineColor(this.getHighLowLineColor());
            highLowGlyph[i].setLineStyle(this.getHighLowLineStyle());
            highLowGlyph[i].setLine(lines[i]);
        }

    }

    /**
     * 可以选的
     *
     * @return Iterator
     */
    public Iterator selectableChildren() {
        // The parent's selectable children come first, then whichever of the price, category and
        // volume axes exist, chained in that order.
        List list = new ArrayList();
        if (priceAxisGlyph != null) {
            list.add(priceAxisGlyph);
        }
        if (categoryAxisGlyph != null) {
            list.add(categoryAxisGlyph);
        }
        if (volumeAxisGlyph != null) {
            list.add(volumeAxisGlyph);
        }
        return new IteratorChain(new Iterator[]{super.selectableChildren(), list.iterator()});
    }

    /**
     * drawInfo runs first, then the origin moves to the plot's top-left so axes and shapes, laid
     * out in plot-local coordinates, land inside the plot; painting bars before lines puts each
     * high-low line over its bar. The origin is shifted back before super.draw so the parent draws
     * in the caller's coordinates.
     */
    public void draw(Graphics g) {
        drawInfo(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        if (categoryAxisGlyph != null) {
            categoryAxisGlyph.draw(g2d);
        }
        if (priceAxisGlyph != null) {
            priceAxisGlyph.draw(g2d);
        }
        if (volumeAxisGlyph != null) {
            volumeAxisGlyph.draw(g2d);
        }
        if (errTextGlyph != null) {
            errTextGlyph.draw(g2d);
        }
        if (openCloseShapeGlyph != null && openCloseShapeGlyph.length > 0) {
            for (int i = 0; i < openCloseShapeGlyph.length; i++) {
                openCloseShapeGlyph[i].draw(g2d);
            }
        }
        if (highLowGlyph != null && highLowGlyph.length > 0) {
            for (int i = 0; i < highLowGlyph.length; i++) {
                highLowGlyph[i].draw(g2d);
            }
        }

        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());

        super.draw(g2d);
    }

    /**
     * Sets the category axis glyph.
     *
     * @param categoryAxisGlyph The category axis glyph to set.
     */
    public void setCategoryAxisGlyph(CategoryAxisGlyph categoryAxisGlyph) {
        this.categoryAxisGlyph = categoryAxisGlyph;
    }

    /**
     * Gets the category axis glyph.
     *
     * @return The category axis glyph.
     */
    public CategoryAxisGlyph getCategoryAxisGlyph() {
        return this.categoryAxisGlyph;
    }

    public void setVolumeAxisGlyph(ValueAxisGlyph volumeAxisGlyph) {
        this.volumeAxisGlyph = volumeAxisGlyph;
    }

    public ValueAxisGlyph getVolumeAxisGlyph() {
        return this.volumeAxisGlyph;
    }

    /**
     * Sets the price axis glyph.
     *
     * @param priceAxisGlyph The price axis glyph to set.
     */
    public void setPriceAxisGlyph(ValueAxisGlyph priceAxisGlyph) {
        this.priceAxisGlyph = priceAxisGlyph;
    }

    /**
     * Gets the price axis glyph.
     *
     * @return The price axis glyph.
     */
    public ValueAxisGlyph getPriceAxisGlyph() {
        return this.priceAxisGlyph;
    }

    /**
     * A new subtype only affects shapes at the next layoutDataSeriesGlyph call.
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setErrTextGlyph(TextGlyph errTextGlyph) {
        this.errTextGlyph = errTextGlyph;
    }

    public TextGlyph getErrTextGlyph() {
        return this.errTextGlyph;
    }

    public void setHighLowGlyph(LineGlyph[] highLowGlyph) {
        this.highLowGlyph = highLowGlyph;
    }

    public LineGlyph[] getHighLowGlyph() {
        return this.highLowGlyph;
    }

    public void setOpenCloseShapeGlyph(ShapeGlyph[] openCloseShapeGlyph) {
        this.openCloseShapeGlyph = openCloseShapeGlyph;
    }

    public ShapeGlyph[] getOpenCloseShapeGlyph() {
        return this.openCloseShapeGlyph;
    }


    public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
        this.upBarBorderLineStyle = upBarBorderLineStyle;
    }

    public int getUpBarBorderLineStyle() {
        return this.upBarBorderLineStyle;
    }

    public void setUpBarBorderLineColor(Color upBarBorderLineColor) {
        this.upBarBorderLineColor = upBarBorderLineColor;
    }

    public Color getUpBarBorderLineColor() {
        return this.upBarBorderLineColor;
    }

    public void setUpBarBackground(Background upBarBackground) {
        this.upBarBackground = upBarBackground;
    }

    public Background getUpBarBackground() {
        return this.upBarBackground;
    }

    public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
        this.downBarBorderLineStyle = downBarBorderLineStyle;
    }

    public int getDownBarBorderLineStyle() {
        return this.downBarBorderLineStyle;
    }

    public void setDownBarBorderLineColor(Color downBarBorderLineColor) {
        this.downBarBorderLineColor = downBarBorderLineColor;
    }

    public Color getDownBarBorderLineColor() {
        return this.downBarBorderLineColor;
    }

    public void setDownBarBackground(Background downBarBackground) {
        this.downBarBackground = downBarBackground;
    }

    public Background getDownBarBackground() {
        return this.downBarBackground;
    }

    public void setHighLowLineStyle(int highLowLineStyle) {
        this.highLowLineStyle = highLowLineStyle;
    }

    public int getHighLowLineStyle() {
        return this.highLowLineStyle;
    }

    public void setHighLowLineColor(Color highLowLineColor) {
        this.highLowLineColor = highLowLineColor;
    }

    public Color getHighLowLineColor() {
        return this.highLowLineColor;
    }


    /**
     * 写出Glyph的标签
     *
     * @return XML_TAG
     */
    public String getPlotGlyphType() {
        return XML_TAG;
    }

    /**
     * Writes as XML.
     *
     * @param writer output stream
     */
    public void writeXML(XMLPrintWriter writer) {
        // Children go out in this order: Attr with subType, the category or date axis, Price- and
        // Volume-wrapped value axes, error text, then HighLow and OpenClose groups with one
        // element per glyph. The Price and Volume wrappers are what let readXML tell the two
        // ValueAxisGlyph instances apart; absent members are left out.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("subType", subType).end();
        if (this.categoryAxisGlyph != null) {
            categoryAxisGlyph.writeXML(writer);
        }
        if (this.priceAxisGlyph != null) {
            writer.startTAG("Price");
            priceAxisGlyph.writeXML(writer);
            writer.end();
        }
        if (this.volumeAxisGlyph != null) {
            writer.startTAG("Volume");
            volumeAxisGlyph.writeXML(writer);
            writer.end();
        }
        if (errTextGlyph != null) {
            errTextGlyph.writeXML(writer);
        }
        if (highLowGlyph != null) {
            writer.startTAG("HighLow");
            for (int i = 0; i < highLowGlyph.length; i++) {
                highLowGlyph[i].writeXML(writer);
            }
            writer.end();
        }
        if (openCloseShapeGlyph != null) {
            writer.startTAG("OpenClose");
            for (int i = 0; i < openCloseShapeGlyph.length; i++) {
                openCloseShapeGlyph[i].writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * read xml
     *
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        // A DateAxisGlyph tag fills the same categoryAxisGlyph field as a CategoryAxisGlyph tag,
        // and tags matching no branch are ignored.
        super.readXML(reader);
        // Each call handles one child element, dispatched on its tag.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String subT;
                if ((subT = reader.getAttr("subType")) != null) {
                    // A missing attribute keeps the current subtype; a non-numeric one makes
                    // Integer.valueOf throw NumberFormatException.
                    this.subType = Integer.valueOf(subT);
                }
            } else if (tagName.equals(CategoryAxisGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph) reader.readXMLObject(new CategoryAxisGlyph());
            } else if (tagName.equals(DateAxisGlyph.XML_TAG)) {
                this.categoryAxisGlyph = (CategoryAxisGlyph) reader.readXMLObject(new DateAxisGlyph());
            } else if (tagName.equals("Price")) {
                this.priceAxisGlyph = (ValueAxisGlyph) reader.readXMLObject(new ValueAxisGlyph());
            } else if (tagName.equals("Volume")) {
                this.volumeAxisGlyph = (ValueAxisGlyph) reader.readXMLObject(new ValueAxisGlyph());
            } else if (tagName.equals("TextGlyph")) {
                this.errTextGlyph = (TextGlyph) reader.readXMLObject(new TextGlyph());
            } else if (tagName.equals("HighLow")) {
                // The inner reader runs once per child of HighLow and grows highLowGlyph by one
                // slot each time, appending to any array already present rather than replacing it;
                // a child tag other than LineGlyph appends a null entry.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();
                        LineGlyph lineGlyph = null;
                        if (tagName.equals("LineGlyph")) {
                            lineGlyph = (LineGlyph) reader.readXMLObject(new LineGlyph());
                        }
                        if (highLowGlyph == null) {
                            highLowGlyph = new LineGlyph[]{lineGlyph};
                        } else {
                            LineGlyph[] tmpGlyph = highLowGlyph;
                            highLowGlyph = new LineGlyph[tmpGlyph.length + 1];
                            System.arraycopy(tmpGlyph, 0, highLowGlyph, 0, tmpGlyph.length);
                            highLowGlyph[tmpGlyph.length] = lineGlyph;
                        }
                    }
                });
            } else if (tagName.equals("OpenClose")) {
                // Same appending scheme as HighLow, for ShapeGlyph children of OpenClose into
                // openCloseShapeGlyph.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();
                        ShapeGlyph shapeGlyph = null;
                        if (tagName.equals("ShapeGlyph")) {
                            shapeGlyph = (ShapeGlyph) reader.readXMLObject(new ShapeGlyph());
                        }
                        if (openCloseShapeGlyph == null) {
                            openCloseShapeGlyph = new ShapeGlyph[]{shapeGlyph};
                        } else {
                            ShapeGlyph[] tmpGlyph = openCloseShapeGlyph;
                            openCloseShapeGlyph = new ShapeGlyph[tmpGlyph.length + 1];
                            System.arraycopy(tmpGlyph, 0, openCloseShapeGlyph, 0, tmpGlyph.length);
                            openCloseShapeGlyph[tmpGlyph.length] = shapeGlyph;
                        }
                    }
                });
            }
        }
    }

    /**
     * equals function.
     */
    public boolean equals(Object obj) {
        // Compares the parent state, subtype, axes, error text and both glyph arrays; the style,
        // color and background fields are not part of the comparison.
        if (!(obj instanceof StockPlotGlyph)) {
            return false;
        }

        StockPlotGlyph eg = (StockPlotGlyph) obj;

        if (!super.equals(eg)) {
            return false;
        }
        if (eg.subType != this.subType) {
            return false;
        }
        if (!Equals.equals(eg.categoryAxisGlyph, categoryAxisGlyph)) {
            return false;
        }
        if (!Equals.equals(eg.priceAxisGlyph, priceAxisGlyph)) {
            return false;
        }
        if (!Equals.equals(eg.volumeAxisGlyph, volumeAxisGlyph)) {
            return false;
        }
        if (!Equals.equals(eg.errTextGlyph, errTextGlyph)) {
            return false;
        }
        // Two null arrays count as equal and one null array as unequal; otherwise lengths and then
        // each element must match through Equals.equals.
        if (eg.highLowGlyph == null || this.highLowGlyph == null) {
            if (eg.highLowGlyph != this.highLowGlyph) {
                return false;
            }
        } else if (eg.highLowGlyph.length != this.highLowGlyph.length) {
            return false;
        } else {
            for (int i = 0; i < eg.highLowGlyph.length; i++) {
                if (!Equals.equals(eg.highLowGlyph[i], this.highLowGlyph[i])) {
                    return false;
                }
            }
        }
        if (eg.openCloseShapeGlyph == null || this.openCloseShapeGlyph == null) {
            if (eg.openCloseShapeGlyph != this.openCloseShapeGlyph) {
                return false;
            }
        } else if (eg.openCloseShapeGlyph.length != this.openCloseShapeGlyph.length) {
            return false;
        } else {
            for (int i = 0; i < eg.openCloseShapeGlyph.length; i++) {
                if (!Equals.equals(eg.openCloseShapeGlyph[i], this.openCloseShapeGlyph[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * clone function.
     *
     * @return Clone Object.
     */
    public Object clone() throws CloneNotSupportedException {
        // Deep-copies the axes, error text and every glyph in both arrays so a layout on the clone
        // rebuilds its own glyphs; null or empty arrays are left as super.clone set them.
        StockPlotGlyph sg = (StockPlotGlyph) super.clone();
        if (this.categoryAxisGlyph != null) {
            sg.categoryAxisGlyph = (CategoryAxisGlyph) categoryAxisGlyph.clone();
        }
        if (this.priceAxisGlyph != null) {
            sg.priceAxisGlyph = (ValueAxisGlyph) priceAxisGlyph.clone();
        }
        if (this.volumeAxisGlyph != null) {
            sg.volumeAxisGlyph = (ValueAxisGlyph) volumeAxisGlyph.clone();
        }
        if (this.errTextGlyph != null) {
            sg.errTextGlyph = (TextGlyph) errTextGlyph.clone();
        }
        if (highLowGlyph != null && highLowGlyph.length > 0) {
            sg.highLowGlyph = new LineGlyph[highLowGlyph.length];
            for (int i = 0; i < highLowGlyph.length; i++) {
                sg.highLowGlyph[i] = (LineGlyph) highLowGlyph[i].clone();
            }
        }
        if (openCloseShapeGlyph != null && openCloseShapeGlyph.length > 0) {
            sg.openCloseShapeGlyph = new ShapeGlyph[openCloseShapeGlyph.length];
            for (int i = 0; i < openCloseShapeGlyph.length; i++) {
                sg.openCloseShapeGlyph[i] = (ShapeGlyph) openCloseShapeGlyph[i].clone();
            }
        }
        return sg;
    }

    /**
     * To json object
     *
     * @return the json object
     */
    public JSONObject toJSONObject() throws JSONException {
        // Style numbers go out as plain values, colors through ChartUtils.color2JS and backgrounds
        // as nested objects; the two glyph arrays are put as they are, leaving their conversion to
        // the JSON library.
        JSONObject jo = super.toJSONObject();
        jo.put("subType", subType);
        jo.put("upBarBorderLineStyle", upBarBorderLineStyle);
        jo.put("upBarBorderLineColor", ChartUtils.color2JS(upBarBorderLineColor));
        jo.put("upBarBackground", upBarBackground.toJSONObject());
        jo.put("downBarBorderLineStyle", downBarBorderLineStyle);
        jo.put("downBarBorderLineColor", ChartUtils.color2JS(downBarBorderLineColor));
        jo.put("downBarBackground", downBarBackground.toJSONObject());
        jo.put("highLowLineStyle", highLowLineStyle);
        jo.put("highLowLineColor", ChartUtils.color2JS(highLowLineColor));

        // The date check must come first because a DateAxisGlyph is stored in the
        // CategoryAxisGlyph field; a null axis writes neither key.
        if (categoryAxisGlyph instanceof DateAxisGlyph) {
            jo.put("dateAxisGlyph", categoryAxisGlyph.toJSONObject());
        } else if (categoryAxisGlyph instanceof CategoryAxisGlyph) {
            jo.put("categoryAxisGlyph", categoryAxisGlyph.toJSONObject());
        }

        if (priceAxisGlyph != null) {
            jo.put("priceAxisGlyph", priceAxisGlyph.toJSONObject());
        }
        if (volumeAxisGlyph != null) {
            jo.put("volumeAxisGlyph", volumeAxisGlyph.toJSONObject());
        }
        if (errTextGlyph != null) {
            jo.put("errTextGlyph", errTextGlyph.toJSONObject());
        }
        if (highLowGlyph != null) {
            jo.put("highLowGlyph", this.highLowGlyph);
        }

        if (openCloseShapeGlyph != null) {
            jo.put("openCloseShapeGlyph", this.openCloseShapeGlyph);
        }
        return jo;
    }

}
