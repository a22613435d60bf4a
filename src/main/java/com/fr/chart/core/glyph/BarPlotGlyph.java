/*
 * Works out where each bar sits in a category plot and holds the spacing settings that drive it.
 * Each category takes one unit on the category axis, and getBarPercent splits that unit into bars,
 * overlaps and gaps. getBarShape turns a series and category index into a rectangle by asking the
 * category and value axis glyphs for pixel positions. When the plot is stacked, it stacks positive
 * and negative values apart. getBarShape4CustomPlot does the same for a bar inside a combined
 * plot, taking its spacing from that plot.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.DateUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.core.ChartUtils;

import java.awt.geom.Rectangle2D;

public abstract class BarPlotGlyph extends CategoryPlotGlyph {

	public static final String XML_TAG = "BarPlotGlyph";
	private static final long serialVersionUID = 6835951801934449612L;
	protected boolean isHorizontal = false; //是否水平显示
	protected double seriesOverlapPercent = 0; //类目内的柱重叠百分比
	/**
	 * With the default of 2, each category has a gap two bar widths wide, half before its first
	 * bar and half after its last.
	 */
	protected double categoryIntervalPercent = 2; //类目间的间隔百分比
	
	public BarPlotGlyph() {
		super();
	}
	
	/**
	 * Position along the category axis is one bar step per series, plus the category index, plus
	 * half the gap. For 3 series, no overlap and gap 2, barPercent is 0.2, so series 1 in category
	 * 4 starts at 0.2 + 4 + 0.2 = 4.4 units.
	 */
	protected Rectangle2D getBarShape(int i, int j) {
		//每个柱占用的宽度比例
		double barPercent = this.getBarPercent(this.getSeriesSize());
		//某类的位置
		double categoryPosition = barPercent * (1- this.getSeriesOverlapPercent()) * i + 
				this.getCateIndex(this.getCategoryAxisGlyph(), j) + 
				0.5 * this.getCategoryIntervalPercent() * barPercent;
		Rectangle2D result = null;
		//某点的值
		double value = this.getDataPointPercentValue(i, j);
		double y = 0;
		double x = 0;
		double h = 0;
		double w = 0;
		if(this.getIsHorizontal()) {//水平
			// For horizontal bars, y is read at the bar's far end (categoryPosition + barPercent)
			// and used as the rectangle's origin.
			y = this.getCategoryAxisGlyph().getPoint2D(categoryPosition + barPercent).getY();
			h = this.getCategoryAxisGlyph().getUnitLen() * barPercent;
			// Earlier series are summed per sign, so positive bars extend from the positive total
			// and negative bars from the negative total. A value of exactly 0 takes the negative
			// branch and gets zero width.
			if(this.isStacked()) {
				double sum = 0;
				double negtiveSum = 0;
				for(int m = i - 1; m >= 0; m--) {
					double tmpValue = this.getDataPointPercentValue(m, j);
					if(tmpValue > 0) {
						sum += tmpValue;
					} else {
						negtiveSum += tmpValue;
					}
				}
				if(value > 0) {
					x = this.getValueAxisGlyph().getPoint2D(sum).getX();
					w = Math.abs(this.getValueAxisGlyph().getPoint2D(sum).getX() - this.getValueAxisGlyph().getPoint2D(sum + value).getX());
				} else {
					x = this.getValueAxisGlyph().getPoint2D(negtiveSum + value).getX();
					w = Math.abs(this.getValueAxisGlyph().getPoint2D(negtiveSum + value).getX() - this.getValueAxisGlyph().getPoint2D(negtiveSum).getX());
				}
			} else {
				if(value > 0) {
					x = this.getValueAxisGlyph().getPoint2D(0).getX();
				} else {
					x = this.getValueAxisGlyph().getPoint2D(value).getX();
				}
				w = Math.abs(this.getValueAxisGlyph().getPoint2D(value).getX() - this.getValueAxisGlyph().getPoint2D(0).getX());
			}
		} else {
			x = this.getCategoryAxisGlyph().getPoint2D(categoryPosition).getX();
			w = this.getCategoryAxisGlyph().getUnitLen() * barPercent;
			// Suppose earlier values are 3 and -2. A value of 4 spans 3 to 7 with y read at 7, and
			// a value of -1 spans -2 to -3 with y read at -2. y is read at the end the value axis
			// maps to the smaller coordinate.
			if(this.isStacked()) {
				double sum = 0;
				double negtiveSum = 0;
				for(int m = i - 1; m >= 0; m--) {
					double tmpValue = this.getDataPointPercentValue(m, j);
					if(tmpValue > 0) {
						sum += tmpValue;
					} else {
						negtiveSum += tmpValue;
					}
				}
				if(value > 0) {
					y = this.getValueAxisGlyph().getPoint2D(sum + value).getY();
					h = this.getValueAxisGlyph().getPoint2D(sum).getY() - this.getValueAxisGlyph().getPoint2D(sum + value).getY();
				} else {
					y = this.getValueAxisGlyph().getPoint2D(negtiveSum).getY();
					h = this.getValueAxisGlyph().getPoint2D(negtiveSum + value).getY() - this.getValueAxisGlyph().getPoint2D(negtiveSum).getY();
				}
			} else {
				// Without stacking, bars extend from zero. Positive bars are anchored at their
				// value and others at zero, and the length is the absolute distance between the
				// value and zero.
				if(value > 0) {
					y = this.getValueAxisGlyph().getPoint2D(value).getY();
				} else {
					y = this.getValueAxisGlyph().getPoint2D(0).getY();
				}
				h = Math.abs(this.getValueAxisGlyph().getPoint2D(value).getY() - this.getValueAxisGlyph().getPoint2D(0).getY());
			}
		}
		result = new Rectangle2D.Double(x, y, w, h);
		return result;
	}
	
	/**
	 * 在customPlot中按给定的类目轴和值轴计算柱的形状.
	 * @param i 系列序号
	 * @param j 类目序号
	 * @return 柱的形状
	 */
	protected Rectangle2D getBarShape4CustomPlot(int i, int j, CategoryAxisGlyph categoryAxisGlyph, ValueAxisGlyph valueAxisGlyph, CustomPlotGlyph customPlotGlyph, int chartLen, int chartIndex) {
		//每个柱占用的宽度比例
		double barPercent = this.getCustomBarPercent(chartLen, customPlotGlyph);
		//某类的位置
		double categoryPosition = barPercent * (1- customPlotGlyph.getSeriesOverlapPercent()) * chartIndex + 
				this.getCateIndex(categoryAxisGlyph, j) + 
				0.5 * customPlotGlyph.getCategoryIntervalPercent() * barPercent;
		//某点的值
		double value = customPlotGlyph.getDataPointPercentValue(i, j);
		
		// Only the vertical layout exists here and isHorizontal is not read. Bar width comes from
		// chartLen bars sharing one category under the combined plot's overlap and gap.
		double x = categoryAxisGlyph.getPoint2D(categoryPosition).getX();
		double w = categoryAxisGlyph.getUnitLen() * barPercent;
		
		double y = 0;
		double h = 0;
		
		// Like getBarShape, this stacks positive and negative values separately. It uses chartIndex, not
		// i, both for stacking and for the offset within the category. Only the stacked y adds the
		// value axis's own bounds offset.
		if(this.isStacked()){
			//某类型/系列要向上堆砌的点,获取到对应的value
			double upValue = 0;
			double negtiveSum = 0;
			for(int m = chartIndex - 1; m >= 0; m--) {
				double tmpValue = customPlotGlyph.getDataPointPercentValue(m, j);
				if(tmpValue > 0) {
					upValue += tmpValue;
				} else {
					negtiveSum += tmpValue;
				}
			}
			if(value > 0) {
				y = valueAxisGlyph.getBounds().getY() + valueAxisGlyph.getPoint2D(upValue + value).getY();
				h = valueAxisGlyph.getPoint2D(upValue).getY() - valueAxisGlyph.getPoint2D(upValue + value).getY();
			} else {
				y = valueAxisGlyph.getBounds().getY() + valueAxisGlyph.getPoint2D(negtiveSum).getY();
				h = valueAxisGlyph.getPoint2D(negtiveSum + value).getY() - valueAxisGlyph.getPoint2D(negtiveSum).getY();
			}
		}else{
			if(value > 0) {
				y = valueAxisGlyph.getPoint2D(value).getY();
			} else {
				y = valueAxisGlyph.getPoint2D(0).getY();
			}
			h = Math.abs(valueAxisGlyph.getPoint2D(value).getY() - valueAxisGlyph.getPoint2D(0).getY());
		}
		
		return new Rectangle2D.Double(x, y, w, h);
	}
	
	/**
	 * The denominator measures one category unit in bar widths: n bars, less n - 1 overlaps, plus
	 * the gap. Gap halves, bars and overlaps therefore fill exactly one unit. For 3 series,
	 * overlap 0.5 and gap 2, the result is 1 / (3 - 1 + 2) = 0.25.
	 */
	protected double getBarPercent(int number) {
		return 1.0 / (number - (number - 1) * this.getSeriesOverlapPercent() + this.getCategoryIntervalPercent());
	}
	
	private double getCustomBarPercent(int number, CustomPlotGlyph customPlotGlyph) {
        return 1.0 / (number - (number - 1) * customPlotGlyph.getSeriesOverlapPercent() + customPlotGlyph.getCategoryIntervalPercent());
    }
	
	/**
	 * On a date axis the position is the category label turned into a date and then into a number
	 * by ChartUtils.date2Int. Other axes use the index itself.
	 */
	private double getCateIndex(CategoryAxisGlyph  categoryAxisGlyph, int index){
        if(categoryAxisGlyph instanceof DateAxisGlyph){
        	Object str = categoryAxisGlyph.getCategoryLabelList().get(index);
        	return ChartUtils.date2Int(DateUtils.object2Date(str, true));
        }else{
            return index;
        }
    }
	/**
	 * 是否是水平显示
	 * 
	 * @param is 否是水平显示
	 */
	public void setIsHorizontal(boolean is) {
		this.isHorizontal = is;
	}

	/**
	 * 是否水平显示
	 * 
	 * @return the isHorizontal
	 */
	public boolean getIsHorizontal() {
		return isHorizontal;
	}

	/**
	 * 设置每类的条柱的series粘连比例
	 * 
	 * @param seriesOverlap
	 *            每类的条柱的seriesOverlapPercent
	 */
	public void setSeriesOverlapPercent(double seriesOverlap) {
		this.seriesOverlapPercent = seriesOverlap;
	}

	/**
	 * 返回每类的条柱的Series粘连比例
	 * 
	 * @return 每类条柱的Series粘连比例
	 */
	public double getSeriesOverlapPercent() {
		return this.seriesOverlapPercent;
	}

	/**
	 * 设置类目间的间隔比例
	 * 
	 * @param categoryInterval
	 *            类目间的间隔比例
	 */
	public void setCategoryIntervalPercent(double categoryInterval) {
		this.categoryIntervalPercent = categoryInterval;
	}

	/**
	 * 返回类目间的间隔比例
	 * 
	 * @return 类目间的间隔比例
	 */
	public double getCategoryIntervalPercent() {
		return this.categoryIntervalPercent;
	}
	
	
	public void writeXML(XMLPrintWriter xmlWriter) {
		xmlWriter.startTAG("BarPlotGlyph");
		super.writeXML(xmlWriter);
		// The attribute name seriesOberlapPercent must stay as readXML reads it, or saved overlaps
		// are not restored.
		xmlWriter.startTAG("Attr")
		.attr("horizontal", this.isHorizontal)
		.attr("seriesOberlapPercent", this.seriesOverlapPercent)
		.attr("categoryIntervalPercent", this.categoryIntervalPercent)
		.end();
		xmlWriter.end();
	}

	/**
	 * Attributes absent from Attr keep their current values, and non-numeric percentages throw
	 * NumberFormatException from Double.valueOf.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("Attr")) {
				String isHor = reader.getAttr("horizontal");
				if (isHor != null) {
					this.isHorizontal = Boolean.valueOf(isHor);
				}
				String oberlap = reader.getAttr("seriesOberlapPercent");
				if (oberlap != null) {
					this.seriesOverlapPercent = Double.valueOf(oberlap);
				}
				String ividual = reader.getAttr("categoryIntervalPercent");
				if (ividual != null) {
					this.categoryIntervalPercent = Double.valueOf(ividual);
				}
			} 
		}
	}	
	
	public boolean equals(Object obj) {
		if (!(obj instanceof BarPlotGlyph)) {
			return false;
		}
		if(!super.equals(obj)){
			return false;
		}
		BarPlotGlyph barPlotGlyph = (BarPlotGlyph)obj;

		if (barPlotGlyph.isHorizontal != this.isHorizontal) {
			return false;
		}
		if (barPlotGlyph.seriesOverlapPercent != this.seriesOverlapPercent) {
			return false;
		}
		if (barPlotGlyph.categoryIntervalPercent != this.categoryIntervalPercent) {
			return false;
		}
		return true;
	}	
	
	/**
	 * Nothing extra is copied, since this class adds only primitive fields.
	 */
	public Object clone() throws CloneNotSupportedException {
		BarPlotGlyph cloned = (BarPlotGlyph)super.clone();	
		return cloned;
	}
	
	/**
	 * JSON uses the keys seriesOverlapPercent and isHorizontal, which differ from the XML
	 * attribute names.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = super.toJSONObject();
		jo.put("seriesOverlapPercent", this.seriesOverlapPercent);
		jo.put("isHorizontal", this.isHorizontal);
		jo.put("categoryIntervalPercent", this.categoryIntervalPercent);
		return jo;
	}

}
