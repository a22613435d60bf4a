/*
 * Groups the data points of one series with a series-wide drawing glyph and an optional trend
 * line. draw paints the series glyph and then each point's glyph in insertion order, drawLabel
 * paints each point's label, and drawTrendLine paints the trend line, so callers choose the
 * layering. getShape merges the series glyph's shape and each non-null point shape into one path.
 * readXML and writeXML round-trip the index, name, points and glyph, while the trend line is
 * neither written nor read.
 */
package com.fr.chart.plot;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.TrendLine;
import com.fr.chart.core.glyph.SoloGlyph;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * DataSeries is the based class of data series in all chart type.
 * <p/>
 */
public class DataSeries extends SoloGlyph {

    private static final long serialVersionUID = 6421947917220147755L;

    /**
     * Element name writeXML opens for each series.
     */
    public static final String XML_TAG = "DataSeries";

    // DataSeries's index
    private int seriesIndex;

    // Series's name
    private String seriesName;

    // All data points in this series
    private List points = new ArrayList();

    // Glyph
    private Glyph drawImpl;

    // Trend Line
    private TrendLine trendLine = null;

    public DataSeries() {
    }

    /**
     * Name, glyph and trend line start unset and the point list empty.
     */
    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    /**
     * Returns the series index.
     *
     * @return Series index.
     */
    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    /**
     * Sets the series index.
     *
     * @param seriesIndex Series index.
     */
    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    /**
     * Sets the name of the series.
     *
     * @param seriesName Series name to be set.
     */
    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * Returns the name of the series.
     *
     * @return Name of the series.
     */
    public String getSeriesName() {
        return this.seriesName;
    }

    /**
     * Sets the implement of chart draw
     *
     * @param drawImpl Glyph
     */
    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    /**
     * Returns the implement of chart draw
     *
     * @return Glyph
     */
    public Glyph getDrawImpl() {
        return this.drawImpl;
    }

    /**
     * Adds a data point.
     *
     * @param p Date point.
     */
    public void addDataPoint(DataPoint p) {
        // Points keep insertion order, and that order drives drawing, XML, JSON output and
        // equality.
        this.points.add(p);
    }

    /**
     * Returns the count of data points.
     *
     * @return Count of data points.
     */
    public int getDataPointCount() {
        return this.points.size();
    }

    /**
     * Returns the data point at specified position.
     *
     * @param index the index.
     * @return Data point.
     */
    public DataPoint getDataPoint(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
        return (DataPoint) this.points.get(index);
    }

    /**
     * Set trend line.
     *
     * @param trendLine trend line object
     */
    public void setTrendLine(TrendLine trendLine) {
        this.trendLine = trendLine;
    }


    public TrendLine getTrendLine() {
        return this.trendLine;
    }

    /**
     * 绘制系列
     *
     * @param g 绘图设备
     */
    public void draw(Graphics g) {
        // The series glyph is painted first, so point glyphs appear over it.
        if (this.drawImpl != null) {
            this.drawImpl.draw(g);
        }

        int dc = this.getDataPointCount();
        for (int i = 0; i < dc; i++) {
            DataPoint dp = this.getDataPoint(i);
            dp.draw(g);
        }
    }

    public void drawLabel(Graphics g) {
        int dc = this.getDataPointCount();
        for (int i = 0; i < dc; i++) {
            DataPoint dp = this.getDataPoint(i);
            dp.drawLabel(g);
        }
    }

    /**
     * @param g Graphics
     */
    public void drawTrendLine(Graphics g) {
        if (this.trendLine != null) {
            this.trendLine.draw(g);
        }
    }

    public Shape getShape() {
        // A new path is built on each call; with no glyph and no point shapes it is an empty path
        // rather than null.
        GeneralPath path = new GeneralPath();
        if (this.drawImpl != null) {
            // Passing false keeps each shape as its own subpath instead of joining it to the
            // previous one.
            path.append(drawImpl.getShape(), false);
        }
        int dc = this.getDataPointCount();
        for (int i = 0; i < dc; i++) {
            DataPoint dp = this.getDataPoint(i);
            Shape shape = dp.getShape();
            if (shape != null) {
                path.append(shape, false);
            }
        }
        return path;
    }

    /**
     * Writes Attr, then a DataPoints wrapper only when at least one point exists, then the series
     * glyph under Glyph; the trend line is not written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(DataSeries.XML_TAG);
        writer.startTAG("Attr")
                .attr("index", this.seriesIndex)
                .attr("name", this.seriesName)
                .end();

        if (points != null && points.size() > 0) {
            writer.startTAG("DataPoints");
            for (int i = 0; i < points.size(); i++) {
                DataPoint dp = (DataPoint) (points.get(i));
                dp.writeXML(writer);
            }
            writer.end();
        }

        if (drawImpl != null) {
            writer.startTAG("Glyph");
            drawImpl.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Invoked per child element; DataPoints children are appended to the existing list, so reading
     * into a populated series adds to its points.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("Attr")) {
                String index;
                if ((index = reader.getAttr("index")) != null) {
                    this.setSeriesIndex(Integer.valueOf(index));
                }

                String seriesName;
                if ((seriesName = reader.getAttr("name")) != null) {
                    this.setSeriesName(seriesName);
                }
            }

            if (name.equals("DataPoints")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only DataPoint elements are read; other children of DataPoints are
                        // skipped.
                        if (reader.isChildNode() && reader.getTagName().equals(DataPoint.XML_TAG)) {
                            points.add(reader.readXMLObject(new DataPoint()));
                        }
                    }
                });
            }

            if (name.equals("Glyph")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // The glyph class is chosen by ReportXMLUtils.readGlyph, unlike DataPoint,
                        // which accepts a fixed set of glyph tags itself.
                        drawImpl = ReportXMLUtils.readGlyph(reader);
                    }
                });
            }
        }
    }

    /**
     * Compares index, name, point count, each point pairwise in order through DataPoint.equals,
     * then the drawing glyph; the trend line is not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DataSeries)) {
            return false;
        }
        DataSeries ds = (DataSeries) o;
        if (ds.getSeriesIndex() != this.getSeriesIndex()) {
            return false;
        }
        if (!Equals.equals(ds.getSeriesName(), this.getSeriesName())) {
            return false;
        }
        if (ds.getDataPointCount() != this.getDataPointCount()) {
            return false;
        }
        for (int i = 0; i < ds.getDataPointCount(); i++) {
            if (!Equals.equals(ds.getDataPoint(i), this.getDataPoint(i))) {
                return false;
            }
        }
        if (!Equals.equals(ds.getDrawImpl(), this.getDrawImpl())) {
            return false;
        }
        return true;
    }
    
    /*
     * 系列
     */
	public JSONObject toJSONObject() throws JSONException {
		
        // Only the superclass fields and a points list are exported; index, name, drawing glyph
        // and trend line are not added here.
        JSONObject jo = super.toJSONObject();
        
        if(this.points != null && this.points.size() > 0) {
        	
        	// Holds each point's JSON object in list order; the points key is omitted entirely
        	// when the series has no points.
        	List ps = new ArrayList();
        	
            for(int i = 0; i < this.points.size(); i++) {
            	
            	DataPoint dp = this.getDataPoint(i);
            	
            	ps.add(dp.toJSONObject());
            	
            }
            
            jo.put("points", ps);
        }
        
        
        return jo;
	}
	
}
