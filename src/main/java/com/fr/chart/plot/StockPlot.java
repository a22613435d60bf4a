/*
 * Holds the settings of a stock chart and turns them, together with a ChartData, into a
 * StockPlotGlyph for drawing. The settings are: a subtype that fixes the expected series layout,
 * three axes, styling for the close line, high-low line and up/down bars, and an optional
 * staggered background. createPlotGlyph copies the styling onto the glyph, builds the category
 * axis, price axis and optional volume axis glyphs with ranges taken from the data, and last adds
 * an error text when the series count does not fit the subtype. readXML and writeXML persist the
 * same fields under matching tags, and equals and clone cover them as well.
 */
package com.fr.chart.plot;

import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.IntervalColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.CategoryAxis;
import com.fr.chart.axis.TextAttr;
import com.fr.chart.axis.ValueAxis;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.glyph.CategoryAxisGlyph;
import com.fr.chart.core.glyph.DateAxisGlyph;
import com.fr.chart.core.glyph.PlotGlyph;
import com.fr.chart.core.glyph.StockPlotGlyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.core.glyph.ValueAxisGlyph;
import com.fr.chart.marker.DowJonesMarker;
import com.fr.chart.marker.Marker;
import com.fr.data.ChartData;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Insets;

/**
 * Stock图的plot对象
 */
public class StockPlot extends Plot {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Subtype codes. Series counts accepted by createErrTextGlyph are 3, 4, 4 and 5 in order, and
	 * the two volume subtypes expect the volume series at index 0, with prices from index 1 on.
	 */
	public static final int HIGH_LOW_CLOSE = 0; //高低收
	public static final int OPEN_HIGH_LOW_CLOSE = 1; //开高低收
	public static final int VOLUME_HIGH_LOW_CLOSE = 2; //成交量，高低收
	public static final int VOLUME_OPEN_HIGH_LOW_CLOSE = 3; //成交量，开高低收
	
	//stock图的类型
	private int subType = 0;
	//分类轴
	private CategoryAxis categoryAxis = new CategoryAxis();
	//成交量坐标轴
	private ValueAxis volumeAxis = new ValueAxis();
	//价格坐标轴
	private ValueAxis priceAxis = new ValueAxis();

	//Close
	private int closeLineStyle = 0;
	private Color closeLineColor = Color.black;
	//该收盘线的Marker
	private Marker closeMarker = new DowJonesMarker();

	//HighLow
	private int highLowLineStyle = 1;
	private Color highLowLineColor = Color.gray;

	//上涨的Bar
	private int upBarBorderLineStyle = 1;
	private Color upBarBorderLineColor = Color.red;
	private Background upBarBackground = ColorBackground.getInstance(Color.white);

	//下降的Bar
	private int downBarBorderLineStyle = 1;
	private Color downBarBorderLineColor = Color.green;
	private Background downBarBackground = ColorBackground.getInstance(Color.white);
	
	//是否交错显示背景
	private boolean bgStagger = false;
	//交错显示背景颜色
	private Color bgColor = Color.white;

	/**
	 * Leaves subType at 0 (HIGH_LOW_CLOSE); sets the same axis positions as the other constructor.
	 */
	public StockPlot() {
		// The staggered background copies priceAxis's position, so these positions also decide
		// where the bands go.
		categoryAxis.setPosition(3);
		priceAxis.setPosition(2);
		volumeAxis.setPosition(4);
	}
	
	/**
	 * 构造函数
	 */
	public StockPlot(int subType) {
		// Not range-checked: a value outside 0..3 fails every size test in createErrTextGlyph, so
		// the glyph always gets an error text made of only the fixed prefix.
		this.subType = subType;
		categoryAxis.setPosition(3);
		priceAxis.setPosition(2);
		volumeAxis.setPosition(4);
	}
	
	/**
	 * Fixed margins that do not depend on the data: top 10, left 20, bottom 20, right 20 in
	 * java.awt.Insets order.
	 */
	public Insets createOuterIntsets(){
		return new Insets(10, 20, 20, 20);
	}	
	
	//父类匹配且类型相同时才匹配
	public boolean match4GUI(Plot plot) {
		// The cast runs only after super.match4GUI returns true because && short-circuits, so
		// passing a plot of another class needs super to reject it first.
		return super.match4GUI(plot) &&
			((StockPlot) plot).getSubType() == getSubType();
	}
	
	/**
	 * 获得类型
	 */
	public int getSubType(){
		return subType;
	}
	
