/*
 * Lays out and paints category bars as projected 3D boxes and carries their depth settings through
 * XML, JSON, equals and clone. layoutDataSeriesGlyph takes each non-null point's 2D rectangle from
 * getBarShape and gives the point a Cubic that uses this glyph's Projection, with a depth slot
 * worked out from deep, the series interval and the cascade and stacking flags. draw paints the
 * shapes the points hold, so layout must have run first, and it picks its painting order from the
 * same flags.
 */
package com.fr.chart.core.glyph;

import com.fr.base.background.GradientBackground;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartCoreConstants;
import com.fr.chart.math.Plot3D;
import com.fr.chart.math.Projection;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.shape3d.Cubic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 三维的图表Glyph
 * 
 */
public class Bar3DPlotGlyph extends BarPlotGlyph implements Plot3D {

	/**
	 * getPlotGlyphType returns this tag, and writeXML writes the same literal as its outer
	 * element.
	 */
	public static final String XML_TAG = "Bar3DPlotGlyph";
	private static final long serialVersionUID = -8494817723580336519L;
	/**
	 * 是否三维
	 */
	private boolean isCubic3D = true; 
	
	/**
	 * 重叠是否沿着z轴方向
	 */
	private boolean isCascade = true;
	
	/**
	 * 系列间隔
	 */
	private double seriesIntervalPercent = 0;
	/**
	 * 深度值
	 */
	private int deep = -1;
	
	
	/**
	 * When true, layout gives every box offset 0 and depth 100, and the cascade branch of draw
	 * paints category by category instead of series by series.
	 */
	private boolean horizontalDrawBar = false;
	/**
	 * 投影点
	 */
	private Projection projection = new Projection();
	
	public Bar3DPlotGlyph(){
		super();
	}

	/**
	 * getBarShape reads its pixel positions from the axis glyphs, so bars laid out before this
	 * call use the old axis layout.
	 */
	public void layoutAxisGlyph() {
		super.layoutAxisGlyph();
		this.layout3DAxisGlyph();
	}
	
	/**
	 * 对Series下的dataPoint进行布局
	 */
	@Override
	public void layoutDataSeriesGlyph() {
		int seriesNumber = this.getSeriesSize();
		// A depth of -1 means unset. It is replaced by the plot width and stored in the field, so
		// later layouts, writeXML and toJSONObject see the width rather than -1.
		if(deep == -1) {
			deep = (int)this.getBounds().getWidth();	
		}
		for(int i = 0; i < seriesNumber; i++) {
			DataSeries series = this.getSeries(i);
			int pointNumber = series.getDataPointCount();
			for(int j = 0; j < pointNumber; j++) {
				DataPoint point = series.getDataPoint(j);
				if(point.isValueIsNull()){
					continue;
				}
				// Null-valued points are skipped and keep whatever drawing they had. Every other
				// point gets a new Cubic styled by its series' conditions.
				Cubic shape3d = new Cubic();
				shape3d.setProjection(this.getProjection());
				shape3d.getInfo().dealCondition(this.getSeriesCollection(),i);
				point.setDrawImpl(shape3d);
				
				// Without a SeriesAttrBackground on the series (isContains returns null), the box
				// gets a left-to-right gradient from a lighter to the plain palette colour. The
				// colour is picked by series index modulo the palette length, so later series
				// reuse colours.
				if(this.getSeriesCollection().getSeriesAttr(i).isContains(new SeriesAttrBackground()) == null){
					Color color = ChartCoreConstants.CHART_COLOR_ARRAY[i % ChartCoreConstants.CHART_COLOR_ARRAY.length];
					shape3d.getInfo().setBackground(new GradientBackground(color.brighter(), color, GradientBackground.LEFT2RIGHT));
				}
				
				Rectangle2D bounds = this.getBarShape(i, j);
				double x = 0;
				double y = 0;
				// With cascade and no stacking, deep is cut into one slot per series plus gaps.
				// For deep 300, interval 0.5 and 2 series: y = 300 / (1.5 * 2) = 100, and x is -25
				// for series 0 and -175 for series 1. Otherwise all series share one slot: y = 300
				// / 1.5 = 200 and x = -50.
				if(this.isCascade() && !this.isStacked()) {
					y = deep / ((1 + this.getSeriesIntervalPercent()) * this.getSeriesSize());
					x = -this.getSeriesIntervalPercent() * y * (i + 0.5) - (y * i);
				} else {
					y = deep / (1 + this.getSeriesIntervalPercent());
					x = -this.getSeriesIntervalPercent() * y * 0.5;
				}
				//水平画柱时使用固定的深度
				if(this.horizontalDrawBar){
					x = 0;
					y = 100;
				}
				// The 2D rectangle gives the front face, while x and y go in as the offset and
				// size along the depth axis.
				shape3d.setCubic(bounds.getX(), bounds.getY(), x, bounds.getWidth(), bounds.getHeight(), y);
				this.dealDataPointLabelBounds(point,i);
			}
		}
	}
	
