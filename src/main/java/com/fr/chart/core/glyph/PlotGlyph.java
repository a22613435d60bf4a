/*
 * Base for chart plot glyphs: it keeps an ordered list of DataSeries and a SeriesCollection of
 * per-series conditions, such as label position and trend line, looked up by series index.
 * Subclasses implement the two abstract layout methods, and the protected helpers here are for
 * them to size data labels and fit trend lines. axisExtends widens an axis for trend-line
 * forecasts. draw paints every series in plot-local coordinates. XML, clone and equals cover the
 * series list, collection, hyperlink group, tooltip and null-break flag, while JSON carries the
 * series, collection and flag only.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.IteratorChain;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.DataLabelInfo;
import com.fr.chart.axis.SeriesAttrPosition;
import com.fr.chart.axis.SeriesAttrTrendLine;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.RectangleGlyph;
import com.fr.chart.core.TrendLine;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.SeriesCollection;
import com.fr.report.js.NameJavaScriptGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图表的基类
 */
public abstract class PlotGlyph extends RectangleGlyph {
	private static final long serialVersionUID = -2464599809725765353L;
	
	public static final String XML_TAG = "PlotGlyph";

    /**
     * Raw list whose elements are cast to DataSeries everywhere; list position is the series index
     * used to look up conditions in seriesCollection.
     */
    protected List seriesList = new ArrayList();

	/**
	 * Per-series conditions; getSeriesCondition is queried with a prototype attribute instance and
	 * a series index.
	 */
	private SeriesCollection seriesCollection = new SeriesCollection();
	
	private NameJavaScriptGroup hotHyperLink;
	private String hotTooltip = null;
	private boolean isNullValueBreak;
	
    /**
     * 构造函数
     */
    public PlotGlyph() {
    }

	public void addSeries(DataSeries s) {
		seriesList.add(s);
	}
	
	public int getSeriesSize() {
		return seriesList.size();
	}
    
    /**
     * Indexes past the end give null rather than throwing, which getCategoryCount relies on for an
     * empty plot; a negative index still reaches List.get and throws IndexOutOfBoundsException.
     */
    public DataSeries getSeries(int i) {
    	if(i < seriesList.size()) {
    		return (DataSeries)seriesList.get(i);
    	} else {
    		return null;
    	}
    }
    
    /**
     * Return the data point count of the first series.
     * @return The category count, or 0 if there is no series.
     */
    public int getCategoryCount(){
    	// Only the first series is consulted, so the category count assumes all series have as
    	// many data points as series 0.
    	if(getSeries(0) != null){
    		return getSeries(0).getDataPointCount();
    	}
    	return 0;
    }
    
    /**
     * Return a iterator of children.
     * @return The glyph's children.
     */
    public Iterator selectableChildren() {
    	return new IteratorChain( new Iterator[] {
    			seriesList.iterator()} );
    }
    

	
	public boolean supportJSDrawing() {
		return true;
	}

	/**
	 * Draw the plot glyph.
	 * @param g The graphics object to use to draw the glyph.
	 */
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// Moves the origin to the plot's top-left corner so series draw in coordinates relative to
		// the plot; the matching translate at the end restores the caller's Graphics state.
		g2d.translate(getBounds().getX(), getBounds().getY());
		for(int i = 0, size = getSeriesSize(); i < size; i++) {
			getSeries(i).draw(g);
		}
		
