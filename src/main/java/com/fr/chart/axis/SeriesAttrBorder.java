/*
 * Stores a series' border color, border style code and rounded-corner flag as a data-series
 * condition. It saves these as attributes of an Attr child inside its own tag, and exposes them as
 * JSON. readXML, writeXML, equals and toJSONObject all use the same three fields.
 */
package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.util.Utils;

import java.awt.Color;

/**
 * 系列的边框属性.
 */
public class SeriesAttrBorder implements DataSeriesCondition {
	
	private static final long serialVersionUID = -3059717142253632161L;

	public static final String XML_TAG = "SeriesAttrBorder";

	/**
	 * Defaults to black. A setter can make it null, in which case writeXML and toJSONObject leave
	 * the color out.
	 */
	private Color borderColor = Color.black;
	private int borderStyle = 0;
    private boolean isRoundBorder = false;
    

    public void setBorderColor(Color color) {
        this.borderColor = color;
    }
    
    public Color getBorderColor(){
    	return this.borderColor;
    }
 
    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
    	return this.borderStyle;
    }

    public void setRoundBorder(boolean round){
        this.isRoundBorder = round;
    }
    
    public boolean isRoundBorder(){
        return this.isRoundBorder;
    }
    
    /**
     * Reads the <code>SeriesAttrBorder</code> object from the XML file
     * @param reader input stream from which to read XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String tmp;
                if ((tmp = reader.getAttr("lineStyle")) != null) {
                    // The number is parsed by Utils.string2Number and narrowed to int with
                    // intValue.
                    setBorderStyle(Utils.string2Number(tmp).intValue());
                }
                if ((tmp = reader.getAttr("lineColor"))!= null) {
                	// The true flag makes the top byte of the int the alpha channel, matching
                	// getRGB in writeXML. For example, opaque black is written as -16777216 and
                	// read back opaque.
                	setBorderColor(new Color(Utils.string2Number(tmp).intValue(),true));
                }
                if((tmp = reader.getAttr("isRoundBorder")) != null){
                    setRoundBorder(Boolean.valueOf(tmp).booleanValue());
                }
            }
        }
    }

    /**
     * Writes the <code>SeriesAttrBorder</code> object to the XML file
     * @param writer xml stream
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);//SeriesAttrBorder
        
        writer.startTAG("Attr")
        .attr("lineStyle", borderStyle);
        		
        if(borderColor != null) {
        	// getRGB packs alpha and RGB into a single int.
        	writer.attr("lineColor", borderColor.getRGB());
        }
        writer.attr("isRoundBorder", isRoundBorder);
		writer.end();

        writer.end();
    }

	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough here: the int and boolean are copied by value, and
		// java.awt.Color is immutable.
		return super.clone();
	}
    
    
    /**
     * 判断两个对象是否相等.
     * @param obj 比较的另外一个对象.
     * @return 相等则返回true, 否则返回false
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof SeriesAttrBorder)){
    		return false;
    	}
    	SeriesAttrBorder
    	 
    	 saf = (SeriesAttrBorder)obj;
    	// Compares the style code and rounded flag first. Equals.equals then compares the colors.
    	if (saf.borderStyle != this.borderStyle || saf.isRoundBorder != this.isRoundBorder){
    		return false;
    	}
        if(!Equals.equals(saf.borderColor, this.borderColor)) {
            return false;        
        }
		return true;

    }
    
    public JSONObject toJSONObject() throws JSONException{

      JSONObject jo = new JSONObject();

      jo.put("borderStyle", this.borderStyle);
      jo.put("isRoundBorder", this.isRoundBorder);
      if(borderColor!=null){
        jo.put("borderColor", ChartUtils.color2JS(this.borderColor));
      }

      return jo;

    }

    public String getConditionType() {
        // Returns the tag name, which also serves as this condition's type key.
        return XML_TAG;
    }
}
