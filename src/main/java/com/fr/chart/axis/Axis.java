/*
 * Holds the settings of one chart axis and moves them between objects, XML and JSON. The settings
 * cover tick marks, grid lines, the axis line, label text and format, the title, position,
 * visibility and an optional custom minimum and maximum. writeXML emits a fixed run of child tags
 * but no enclosing element; readXML is called once per child node and routes each tag name to the
 * matching setters. clone gives the copy its own title, text attributes and format, and equals
 * compares every setting. The static calculateIncrement turns a value span into a tick step and
 * uses no instance state.
 */
package com.fr.chart.axis;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Title;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.text.Format;

/**
 * Axis class that holds the axis information.
 */
public abstract class Axis implements XMLable {

    private static final long serialVersionUID = 3591400366172688862L;
	// xml
    public static final String XML_TAG = "Axis";
    // tick mark type，no arrow
    public static final int TICK_MARK_NONE = 0;
    // tick mark type，arrow inside
    public static final int TICK_MARK_INSIDE = 1;
    // tick mark type， arrow outside
    public static final int TICK_MARK_OUTSIDE = 2;
    // tick mark type， arrow cross
    public static final int TICK_MARK_CROSS = 3;
    // tick mark type
    protected int tickMarkType = 2;
    // tick mark length
    private int tickLength = 8;
    // secondary tick mark type
    private int secTickMarkType = 1;
    /**
     * Secondary tick length defaults to 0, unlike the main tick length of 8; it round-trips as the
     * secLen attribute of the TickLine tag.
     */
    private int secTickLength = 0;
    /**
     * Line widths for main and secondary ticks, written as the mainStroke and secStroke attributes
     * of TickLine and compared exactly in equals.
     */
    private float mainStroke = 1.0f;
    private float secStroke  = 1.0f;
    // axis line and label gap
    public static final int LINE_LABEL_GAP = 4;
    //Label和title之间的space
    public static final int LABEL_TITLE_GAP = 1;
    // axis position, top, bottom, left, right
    protected int position = 3;

    // axis title
    private Title title;
    // main grid line style
    private int mainGridStyle = 0;
    // main grid line color
    private Color mainGridColor = null;
    // secondary grid line style
    private int secondGridStyle = 0;
    // secondary grid line color
    private Color secondGridColor = null;
    // axis line color
    protected Color lineColor = new Color(176, 176, 176);
    // axis line style
    protected int lineStyle = 1;
    // axis label
    private TextAttr textAttr = new TextAttr();
    // axis format, date for time axis,double for value axis
    private Format format;

    //是否以交错方式显示label
    private boolean isStagger = false;

    //坐标轴上标签的个数
    private int labelNumber = -1;

    /**
     * Label placement code; it starts at the same value as position and travels through the
     * AxisLabelPosition tag and the axisLabelPosition JSON key.
     */
    private int axisLabelPosition = 3;

    // 坐标轴上是否带箭头
    private boolean isArrowShow = false;

    //是否显示坐标轴
    private boolean isAxisShow = true;

    /**
     * 是否自定义最小值
     */
    private boolean isCustomMinValue = false;

    /**
     * 坐标轴最小值
     */
    private double minValue = 0.0D;


    /**
     * 是否自定义最大值
     */
    private boolean isCustomMaxValue = false;

    /**
     * 坐标轴最大值
     */
    private double maxValue = 0.0D;

    /**
     * 设置是否自定义最小值
     * @param isCustomMinValue
     */
    public void setCustomMinValue(boolean isCustomMinValue) {
        // The flag alone decides whether writeXML emits minValue inside AxisRange; the stored
        // value is kept either way.
        this.isCustomMinValue = isCustomMinValue;
    }

    /**
     * 获取是否定义最小值
     * @return
     */
    public boolean isCustomMinValue() {
        return this.isCustomMinValue;
    }

    /**
     * 设置坐标轴最小值
     * @param minValue
     */
    public void setMinValue(double minValue) {
        // Setting a value does not turn on the custom flag. equals and toJSONObject use the value
        // regardless of the flag.
        this.minValue = minValue;
    }