		// Separate passes stack layers across all series: every series body first, then every
		// label, then every trend line, so no later series can paint over an earlier series' label
		// or trend line.
		for(int i = 0, size = getSeriesSize(); i < size; i++) {
			getSeries(i).drawLabel(g);
		}
		for(int i = 0, size = getSeriesSize(); i < size; i++) {
			getSeries(i).drawTrendLine(g);
		}
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}
	

	/**
	 * 画上层的plot info
	 * @param g
	 */
	public void drawInfo(Graphics g) {
		getInfo().paint(g, getOutline4Fill());
	}

	/**
	 * 得到计算值
	 */
	public abstract void layoutAxisGlyph();

	public abstract void layoutDataSeriesGlyph();
    
	
	/**
	 * 调整label的位置
	 */
	protected void dealDataPointLabelBounds(DataPoint p, int seriesIndex) {
		TextGlyph label = p.getDataLabel();
		// The variable is already typed TextGlyph, so this test only rejects a null label.
		if(label instanceof TextGlyph) {
			TextGlyph l = (TextGlyph)label;
			// The preferred bounds depend on the point and on the label position configured for
			// this series in the series collection.
			l.setBounds(DataLabelInfo.preferredLabelBounds(l, p, 
					((SeriesAttrPosition)this.getSeriesCollection().getSeriesCondition(new SeriesAttrPosition(), seriesIndex)).getPosition()));
		}
	}

	/**
	 * 根据各系列趋势线的最大前推和后推周期扩展坐标轴
     */
	public void axisExtends(AxisGlyph axis) {
		// Both start at zero, so with no trend-line conditions the axis is extended by zero
		// periods.
		int backward = 0;
		int forward = 0;
		
		for(int i = 0, size = this.getSeriesSize(); i < size; i ++) {
			SeriesAttrTrendLine sa = (SeriesAttrTrendLine)this.getSeriesCollection().getSeriesCondition(new SeriesAttrTrendLine(), i);
			// Series without a trend-line condition are skipped; the axis gets the largest forward
			// and largest backward of the rest, taken separately, e.g. forwards 2 and 5 with
			// backwards 3 and 1 give forward 5, backward 3.
			if(sa != null) {
				if(sa.getBackward() > backward) {
					backward = sa.getBackward();
				}
				
				if(sa.getForward() > forward) {
					forward = sa.getForward();
				}
			}
		}
		axis.axisExtends(forward, backward);
	}
	
	/**
	 * trendLine拟合
	 * @param xdata
	 * @param ydata
	 * @param index
	 */
	protected void trendLineFitting(double[] xdata, double[] ydata, int index) {
		DataSeries series = this.getSeries(index);
		SeriesAttrTrendLine sa = (SeriesAttrTrendLine)this.getSeriesCollection().getSeriesCondition(new SeriesAttrTrendLine(), index);
		TrendLine line = null;
		if(sa != null) {
			line = sa.getLine();
		}
		if(line != null) {
			// Fitting works on a clone so the trend line held by the shared condition is not
			// altered by this series' data.
			line = (TrendLine)line.clone();
			line.fitting(xdata, ydata);
			// The drawing area starts at 0,0 with the plot's size, matching the translated
			// coordinates that draw uses.
			line.drawShape(new Rectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight()));
			series.setTrendLine(line);
		}
	}

	/**
	 * @param seriesCollection The seriesCollection to set.
	 */
	public void setSeriesCollection(SeriesCollection seriesCollection) {
		this.seriesCollection = seriesCollection;
	}

	/**
	 * @return Returns the seriesCollection.
	 */
	public SeriesCollection getSeriesCollection() {
		return seriesCollection;
	}

	/**
	 * @param hotHyperLink The hotHyperLink to set.
	 */
	public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
		this.hotHyperLink = hotHyperLink;
	}

	/**
	 * @return Returns the hotHyperLink.
	 */
	public NameJavaScriptGroup getHotHyperLink() {
		return hotHyperLink;
	}
	
	public void setHotTooltip(String hotTooltip) {
		this.hotTooltip = hotTooltip;
	}

	public String getHotTooltip() {
		return hotTooltip;
	}
	
    /**
     * 设置数据中为空值的点处折线是否断开
     * @param isNullValueBreak 如果断开为true，否则为false
     */
    public void setIsNullValueBreak(boolean isNullValueBreak) {
		this.isNullValueBreak = isNullValueBreak;
	}

	/**
	 * 数据中为空值的点处折线是否断开
	 * @return 如果断开为true，否则为false
	 */
	public boolean isNullValueBreak() {
		return isNullValueBreak;
	}

	public abstract String getPlotGlyphType() ;
    
    /**
     * 读取PlotGlyph的Xml数据.
     * @param reader PlotGlyph的Xml数据
     */
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("SeriesList")) { 
            	// Nested reader handles each child of SeriesList, appending every DataSeries in
            	// document order so indexes line up with those written by writeXML.
            	reader.readXMLObject(new XMLReadable() {
            		public void readXML(XMLableReader reader) {
            			if (reader.isChildNode()) {
            				String tagName = reader.getTagName();
            				if (tagName.equals("DataSeries")) {
            					addSeries((DataSeries)reader.readXMLObject(new DataSeries()));
            				} 
            			}
                    }
            	});
            } else if (tagName.equals("NewSeriesCollection")) {
            	seriesCollection = (SeriesCollection)reader.readXMLObject(new SeriesCollection());
            } else if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
            	hotHyperLink = (NameJavaScriptGroup)reader.readXMLObject(new NameJavaScriptGroup());
            } else if (tagName.equals("Attr")) {
        		String hotTooltip = reader.getAttr("hotTooltip");
                // Attributes that are absent leave the current field values unchanged.
                if(hotTooltip!=null){
                	this.hotTooltip = hotTooltip;
                }
        		String nullValueBreak = reader.getAttr("isNullValueBreak");
        		if (nullValueBreak!=null){
        			// Boolean.valueOf yields true only for "true" ignoring case; any other text
        			// gives false.
        			this.isNullValueBreak = Boolean.valueOf(nullValueBreak);
        		}
            }
 
        }        
    }
    
    
    /**
     * 输出PlotGlyph的Xml数据
     * @param writer PlotGlyph的Xml数据writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Attr is written before the series and collection; readXML dispatches on tag name, so the
        // order of sibling elements does not matter when reading back.
        writer.startTAG("Attr")
        	.attr("hotTooltip", hotTooltip)
        	.attr("isNullValueBreak", isNullValueBreak).end();
        // SeriesList is omitted when there are no series, and reading then leaves the list empty.
        if (seriesList != null && seriesList.size() > 0) {
            writer.startTAG("SeriesList");
            for (int i = 0; i < seriesList.size(); i++) {
            	((DataSeries)seriesList.get(i)).writeXML(writer);
            }
            writer.end();
        }
        
        if(seriesCollection != null) {
        	seriesCollection.writeXML(writer);
        }
        
        if(hotHyperLink != null) {
        	hotHyperLink.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Return whether the object is equals to the given object.
     * @param obj The object to compare.
     * @return true if the object is equals to the given object.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PlotGlyph)) {
            return false;
        }
        PlotGlyph pg = (PlotGlyph)obj;
        if (!super.equals(pg)) {
        	return false;
        }

        // A null list counts as size zero, so a null list equals an empty one here.
        int thisSize = this.seriesList == null ? 0 : this.seriesList.size();
        int otherSize = pg.seriesList == null ? 0 : pg.seriesList.size();
        if (thisSize != otherSize) {
        	return false;
        }
        if (pg.seriesList != null && pg.seriesList.size() > 0) {
        	for (int i = 0; i < pg.seriesList.size(); i++) {
        		// Series are compared pairwise by position, so the same series in a different
        		// order are unequal.
        		if (!Equals.equals(pg.seriesList.get(i), this.seriesList.get(i))) {
        			return false;
        		}
        	}
        }
        
        if(!Equals.equals(pg.seriesCollection, this.seriesCollection)){
        	return false;
        }
        
        if(!Equals.equals(pg.getHotHyperLink(), this.getHotHyperLink())) {
        	return false;
        }
        
        if(!Equals.equals(this.hotTooltip, pg.hotTooltip)){
        	return false;
        }
        
        if(this.isNullValueBreak != pg.isNullValueBreak){
        	return false;
        }
        return true;
    }


	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly; the collection, each series and the hyperlink
		// group are then cloned so the copy shares no mutable children with this glyph, while the
		// immutable tooltip String stays shared.
		PlotGlyph glyph = (PlotGlyph) super.clone();
		
		if(this.seriesCollection != null) {
			glyph.seriesCollection = (SeriesCollection)this.seriesCollection.clone();
		}
		
		if (this.seriesList != null) {
			// A fresh list is required; otherwise both glyphs would add to and read from the same
			// list.
			glyph.seriesList = new ArrayList();
			for (int i = 0; i < this.seriesList.size(); i++) {
				glyph.seriesList.add(((DataSeries)this.seriesList.get(i)).clone());
			}
		}
		
		if(this.hotHyperLink != null) {
			glyph.hotHyperLink = (NameJavaScriptGroup)this.hotHyperLink.clone();
		}
		
		return glyph;
	}
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		if (this.seriesCollection != null) {
			jo.put("seriesCollection", this.seriesCollection.toJSONObject());
		}
		
		if (this.seriesList != null && this.seriesList.size() > 0) {
			// Each series becomes its own JSON object, and the array is stored under seriesList in
			// series-index order.
			Object[] seriesListArray = this.seriesList.toArray();
			Object[] seriesListRes = new Object[seriesListArray.length];
			for (int i = 0; i < seriesListArray.length; i++) {
				seriesListRes[i] = ((DataSeries)seriesListArray[i]).toJSONObject();
			}
			jo.put("seriesList", seriesListRes);
		}
		
		if (this.hotHyperLink != null) {
		}
		
		// The null-break flag is always written, even when there are no series.
		jo.put("isNullValueBreak", this.isNullValueBreak);
		return jo;
	}
}