	/**
	 * 设置类型
	 */
	public void setSubType(int subType){
		// Changing the subtype also changes whether a volume axis glyph is built and which series
		// count passes the data check.
		this.subType = subType;
	}
	
	/**
	 * 获得分类坐标轴
	 * @return 分类坐标轴
	 */
	public CategoryAxis getCategoryAxis() {
		return this.categoryAxis;
	}
	
	/**
	 * 设置分类坐标轴
	 * @param categoryAxis 分类坐标轴
	 */
	public void setCategoryAxis(CategoryAxis categoryAxis) {
		this.categoryAxis = categoryAxis;
	}
	
	/**
	 * 获得成交量坐标轴
	 * @return 成交量坐标轴
	 */
	public ValueAxis getVolumeAxis() {
		return this.volumeAxis;
	}
	
	/**
	 * 设置成交量坐标轴
	 * @param volumeAxis 成交量坐标轴
	 */
	public void setVolumeAxis(ValueAxis volumeAxis) {
		this.volumeAxis = volumeAxis;
	}
	
	/**
	 * 获得价格坐标轴
	 * @return 价格坐标轴
	 */
	public ValueAxis getPriceAxis() {
		return this.priceAxis;
	}
	
	/**
	 * 设置价格坐标轴
	 * @param priceAxis 价格坐标轴
	 */
	public void setPriceAxis(ValueAxis priceAxis) {
		this.priceAxis = priceAxis;
	}

	public int getHighLowLineStyle() {
		return highLowLineStyle;
	}

	public void setHighLowLineStyle(int highLowLineStyle) {
		this.highLowLineStyle = highLowLineStyle;
	}
	
	public Color getHighLowLineColor() {
		return this.highLowLineColor;
	}
	
	public void setHighLowLineColor(Color highLowLineColor) {
		this.highLowLineColor = highLowLineColor;
	}

	public int getCloseLineStyle() {
		return closeLineStyle;
	}

	public void setCloseLineStyle(int closeLineStyle) {
		this.closeLineStyle = closeLineStyle;
	}
	
	public Color getCloseLineColor() {
		return this.closeLineColor;
	}
	
	public void setCloseLineColor(Color closeLineColor) {
		this.closeLineColor = closeLineColor;
	}
	
	//get/set该收盘线的Marker
	public Marker getCloseMarker() {
		return this.closeMarker;
	}
	
	public void setCloseMarker(Marker closeMarker) {
		this.closeMarker = closeMarker;
	}

	public int getUpBarBorderLineStyle() {
		return upBarBorderLineStyle;
	}

	public void setUpBarBorderLineStyle(int upBarBorderLineStyle) {
		this.upBarBorderLineStyle = upBarBorderLineStyle;
	}
	
	public Color getUpBarBorderLineColor() {
		return this.upBarBorderLineColor;
	}
	
	public void setUpBarBorderLineColor(Color upBarBorderLineColor) {
		this.upBarBorderLineColor = upBarBorderLineColor;
	}
	
	//get/set 上涨的Bar的背景区
	public Background getUpBarBackground() {
		return this.upBarBackground;
	}
	
	public void setUpBarBackground(Background upBarBackground) {
		this.upBarBackground = upBarBackground;
	}
	
	public int getDownBarBorderLineStyle() {
		return downBarBorderLineStyle;
	}

	public void setDownBarBorderLineStyle(int downBarBorderLineStyle) {
		this.downBarBorderLineStyle = downBarBorderLineStyle;
	}
	
	public Color getDownBarBorderLineColor() {
		return this.downBarBorderLineColor;
	}
	
	public void setDownBarBorderLineColor(Color downBarBorderLineColor) {
		this.downBarBorderLineColor = downBarBorderLineColor;
	}
	
	//get/set 下降的Bar的背景区
	public Background getDownBarBackground() {
		return this.downBarBackground;
	}
	
	public void setDownBarBackground(Background downBarBackground) {
		this.downBarBackground = downBarBackground;
	}
	
	/**
	 * Used only for the volume axis maximum: scans series 0 across every category. The running max
	 * starts at 0, so all-negative volumes give 0, and non-volume subtypes return 0 outright.
	 * Example: volumes 120, 80, 300 give 300.
	 */
	private double getMaxVolumeValue(ChartData data){		
		if (this.subType == VOLUME_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE){
			double max = 0;
			int categoryCount = data.getCategoryLabelCount();
			for (int i = 0; i < categoryCount; i++){
				max = data.getValueAt(0, i).doubleValue() > max ? data.getValueAt(0, i).doubleValue() : max;
			}
			return max;
		}else{
			return 0;
		}
	}
	