	/**
	 * Places the label against the finished box. On horizontal plots it sits to the box's right,
	 * centred vertically; otherwise it is centred above the box and made 4 pixels wider than its
	 * preferred width. It reads point.getShape(), so it must run after setCubic.
	 */
	protected void dealDataPointLabelBounds(DataPoint point,int i){
		TextGlyph dataLabel = point.getDataLabel();
		if (dataLabel == null) {
			return;
		}
		
		Dimension2D labelSize = dataLabel.preferredDimension();
		Rectangle2D pointBounds = point.getShape().getBounds2D();
		if(this.isHorizontal){
			dataLabel.setBounds(new Rectangle2D.Double(pointBounds.getX() + pointBounds.getWidth(), pointBounds.getY() + (pointBounds.getHeight() - labelSize.getHeight()) / 2, labelSize.getWidth(), labelSize.getHeight()));
		}else{
			dataLabel.setBounds(new Rectangle2D.Double(pointBounds.getX() + (pointBounds.getWidth() - labelSize.getWidth()) / 2, pointBounds.getY() - labelSize.getHeight(), labelSize.getWidth() + 4, labelSize.getHeight()));
		}
	}
	
	public void draw(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// Everything below draws relative to the plot's origin. The negative translate at the end
		// restores the caller's Graphics.
		g2d.translate(this.getBounds().getX(), this.getBounds().getY());
		
		if(this.valueAxisGlyph != null) {
			this.valueAxisGlyph.draw(g);
		}
		if(this.categoryAxisGlyph != null) {
			this.categoryAxisGlyph.draw(g);
		}
		
		// Cascade without stacking: with horizontalDrawBar the points are painted per category,
		// across all series; otherwise whole series are painted from last to first. The category
		// count is taken from series 0.
		if(this.isCascade && !this.isStacked) {
			if(this.horizontalDrawBar){
				int pointNumber = this.getSeries(0).getDataPointCount();
				for(int j = 0; j < pointNumber; j++) {
					for(int i = 0; i < this.getSeriesSize(); i++) {
						DataSeries series = this.getSeries(i);
						//每类画一次
						series.getDataPoint(j).draw(g2d);
					}
				}
			}else {
				for(int i = this.getSeriesSize() - 1; i >= 0; i--) {
					DataSeries series = this.getSeries(i);
					//按照series的倒序画
					series.draw(g);
				}
			}
			// Labels come after every box, so no box paints over a label.
			for(int i = this.getSeriesSize() - 1; i >= 0; i--) {
				DataSeries series = this.getSeries(i);
				//按照series的倒序画
				series.drawLabel(g);
			}
		} else {
			// Stacked or non-cascade: for each category, the points of all series are gathered,
			// negative ones are moved forward so they are painted first, and all labels follow.
			int pointNumber = this.getSeries(0).getDataPointCount();
			for(int i = 0; i < pointNumber; i++) {
				DataPoint[] drawPoint = new DataPoint[this.getSeriesSize()];
				for(int j = 0; j < drawPoint.length; j++){
					drawPoint[j] = this.getSeries(j).getDataPoint(i);
				}
				//负值的点向前移动，先画
				DataPoint pointTmp;
				// Each pass walks from the end and swaps a negative point one place forward. Null
				// points are never moved by their own test but can be displaced. For example, [5,
				// -2, 3, -1] ends as [-1, -2, 5, 3].
				for(int m = 0; m < drawPoint.length; m++){
					for(int n = drawPoint.length - 1; n > m; n--){
						if(drawPoint[n].isValueIsNull()){
							continue;
						}
						if(drawPoint[n].getValue() < 0){
							pointTmp = drawPoint[n];
							drawPoint[n] = drawPoint[n - 1];
							drawPoint[n - 1] = pointTmp;
						}
					}
				}
				for(int j = 0; j < drawPoint.length; j++){
					drawPoint[j].draw(g);
				}
			}
			int m = this.getSeriesSize();
			for(int k = 0; k < m; k++) {
				DataSeries series = this.getSeries(k);
				series.drawLabel(g);
			}			
		} 
		
		g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
	}


	/**
	 * 是否是三维
	 * 
	 * @param is3D
	 *            是否三维
	 */
	public void setCubic3D(boolean is3D) {
		this.isCubic3D = is3D;
	}

	/**
	 * 判断是否是三维
	 * 
	 * @return 是否三维
	 */
	public boolean isCubic3D() {
		return this.isCubic3D;
	}

	/**
	 * 是否沿z轴重叠
	 * 
	 * @param cas
	 *            是否沿z轴重叠
	 */
	public void setCascade(boolean cas) {
		this.isCascade = cas;
	}

	/**
	 * 是否沿z轴重叠
	 * 
	 * @return 是否沿z轴重叠
	 */
	public boolean isCascade() {
		return isCascade;
	}


	/**
	 * @param seriesInterval the seriesInterval to set
	 */
	public void setSeriesIntervalPercent(double seriesInterval) {
		this.seriesIntervalPercent = seriesInterval;
	}


