/*
 * Lays out one meter per data point that has a value, in a grid whose rows are series and whose
 * columns are categories, with GAP space between cells. Each meter gets the category name as a
 * title above its area. Layout runs only when VT4FR.ADVANCED_CHART.support() is true, and it uses
 * meterStyle or, if that is null, a default MeterStyle. The XML, JSON, clone and equals members
 * add meterStyle to the state handled by PlotGlyph.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.vt.VT4FR;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.DataSeries;
import com.fr.chart.plot.Meter;
import com.fr.chart.plot.MeterStyle;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

public class MeterPlotGlyph extends PlotGlyph {
	

	private static final long serialVersionUID = -7720249461263542792L;

	public static final double GAP = 10D;
	
	public static final String XML_TAG = "MeterPlotGlyph";
	
	//仪表盘风格属性。
	private MeterStyle meterStyle;
	
	/**
	 * 布局。
	 */
	public void layoutAxisGlyph(){
		//仪表盘无需坐标轴.
	}

	/**
	 * 布局。
	 */
	public void layoutDataSeriesGlyph(){
		// If this check fails, no data point gets a Meter draw implementation, so nothing of the
		// series is laid out.
		if (!VT4FR.ADVANCED_CHART.support()) {
			return;
		}
		
		Rectangle2D bound = getBounds();
		int seriesCount = getSeriesSize();
		int categoryCount = getCategoryCount();
		// The default MeterStyle is used only for this layout; the meterStyle field stays null.
		MeterStyle style = getMeterStyle() != null ? getMeterStyle() : new MeterStyle();
		// Each row's height is what is left after seriesCount + 1 gaps. For example, height 200
		// with 3 series gives (200 - 40) / 3 ≈ 53.3. With zero series the outer loop does not run.
		double everyHeight = (bound.getHeight() - (seriesCount + 1) * GAP) / seriesCount;
		// Columns are split the same way: width 430 with 4 categories gives (430 - 50) / 4 = 95.
		double everyWidth = (bound.getWidth() - (categoryCount + 1) * GAP) / categoryCount;
		for(int i=0; i<seriesCount;i++){
			DataSeries ds = getSeries(i);
			for(int j=0;j<categoryCount; j++){
				DataPoint dp = ds.getDataPoint(j);
				if(dp.isValueIsNull()){
					continue;
				}
				String text = dp.getCategoryName();
				Dimension2D textDimension = TextGlyph.calculateTextDimension(text, style.getTitleTextAttr());
				TextGlyph titleText = new TextGlyph(text, style.getTitleTextAttr());
				// The title is centred within one column width, and its y is minus its own height.
				titleText.setBounds(new Rectangle2D.Double((everyWidth-textDimension.getWidth())*0.5, -textDimension.getHeight(), textDimension.getWidth(), textDimension.getHeight()));
				Meter meter = new Meter(titleText, dp.getValue(), style);
				dp.setDrawImpl(meter);
				// The column's x counts j + 1 leading gaps. For example, j = 1 with everyWidth 95
				// gives 95 + 20 = 115. The title height is taken from the top of the row and from
				// the meter's height.
				meter.setBounds(new Rectangle2D.Double(j * everyWidth + (j + 1) * GAP, i * everyHeight + textDimension.getHeight(), everyWidth, everyHeight - textDimension.getHeight()));
				//布局数据点标签。
				dealDataPointLabelBounds(dp, i);
			}
		}
	}
	
	@Override
	public void draw(Graphics g){
		// drawInfo runs before the inherited draw, so what it paints lies beneath what super.draw
		// paints.
		drawInfo(g);
		super.draw(g);
	}
	
	public void setMeterStyle(MeterStyle ms){
		meterStyle = ms;
	}
	
	public MeterStyle getMeterStyle(){
		return meterStyle;
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer){
		// The inherited state and the optional MeterStyle are nested inside one MeterPlotGlyph
		// element.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		if(meterStyle != null){
			meterStyle.writeXML(writer);
		}
		writer.end();
	}
	
	@Override
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		// Each call handles at most one child element; a "MeterStyle" child replaces meterStyle.
		if(reader.isChildNode()){
			String name = reader.getTagName();
			if(name.equals("MeterStyle")){
				meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
			}
		}
	}
	
	/**
	 * 重写Object的equals类
	 * @param obj 被比较的对象
	 * @return 两个对象是否相等。
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof MeterPlotGlyph)) return false;
		MeterPlotGlyph dest = (MeterPlotGlyph)obj;
	    if(!super.equals(dest)) return false;
		if(!Equals.equals(dest.meterStyle, meterStyle)) return false;
		return true;
	}
	
	public Object clone() throws CloneNotSupportedException{
		MeterPlotGlyph asg = (MeterPlotGlyph)super.clone();
		// The style is cloned, so edits to the copy's style do not reach this glyph.
		if(meterStyle != null) asg.meterStyle = (MeterStyle) meterStyle.clone();
		return asg;
	}
	
	public JSONObject toJSONObject() throws JSONException{
		JSONObject jo = super.toJSONObject();
		if(meterStyle != null){
			jo.put("meterStyle", meterStyle.toJSONObject());
		}
		return jo;
	}

	@Override
	public String getPlotGlyphType() {
		return "MeterPlotGlyph";
	}
}