	/**
	 * For volume subtypes, skips series 0 (volume) and takes the largest value of series 1 to
	 * getSeriesCount()-1 over all categories, starting from 0. Example: prices 48, 52.5, 50 and
	 * volumes 9000 give 52.5, so the volume does not stretch the price axis. Other subtypes use
	 * the inherited maximum over the data.
	 */
	private double getMaxPriceValue(ChartData data){
		if(this.subType == VOLUME_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE){
			double max = 0;
			int categoryCount = data.getCategoryLabelCount();
			for (int i = 0; i < categoryCount; i++){
				for(int j = 1; j < data.getSeriesCount(); j++){
					max = data.getValueAt(j, i).doubleValue() > max ? data.getValueAt(j, i).doubleValue() : max;
				}
			}
			return max;
		}else{
			return getMaxValueFromData(data);
		}
	}
	
	/**
	 * 设置是否交替显示背景
	 * @param bgStagger true 交错显示背景
	 */
	public void setBgStagger(boolean bgStagger) {
		this.bgStagger = bgStagger;
	}
	
	/**
	 * 获取是否交替显示背景
	 * @return true 交错显示背景
	 */
	public boolean getBgStagger() {
		return this.bgStagger;
	}
	
	/**
	 * 设置交错背景的颜色
	 * @param color 交错背景颜色
	 */
	public void setBgColor(Color color) {
		this.bgColor = color;
	}
	
	/**
	 * 获取交错背景的颜色
	 * @return color 交错背景颜色
	 */
	public Color getBgColor() {
		return this.bgColor;
	}
	
	/**
	 * 创建Stock图的PlotGlyph
	 * @param data 图的数值
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		// Order matters: the glyph gets its data and styling first, then the axes, and the
		// series-count check runs last because it reads the size from the filled glyph.
		StockPlotGlyph spg = new StockPlotGlyph();
		install4PlotGlyph(spg, data);
		createAxisGlyph(spg, data);
		createErrTextGlyph(spg);
		return spg;
	}
		
	/**
	 * 设置PlotGlyph
	 * @param spg Stock图的PlotGlyph
	 * @param data 图的数值
	 */
	public void install4PlotGlyph(StockPlotGlyph spg, ChartData data) {
		// The superclass part runs first, then the stock-specific fields are copied onto the glyph
		// as references.
		super.install4PlotGlyph(spg, data);
		spg.setSubType(this.subType);
		spg.setHighLowLineColor(this.highLowLineColor);
		spg.setHighLowLineStyle(this.highLowLineStyle);
		spg.setDownBarBackground(this.downBarBackground);
		spg.setDownBarBorderLineColor(this.downBarBorderLineColor);
		spg.setDownBarBorderLineStyle(this.downBarBorderLineStyle);
		spg.setUpBarBackground(this.upBarBackground);
		spg.setUpBarBorderLineColor(this.upBarBorderLineColor);
		spg.setUpBarBorderLineStyle(this.upBarBorderLineStyle);
	}
	