	/**
	 * @return the seriesInterval
	 */
	public double getSeriesIntervalPercent() {
		return seriesIntervalPercent;
	}


	/**
	 * @param deep the deep to set
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}


	/**
	 * @return the deep
	 */
	public int getDeep() {
		return deep;
	}

	/**
	 * 设置是否水平画柱状
	 * @param horizontalDrawBar 是否水平画柱状
	 */
	public void setHorizontalDrawBar(boolean horizontalDrawBar) {
		this.horizontalDrawBar = horizontalDrawBar;
	}

	/**
	 * 是否水平画柱状
	 * @return 是否水平画柱状
	 */
	public boolean isHorizontalDrawBar() {
		return horizontalDrawBar;
	}


	public Projection getProjection() {
		return projection;
	}


	public void setProjection(Projection projection) {
		this.projection = projection;
	}
	
	 /**
	  * 将对象写入到XML文件
	  * 
	  * @param xmlWriter 写入XML文件的输出流
	  */
    public void writeXML(XMLPrintWriter xmlWriter) {
        // The parent's elements are nested inside this element, followed by an Attr element with
        // the 3D settings and then, if set, the Projection. readXML reads them back under the same
        // names.
        xmlWriter.startTAG("Bar3DPlotGlyph");
        super.writeXML(xmlWriter);
        xmlWriter.startTAG("Attr")
	        .attr("deep", this.deep)
	        .attr("isCas", this.isCascade)
	        .attr("isCubic", this.isCubic3D)
	        .attr("seriesPercent", this.seriesIntervalPercent)
	        .attr("horizontalDrawBar", this.horizontalDrawBar)
	        .end();
        if(projection != null){
        	this.projection.writeXML(xmlWriter);
        }
        xmlWriter.end();
    }
    
    /**
     * 读取XML文件
     * 
     * @param reader 从XML读取文件的输入流
     */
    public void readXML(XMLableReader reader) {
    	// The parent reads first and also inspects this same Attr element; each side takes only
    	// the attribute names it knows. Absent attributes keep current values, and non-numeric
    	// deep or seriesPercent text throws NumberFormatException.
    	super.readXML(reader);
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("Attr")) {
            	String deep = reader.getAttr("deep");
            	if(deep != null) {
            		this.deep = Integer.valueOf(deep);
            	}
            	String isCas = reader.getAttr("isCas");
            	if(isCas != null) {
            		this.isCascade = Boolean.valueOf(isCas);
            	}
            	String isCubic = reader.getAttr("isCubic");
            	if(isCubic != null) {
            		this.isCubic3D = Boolean.valueOf(isCubic);
            	}
            	String seriesInterval = reader.getAttr("seriesPercent");
	            if (seriesInterval != null) {
	                this.seriesIntervalPercent = Double.valueOf(seriesInterval);
	            }
	            String horizontalDrawBar = reader.getAttr("horizontalDrawBar");
	            if(horizontalDrawBar != null){
	            	this.horizontalDrawBar = Boolean.valueOf(horizontalDrawBar);
	            }
            }else if(name.equals("Projection")){
            	// A Projection child replaces the current projection with a freshly read instance.
            	this.projection = (Projection)reader.readXMLObject(new Projection());
            }
        }
    }


    public boolean equals(Object obj) {
       if(!(obj  instanceof Bar3DPlotGlyph)){
    	   return false;
       }
       Bar3DPlotGlyph comp = (Bar3DPlotGlyph)obj;
       if(!super.equals(comp)){
    	   return false;
       }
       if(comp.deep != this.deep){
    	   return false;
       }
       if(comp.isCascade != this.isCascade){
    	   return false;
       }
       if(comp.horizontalDrawBar != this.horizontalDrawBar){
    	   return false;
       }
       if(comp.isCubic3D != this.isCubic3D){
    	   return false;
       }
       if(comp.seriesIntervalPercent != this.seriesIntervalPercent){
    	   return false;
       }
       if(!Equals.equals(comp.projection, this.projection)){
    	   return false;
       }
       return true;
    }
    
    public Object clone() throws CloneNotSupportedException {
       // The Projection is cloned so that the copy gets its own instance instead of this glyph's.
       Bar3DPlotGlyph cloned = (Bar3DPlotGlyph)super.clone();
       if(this.projection != null){
    	   Projection cloneProjection = (Projection)this.projection.clone();
    	   cloned.projection = cloneProjection;
       }
       return cloned;
    }


    /**
     * JSON keys differ from the XML attribute names (isCascade, not isCas), and projection is
     * omitted when null.
     */
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = super.toJSONObject();
    	jo.put("deep", this.deep);
    	jo.put("isCascade", this.isCascade);
    	jo.put("isCubic3D", this.isCubic3D);
    	jo.put("seriesIntervalPercent", this.seriesIntervalPercent);
    	jo.put("horizontalDrawBar", this.horizontalDrawBar);
    	if(this.projection != null){
			jo.put("projection", this.projection.toJSONObject());
		}
    	return jo;
    }


	@Override
	public String getPlotGlyphType() {
		return XML_TAG;
	}
}