    /**
     * 获取坐标轴最小值
     * @return
     */
    public double getMinValue() {
        return this.minValue;
    }

    /**
     * 设置是否自定义最大值
     * @param isCustomMaxValue
     */
    public void setCustomMaxValue(boolean isCustomMaxValue) {
        this.isCustomMaxValue = isCustomMaxValue;
    }

    /**
     * 获取是否自定义最大值
     * @return
     */
    public boolean isCustomMaxValue() {
        return this.isCustomMaxValue;
    }

    /**
     * 设置坐标轴最大值
     * @param maxValue
     */
    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 获取坐标轴最大值
     * @return
     */
    public double getMaxValue() {
        return this.maxValue;
    }

    /**
     * 设置是否显示坐标轴
     * @param isAxisShow
     */
    public void setAxisShow(boolean isAxisShow) {
        this.isAxisShow = isAxisShow;
    }

    /**
     * 返回是否显示坐标轴(默认值为true)
     * @return
     */
    public boolean isAxisShow() {
        return isAxisShow;
    }

    /**
     * 设置坐标轴上是否显示箭头
     * @param isArrowShow
     */
    public void setArrowShow(boolean isArrowShow) {
        this.isArrowShow = isArrowShow;
    }

    /**
     * 返回坐标轴上是否显示箭头
     * @return
     */
    public boolean isArrowShow() {
        return this.isArrowShow;
    }