	/**
	 * 创建坐标轴
	 * @param spg Stock图的PlotGlyph
	 * @param data 图的数值
	 */
	private void createAxisGlyph(StockPlotGlyph spg, ChartData data) {
		CategoryAxisGlyph categoryAxisGlyph = null;
		// A date axis is used only when the category values pass checkDate and the axis is also
		// flagged as a date axis. Otherwise every category is treated as a plain label.
		if (checkDate(data) && categoryAxis.isDateAxis()) {
			categoryAxisGlyph = new DateAxisGlyph(categoryAxis);
			// Index 0 holds the lower end and index 1 the upper end of the date range passed to
			// the axis.
			double dateRange[] = getDateRange(data);
			((DateAxisGlyph)categoryAxisGlyph).initMinMaxValue(dateRange[0], dateRange[1]);
		} else {
			categoryAxisGlyph = new CategoryAxisGlyph(categoryAxis);
		}
		spg.setCategoryAxisGlyph(categoryAxisGlyph);
		int categoryCount = data.getCategoryLabelCount();
		for (int i = 0; i < categoryCount; i++){
			// A null label becomes "", so each category still takes a slot and label positions
			// stay lined up with data columns.
			categoryAxisGlyph.addCategoryLabel((data.getCategoryLabel(i) == null) ? "" : data.getCategoryLabel(i));
		}
		
		//设置价格坐标轴
		ValueAxisGlyph priceAxisGlyph = new ValueAxisGlyph(priceAxis);
		// The minimum is taken over the whole data set, which includes a volume series when there
		// is one, while the maximum comes from getMaxPriceValue.
		priceAxisGlyph.initMinMaxValue(getMinValueFromData(data), getMaxPriceValue(data));
		spg.setPriceAxisGlyph(priceAxisGlyph);
		
		//设置成交量坐标轴
		ValueAxisGlyph volumeAxisGlyph = null;
		// Only the two volume subtypes get a volume axis glyph; for the others volumeAxis is still
		// stored and saved but not given to the glyph.
		if (this.subType == VOLUME_HIGH_LOW_CLOSE || this.subType == VOLUME_OPEN_HIGH_LOW_CLOSE) {
			volumeAxisGlyph = new ValueAxisGlyph(volumeAxis);
			volumeAxisGlyph.initMinMaxValue(getMinValueFromData(data), getMaxVolumeValue(data));
			spg.setVolumeAxisGlyph(volumeAxisGlyph);
		} 
		
		//设置Bg
		if (this.bgStagger) {
			// Replaces the glyph info's background with interval bands in bgColor, placed by the
			// price axis position.
			IntervalColorBackground rcb = new IntervalColorBackground();
			rcb.setColor(this.bgColor);
			rcb.setPosition(priceAxis.getPosition());
			
			spg.getInfo().setBackground(rcb);
		}
		
		// Runs after all axis glyphs are set on spg, so it sees the complete axis set.
		spg.axisExtends(categoryAxisGlyph);
	}
	
	/**
	 * 数据系列个数与类型不符时设置STOCK图错误提示信息
	 * @param spg Stock图的PlotGlyph
	 */
	private void createErrTextGlyph(StockPlotGlyph spg) {
		// Accepted pairs are 3 series with HIGH_LOW_CLOSE, 4 with OPEN_HIGH_LOW_CLOSE or
		// VOLUME_HIGH_LOW_CLOSE, and 5 with VOLUME_OPEN_HIGH_LOW_CLOSE. Example:
		// VOLUME_HIGH_LOW_CLOSE with 3 series falls through and gets an error text. With 4 series
		// it returns early, since the count alone cannot tell the two 4-series subtypes apart.
		int size = spg.getSeriesSize();
		if (size == 3 && (getSubType() == HIGH_LOW_CLOSE)) {
			return;
		} else if (size == 4 && (getSubType() == OPEN_HIGH_LOW_CLOSE || getSubType() == VOLUME_HIGH_LOW_CLOSE)) {
			return;
		} else if (size == 5 && (getSubType() == VOLUME_OPEN_HIGH_LOW_CLOSE)) {
			return;
		}
		TextGlyph errTextGlyph = new TextGlyph(getDataErrorText(getSubType()), new TextAttr());
		spg.setErrTextGlyph(errTextGlyph);
	}
	
	private String getDataErrorText(final int errorNumber){
		// The fixed prefix is followed by text chosen by subtype; a number outside 0..3 matches no
		// branch and returns only the prefix.
		StringBuffer psb_error = new StringBuffer("Error! To create this stock chart, arrange your chart data in this order: ");
		
		if (errorNumber == HIGH_LOW_CLOSE) {
			psb_error.append(" high price, low price, closing price.");
		} else if (errorNumber == OPEN_HIGH_LOW_CLOSE) {
			psb_error.append(" opening price,");
		} else if (errorNumber == VOLUME_HIGH_LOW_CLOSE) {
			psb_error.append(" volume traded,");
		} else if (errorNumber == VOLUME_OPEN_HIGH_LOW_CLOSE) {
			psb_error.append(" volume traded, opening price,");
		}
				
		return psb_error.toString();
	}
	