    /**
     * position is protected, so subclasses can read and change it without this accessor.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAxisLabelPosition(int axisLabelPosition) {
        this.axisLabelPosition = axisLabelPosition;
    }

    public int getAxisLabelPosition() {
        return axisLabelPosition;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setMainGridStyle(int s) {
        mainGridStyle = s;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    /**
     * Null is allowed: writeXML then omits the color attribute, and readXML sets null again when
     * the attribute is missing.
     */
    public void setMainGridColor(Color c) {
        mainGridColor = c;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setSecondGridStyle(int s) {
        secondGridStyle = s;
    }

    public int getSecondGridStyle() {
        return secondGridStyle;
    }

    public void setSecondGridColor(Color c) {
        secondGridColor = c;
    }

    public Color getSecondGridColor() {
        return secondGridColor;
    }

    /**
     * 设置坐标轴标签的数目
     * @param labelNumber
     */
    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    /**
     * 返回坐标轴上标签的数目
     * @return
     */
    public int getLabelNumber() {
        // Starts at -1 and is always written to AxisLabelCount, so the default survives a save and
        // load.
        return this.labelNumber;
    }

    /**
     * clone copies this object through Format.clone, so the copy gets its own format instance.
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Set text attribute.
     */
    public void setTextAttr(TextAttr ta) {
        textAttr = ta;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * 返回坐标轴颜色
     * @return
     */
    public Color getLineColor() {
        return lineColor;
    }

    /**
     * 设置坐标轴颜色
     * @param c
     */
    public void setLineColor(Color c) {
        // Null is accepted. readXML sets null whenever an AxisLine tag lacks a color attribute,
        // replacing the grey default.
        lineColor = c;
    }

    /**
     * 设置坐标轴风格
     *
     * @param s 风格类型(虚线 实线 点虚线等)
     */
    public void setLineStyle(int s) {
        lineStyle = s;
    }

    /**
     * 获取坐标轴的风格
     */
    public int getLineStyle() {
        return lineStyle;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    /**
     * 设置坐标轴刻度长度
     *
     * @param tickLength
     */
    public void setTickLength(int tickLength) {
        this.tickLength = tickLength;
    }

    /**
     * 获取坐标轴刻度长度
     */
    public int getTickLength() {
        return tickLength;
    }

    /**
     * 设置副刻度线的位置
     * @param secTickMarkType
     */
    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public void setMainStroke(float mainStroke){
        this.mainStroke = mainStroke;
    }

    public float getMainStroke(){
        return this.mainStroke;
    }

    public void setSecStroke(float secStroke){
        this.secStroke = secStroke;
    }

    public float getSecStroke(){
        return this.secStroke;
    }

    /**
     * 返回副刻度线的位置
     */
    public int getSecTickMarkType(){
        return this.secTickMarkType;
    }

    public void setSecTickLength(int secTickLength) {
        this.secTickLength = secTickLength;
    }

    public int getSecTickLength() {
        return secTickLength;
    }

    /**
     * 设置是否交错显示label
     * @param isStagger
     */
    public void setIsStagger(boolean isStagger) {
        this.isStagger = isStagger;
    }

    /**
     * 是否交错显示label
     * @return
     */
    public boolean isStagger() {
        return isStagger;
    }
    
    /**
     * calculate the increment of two double numbers,
     * rounded to 1, 2 or 4 times a power of ten
     */
    public static double calculateIncrement(double minNum, double maxNum) {
    		// Splits the span into three parts. With maxNum equal to minNum this is 0, which the
    		// whole-number test below returns as is.
    		double range = (maxNum - minNum) / 3.0; //represent the whole picture of the dynamic range of these double numbers
    		double magitude = 1;
    		
    		// Whole-number thirds skip rounding entirely: 0..30 gives 10 and 0..21 gives 7, even
    		// though 7 is not 1, 2 or 4 times a power of ten.
    		if(range % 1 == 0) {
    			return range;
    		}
    		
    		//判断大于10和小于1，否则就是2,4,10，之间
    		if(range <= 1.0) {
    			double pow = Math.pow(10, Math.ceil(Math.log(1.0 / range) / Math.log(10)));
    			magitude = 1.0 / pow;
    			range *= pow;
    		}
    		
    		// Scales large spans down so that range falls between 1 and 10. For 0..100 the third
    		// is 33.3: log10 is about 1.52, its ceiling minus one is 1, so magnitude is 10 and
    		// range becomes 3.33.
    		if(range > 10) {
    			magitude = (Math.pow(10, Math.ceil(Math.log(range) / Math.log(10)) - 1));
    			range /= magitude;
    		}
    		
    		// Snaps the scaled range to a step: at most 2 gives 1, at most 4 gives 2, at most 10
    		// gives 4. Both 3.33 examples above become 2.
    		if(range <= 2) {
    			range = 1.0;
    		}else if(range <= 4) {
    			range = 2.0;
    		}else if(range <= 10) {
    			range = 4.0;
    		}
    		
    		// Restores the scale: 0..1 yields 2 × 0.1 = 0.2, 0..100 yields 2 × 10 = 20, and 0..10
    		// (range 3.33, magnitude 1) yields 2.
    		return range * magitude;	
    }
    
    /**
     * 克隆坐标轴属性, 标题、文本属性和格式也一并克隆
     *@return  Object 克隆后的坐标属性
     */
    public Object clone() throws CloneNotSupportedException  {
        // super.clone copies fields by reference. The three nested objects below are then replaced
        // with their own clones so that editing the copy leaves this axis alone, while Color
        // references stay shared.
        Axis  axis = (Axis) super.clone();
        if(getTitle() != null) {
        	axis.setTitle((Title)getTitle().clone());
        }
        if(getTextAttr() != null) {
        	axis.setTextAttr((TextAttr)getTextAttr().clone());
        }
        if(getFormat() != null) {
        	axis.setFormat((Format)getFormat().clone());
        }
        
        return axis;
    }

    /**
     * xml config load
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled, and each call deals with the single tag the reader is on.
        // Settings whose attribute is absent keep their current value, except the three colors,
        // which are reset to null.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Title")) {
                Title title = new Title();
                reader.readXMLObject(title);
                setTitle(title);

            } else if ("TickLine".equals(tagName)) {
                String type = reader.getAttr("type");
                if (type != null) {
                    // Integer.parseInt throws NumberFormatException on malformed text, which stops
                    // the read of this tag partway through.
                    setTickMarkType(Integer.parseInt(type));
                }
                String len = reader.getAttr("len");
                if (len != null) {
                    setTickLength(Integer.parseInt(len));
                }
                
                String mainStroke = reader.getAttr("mainStroke");
                if (mainStroke != null) {
                    // Float.valueOf is unboxed into the float setter and throws on malformed text.
                    setMainStroke(Float.valueOf(mainStroke));
                }

                String secType = reader.getAttr("secType");
                if (secType != null) {
                    setSecTickMarkType(Integer.parseInt(secType));
                }
                String secLen = reader.getAttr("secLen");
                if (secLen != null) {
                    setSecTickLength(Integer.parseInt(secLen));
                }
                String secStroke = reader.getAttr("secStroke");
                if(secStroke != null){
                	setSecStroke(Float.valueOf(secStroke));
                }
                
            }else if (tagName.equals("AxisLabelCount")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    setLabelNumber(Integer.parseInt(value));
                }
            }else if ("AxisLine".equals(tagName)) {
                String s = reader.getAttr("style");
                if (s != null) {
                    setLineStyle(Integer.parseInt(s));
                }
                String c = reader.getAttr("color");
                if (c != null) {
                    // The color travels as the signed ARGB int from Color.getRGB; passing true
                    // keeps the alpha byte, so transparency survives the round trip.
                    setLineColor(new Color(Integer.parseInt(c), true));
                } else {
                    setLineColor(null);
                }
            } else if ("MainGridLine".equals(tagName)) {
                String s = reader.getAttr("style");
                if (s != null) {
                    setMainGridStyle(Integer.parseInt(s));
                }
                String c = reader.getAttr("color");
                if (c != null) {
                    setMainGridColor(new Color(Integer.parseInt(c), true));
                } else {
                    setMainGridColor(null);
                }
            } else if ("SecGridLine".equals(tagName)) {
                String s = reader.getAttr("style");
                if (s != null) {
                    setSecondGridStyle(Integer.parseInt(s));
                }
                String c = reader.getAttr("color");
                if (c != null) {
                    setSecondGridColor(new Color(Integer.parseInt(c), true));
                } else {
                    setSecondGridColor(null);
                }
            } else if ("TextAttr".equals(tagName)) {
                // readXMLObject fills the fresh TextAttr, and the cast relies on it returning that
                // object, which replaces any existing text attributes.
                setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if (tagName.equals("Format")) {
            	setFormat(ReportXMLUtils.readFormat(reader));
            } else if (tagName.equals("ArrowShow")){
            	String isArrowShow = reader.getAttr("arrowShow");
            	if(isArrowShow != null) {
            		// Boolean.valueOf yields true only for the text "true", ignoring case; any
            		// other value hides the arrow.
            		setArrowShow(Boolean.valueOf(isArrowShow));
            	}
            }
            else if (tagName.equals("AxisShow")){
            	String isAxisShow = reader.getAttr("axisShow");
            	if(isAxisShow != null) {
            		setAxisShow(Boolean.valueOf(isAxisShow));
            	}
            }
            else if (tagName.equals("Stagger")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    setIsStagger(Boolean.valueOf(value).booleanValue());
                }
            } else if (tagName.equals("AxisPosition")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    setPosition(Integer.valueOf(value));
                }
            } else if (tagName.equals("AxisLabelPosition")) {
                String value = reader.getAttr("value");
                if (value != null) {
                    setAxisLabelPosition(Integer.valueOf(value));
                }
            } else if (tagName.equals("AxisRange")) {
                //是否自定义最小值
                String isCustomMinValue = reader.getAttr("minValue");
                // An attribute that is present turns the custom flag on, but an absent one does
                // not turn it off, so a flag already true on this instance stays true.
                if (isCustomMinValue != null) {
                    setCustomMinValue(true);
                    setMinValue(Double.parseDouble(isCustomMinValue));
                }
                //是否自定义最大值
                String isCustomMaxValue = reader.getAttr("maxValue");
                if (isCustomMaxValue != null) {
                    setCustomMaxValue(true);
                    setMaxValue(Double.parseDouble(isCustomMaxValue));
                }
            }
        }
    }

    /**
     * xml config save
     */
    public void writeXML(XMLPrintWriter writer) {
        // title
        if (getTitle() != null) {
            // The title writes its own element, which readXML handles through its Title branch.
            getTitle().writeXML(writer);
        }

        // line		
        writer.startTAG("AxisLine").attr("style", getLineStyle());
        // The color is omitted when null, and reading the tag back then sets null.
        if (getLineColor() != null) {
            writer.attr("color", getLineColor().getRGB());
        }
        writer.end();


        // axis position
        writer.startTAG("AxisPosition").attr("value", getPosition()).end();

        // This and the other tags below are written even when they hold defaults, so every read
        // restores explicit values.
        writer.startTAG("AxisLabelPosition").attr("value", getAxisLabelPosition()).end();

        // MajorGridLine
        writer.startTAG("MainGridLine").attr("style", getMainGridStyle());
        if (getMainGridColor() != null) {
            writer.attr("color", getMainGridColor().getRGB());
        }
        writer.end();

        // MinorGridLine
        writer.startTAG("SecGridLine").attr("style", getSecondGridStyle());
        if (getSecondGridColor() != null) {
            writer.attr("color", getSecondGridColor().getRGB());
        }
        writer.end();

        // Written with -1 when no count is set, and read back the same way.
        writer.startTAG("AxisLabelCount").attr("value", getLabelNumber()).end();

        // tickLine
        writer.startTAG("TickLine").attr("type", getTickMarkType()).attr("mainStroke", this.getMainStroke())
			.attr("len", getTickLength())
			.attr("secType", getSecTickMarkType())
			.attr("secStroke", this.getSecStroke())
			.attr("secLen", getSecTickLength()).end();

        // Both flags are written as booleans, which readXML turns back into values through
        // Boolean.valueOf.
        writer.startTAG("ArrowShow").attr("arrowShow", isArrowShow()).end();

        writer.startTAG("AxisShow").attr("axisShow", isAxisShow()).end();

        //交错显示
        writer.startTAG("Stagger").attr("value", isStagger()).end();

        // text
        if (getTextAttr() != null) {
            // TextAttr writes its own tag, which readXML matches in its TextAttr branch.
            getTextAttr().writeXML(writer);
        }

        // format
        if (getFormat() != null) {
        	// ReportXMLUtils.writeFormat is paired with ReportXMLUtils.readFormat in readXML's
        	// Format branch.
        	ReportXMLUtils.writeFormat(writer, getFormat());
        }
        
        // AxisRange is always emitted, even with no attributes; reading an empty one leaves both
        // custom flags unchanged.
        writer.startTAG("AxisRange");
        if(isCustomMinValue()) {
        	writer.attr("minValue", getMinValue());
        }
        if(isCustomMaxValue()) {
        	writer.attr("maxValue", getMaxValue());
        }
        writer.end();

    }

    /**
     * equals比较
     *
     * @param o Axis对象
     * @return 是否相等
     */
    public boolean equals(Object o) {
        // Any Axis subclass can match here. CategoryAxis adds its own instanceof check and field
        // checks on top.
        if (!(o instanceof Axis)) {
            return false;
        }
        Axis axis = (Axis) o;
        if (axis.getTickMarkType() != getTickMarkType()) {
            return false;
        }
        if (axis.getTickLength() != getTickLength()) {
            return false;
        }
        // Floats are compared with !=, so a NaN stroke never matches, while 0.0 and -0.0 do.
        if(axis.getMainStroke() != this.getMainStroke()){
        	return false;
        }
        if (axis.getSecTickMarkType() != getSecTickMarkType()) {
            return false;
        }
        if (axis.getSecTickLength() != getSecTickLength()) {
            return false;
        }
        if(axis.getSecStroke() != this.getSecStroke()){
        	return false;
        }
        if (axis.getPosition() != getPosition()) {
            return false;
        }
        if (axis.getMainGridStyle() != getMainGridStyle()) {
            return false;
        }
        if (axis.getSecondGridStyle() != getSecondGridStyle()) {
            return false;
        }
        // Equals.equals is used for fields that may be null.
        if (!Equals.equals(axis.getMainGridColor(), getMainGridColor())) {
            return false;
        }
        if (!Equals.equals(axis.getSecondGridColor(), getSecondGridColor())) {
            return false;
        }
        if (axis.getLineStyle() != getLineStyle()) {
            return false;
        }
        if (!Equals.equals(axis.getLineColor(), getLineColor())) {
            return false;
        }
        if (!Equals.equals(axis.getTextAttr(), getTextAttr())) {
            return false;
        }
        if (!Equals.equals(axis.getFormat(), getFormat())) {
            return false;
        }
        if (axis.isStagger() != isStagger()) {
            return false;
        }
        
        if (axis.getLabelNumber() != getLabelNumber()) {
            return false;
        }
        
        if (axis.getAxisLabelPosition() != getAxisLabelPosition()) {
            return false;
        }
        
        if(!Equals.equals(axis.getTitle(), getTitle())){
        	return false;
        }
        
        if(axis.isArrowShow() != isArrowShow()) {
        	return false;
        }
        
        if(axis.isAxisShow() != isAxisShow()) {
        	return false;
        }
        
        // The minimum and maximum are compared even when the custom flags are off, so two axes
        // that differ only in an unused bound are unequal.
        if(axis.getMaxValue() != getMaxValue()) {
        	return false;
        }
                
        if(axis.getMinValue() != getMinValue()) {
        	return false;
        }
        
        if(axis.isCustomMaxValue() != isCustomMaxValue()) {
        	return false;
        }
        
        if(axis.isCustomMinValue() != isCustomMinValue()) {
        	return false;
        }

        return true;
    }

	/**
	 * direction to json
	 * 
	 * @return json
	 * @throws JSONException
	 */
	public JSONObject toJSONObject() throws JSONException {
		// Keys mostly mirror field names. Null colors, format, text attributes and title are left
		// out rather than sent as null.
		JSONObject jo = new JSONObject();
        jo.put("axisLabelPosition", axisLabelPosition);
        jo.put("isStagger", isStagger);
        jo.put("labelNumber", labelNumber);
        jo.put("lineStyle", lineStyle);
        jo.put("mainGridStyle", mainGridStyle);
        jo.put("position", position);
        jo.put("secondGridStyle", secondGridStyle);
        jo.put("secTickLength", secTickLength);
        jo.put("secTickMarkType", secTickMarkType);
        jo.put("tickLength", tickLength);
        jo.put("tickMarkType", tickMarkType);
        if(format != null){
            // ChartUtils.format2JS and color2JS convert the Java objects into JSON-ready values.
            jo.put("format", ChartUtils.format2JS(format));
        }
        if(lineColor != null) {
        	jo.put("lineColor", ChartUtils.color2JS(lineColor));
        }
        if(mainGridColor != null) {
        	jo.put("mainGridColor", ChartUtils.color2JS(mainGridColor));
        }
        jo.put("mainStroke", mainStroke);
        if(secondGridColor != null){
        	jo.put("secondGridColor", ChartUtils.color2JS(secondGridColor));
        }
        jo.put("secStroke", secStroke);
        // Nested objects contribute their own JSON objects under textAttr and title.
        if(textAttr != null) jo.put("textAttr", textAttr.toJSONObject());
        if(title != null) jo.put("title", title.toJSONObject());
        jo.put("isArrowShow", isArrowShow);
        jo.put("isAxisShow", isAxisShow);
        // The bounds are always included beside their flags, so a reader of this JSON must check
        // isCustomMinValue and isCustomMaxValue before using minValue and maxValue.
        jo.put("isCustomMinValue", isCustomMinValue());
        jo.put("minValue", getMinValue());
        jo.put("isCustomMaxValue", isCustomMaxValue());
        jo.put("maxValue", getMaxValue());
		return jo;
	}
}