	/**
	 * Called once per node while the reader walks the element. The superclass handles its own
	 * nodes first, then child tags are matched here. A missing attribute leaves the current value,
	 * and a non-numeric style or color makes Integer.parseInt throw NumberFormatException.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if(reader.isChildNode()){
			String tagName = reader.getTagName();

			if("Type".equals(tagName)){
				String tmp;
				if ((tmp = reader.getAttr("value")) != null) {
					this.subType = Integer.parseInt(tmp);
				}
				
			}else if("CategoryAxis".equals(tagName)){
				// The CategoryAxis wrapper holds a nested CategoryAxis element written by
				// categoryAxis.writeXML; any other child tag inside it is skipped.
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("CategoryAxis")) {
							categoryAxis = (CategoryAxis)reader.readXMLObject(new CategoryAxis());
						}
					}
				});
				
			}else if("PriceAxis".equals(tagName)){
				// PriceAxis and VolumeAxis wrappers each hold a nested ValueAxis element; only
				// that tag is read into the field.
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("ValueAxis")) {
							priceAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
						}
					}
				});
				
			}else if("VolumeAxis".equals(tagName)){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("ValueAxis")) {
							volumeAxis = (ValueAxis)reader.readXMLObject(new ValueAxis());
						}
					}
				});
				
			}else if("Close".equals(tagName)){
				// Close carries style and color attributes plus an optional Marker child.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						String tmp;
						if(reader.isAttr()){
							if ((tmp = reader.getAttr("style")) != null) {
								closeLineStyle = Integer.parseInt(tmp);
							}
							if ((tmp = reader.getAttr("color")) != null) {
								// The true flag keeps the alpha byte of the ARGB value that
								// writeXML stores with getRGB, so transparency survives a save and
								// load.
								closeLineColor = new Color(Integer.parseInt(tmp), true);
							}
						}else if(reader.isChildNode()){
							if(reader.getTagName().equals("Marker")){
								// Read through ReportXMLUtils.readXMLable, the counterpart of the
								// writeXMLable call in writeXML, so the marker's concrete class
								// comes from the stored data.
								closeMarker = (Marker)ReportXMLUtils.readXMLable(reader);
							}
						}
					}
				});
				
			} else if ("HighLow".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						String tmp;
						if (reader.isAttr()) {
							if ((tmp = reader.getAttr("style")) != null) {
								highLowLineStyle = Integer.parseInt(tmp);
							}
							if ((tmp = reader.getAttr("color")) != null) {
								highLowLineColor = new Color(Integer.parseInt(tmp), true);
							}
						}
					}
				});
				
			}else if("UpBar".equals(tagName)){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						String tmp;
						if(reader.isAttr()){
							if ((tmp = reader.getAttr("style")) != null) {
								upBarBorderLineStyle = Integer.parseInt(tmp);
							}
							if ((tmp = reader.getAttr("color")) != null) {
								upBarBorderLineColor = new Color(Integer.parseInt(tmp), true);
							}
						}else if(reader.isChildNode()){
							if("Background".equals(reader.getTagName())){
								// A Background child replaces the default white background; with
								// no such child the current one stays.
								upBarBackground = BaseXMLUtils.readBackground(reader);
							}
						}
					}
				});
				
			}else if("DownBar".equals(tagName)){
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						String tmp;
						if(reader.isAttr()){
							if ((tmp = reader.getAttr("style")) != null) {
								downBarBorderLineStyle = Integer.parseInt(tmp);
							}
							if ((tmp = reader.getAttr("color")) != null) {
								downBarBorderLineColor = new Color(Integer.parseInt(tmp), true);
							}
						}else if(reader.isChildNode()){
							if("Background".equals(reader.getTagName())){
								downBarBackground = BaseXMLUtils.readBackground(reader);
							}
						}
					}
				});
				
			}else if("BG".equals(tagName)){
				String tmp;
				if ((tmp = reader.getAttr("bgStagger")) != null) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text turns staggering off.
					setBgStagger(Boolean.valueOf(tmp));
				}
				if ((tmp = reader.getAttr("color")) != null) {
					setBgColor(new Color(Integer.parseInt(tmp), true));
				}
			}
			
		}
	}

	/**
	 * Writes one Plot element with the superclass content first, then Type, the non-null axis
	 * wrappers, Close, HighLow, UpBar, DownBar and BG. The color fields must be non-null here
	 * because getRGB is called on each.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Plot" );
		super.writeXML(writer);

		writer.startTAG("Type").attr("value", this.subType).end();
		
		if(this.categoryAxis != null){
			writer.startTAG("CategoryAxis");
			categoryAxis.writeXML(writer);
			writer.end();
		}
		
		if(this.priceAxis!=null){
			writer.startTAG("PriceAxis");
			priceAxis.writeXML(writer);
			writer.end();
		}
		
		if(this.volumeAxis != null){
			writer.startTAG("VolumeAxis");
			volumeAxis.writeXML(writer);
			writer.end();
		}
		
		writer.startTAG("Close").attr("style", this.closeLineStyle).attr("color", this.closeLineColor.getRGB());
		// The marker is written under the Marker tag, which readXML looks for inside Close.
		ReportXMLUtils.writeXMLable(writer, this.closeMarker, "Marker");
		writer.end();
		
		writer.startTAG("HighLow").attr("style", this.highLowLineStyle).attr("color", this.highLowLineColor.getRGB()).end();
		
		writer.startTAG("UpBar").attr("style", this.upBarBorderLineStyle).attr("color", this.upBarBorderLineColor.getRGB());
		BaseXMLUtils.writeBackground(writer, this.upBarBackground);
		writer.end();
		
		writer.startTAG("DownBar").attr("style", this.downBarBorderLineStyle).attr("color", this.downBarBorderLineColor.getRGB());
		BaseXMLUtils.writeBackground(writer, this.downBarBackground);
		writer.end();
		
		writer.startTAG("BG").attr("bgStagger", this.bgStagger).attr("color", this.bgColor.getRGB()).end();
		// Closes the Plot element opened at the start of this method.
		writer.end();
	}
	
	/**
	 * Two plots are equal only if the superclass agrees and every stock field matches, from
	 * subtype and axes through line styles, colors, marker, bar backgrounds and background
	 * settings.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof StockPlot)) {
			return false;
		}
		
		StockPlot plot = (StockPlot)obj;
		if (!super.equals(plot)) {
			return false;
		}
		
		if (plot.getSubType() != getSubType()) {
			return false;
		}
		
		if (!Equals.equals(plot.getCategoryAxis(), getCategoryAxis())) {
			return false;
		}
		
		if (!Equals.equals(plot.getVolumeAxis(), getVolumeAxis())) {
			return false;
		}
		
		if (!Equals.equals(plot.getPriceAxis(), getPriceAxis())) {
			return false;
		}
		
		if (plot.getCloseLineStyle() != getCloseLineStyle()) {
			return false;
		}
		
		if (!Equals.equals(plot.getCloseLineColor(), getCloseLineColor())) {
			return false;
		}
		
		if (!Equals.equals(plot.getCloseMarker(), getCloseMarker())) {
			return false;
		}
		
		if (!Equals.equals(plot.getHighLowLineColor(), getHighLowLineColor())) {
			return false;
		}
		
		if (plot.getHighLowLineStyle() != getHighLowLineStyle()) {
			return false;
		}
		
		if (!Equals.equals(plot.getUpBarBackground(), getUpBarBackground())) {
			return false;
		}
		
		if (!Equals.equals(plot.getUpBarBorderLineColor(), getUpBarBorderLineColor())) {
			return false;
		}
		
		if (plot.getUpBarBorderLineStyle() != getUpBarBorderLineStyle()) {
			return false;
		}
		
		if (plot.getDownBarBorderLineStyle() != getDownBarBorderLineStyle()) {
			return false;
		}
		
		if (!Equals.equals(plot.getDownBarBackground(), getDownBarBackground())) {
			return false;
		}
		
		if (!Equals.equals(plot.getDownBarBorderLineColor(), getDownBarBorderLineColor())) {
			return false;
		}
		
		if (plot.getBgStagger() != getBgStagger()) {
			return false;
		}
		
		if (!Equals.equals(plot.getBgColor(), getBgColor())) {
			return false;
		}

		return true;
	}
	
	public Object clone() throws CloneNotSupportedException {
		// The axes, close marker and bar backgrounds are cloned after this, so editing them on the
		// copy does not reach this plot. The Color fields are not cloned; java.awt.Color is
		// immutable and the setters replace the reference, so sharing them does not link the two
		// plots.
		StockPlot plot = (StockPlot)super.clone();

		if (this.categoryAxis != null) {
			plot.categoryAxis = (CategoryAxis)this.categoryAxis.clone();
		}
		
		if (this.closeMarker != null) {
			plot.closeMarker = (Marker)this.closeMarker.clone();
		}
		
		if (this.downBarBackground != null) {
			plot.downBarBackground = (Background)this.downBarBackground.clone();
		}
		
		if (this.priceAxis != null) {
			plot.priceAxis = (ValueAxis)this.priceAxis.clone();
		}
		
		if (this.upBarBackground != null) {
			plot.upBarBackground = (Background)this.upBarBackground.clone();
		}
		
		if (this.volumeAxis != null) {
			plot.volumeAxis = (ValueAxis)this.volumeAxis.clone();
		}
		
		return plot;
	}
	
}
