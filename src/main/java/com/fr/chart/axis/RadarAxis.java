package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.Title;

import java.awt.Color;

public class RadarAxis extends Axis {
    private static final long serialVersionUID = 1L;

	public static final String XML_TAG = "RadarAxis";

    /**
     * Radar defaults: tick mark type 0, main grid style 1, and a light grey grid colour (0xED in
     * each channel).
     */
    public RadarAxis() {
    	setTickMarkType(0);
    	setMainGridStyle(1);
    	setMainGridColor(new Color(0xed, 0xed, 0xed));
    }

    /**
     * 标题
     * @return 无。
     */
    public Title getTitle() {
        // A radar axis never has a title; setTitle below ignores its argument.
        return null;
    }

    public void setTitle(Title title) {
    }

	/**
     * Reads the <code>axis</code> object from the XML file
     * @param reader input stream from which to read XML
     */
    public void readXML(XMLableReader reader) {
		// The base class reads its own tags first. Only MinValue and MaxValue are added here, each
		// also marking its bound as custom. Malformed numbers make Double.valueOf throw
		// NumberFormatException.
		super.readXML(reader);
		
    	if(reader.isChildNode()) {
            String tagName = reader.getTagName();         
	    	if(tagName.equals("MinValue")) {
	          	String s1 = reader.getAttr("minValue");
	          	if( s1 != null) {
	          	   	this.setMinValue(Double.valueOf(s1).doubleValue());
	          	   	this.setCustomMinValue(true);
	          	}
	        }
            if(tagName.equals("MaxValue")) {
            	String s2 = reader.getAttr("maxValue");
	          	if( s2 != null) {
	          	   	this.setMaxValue(Double.valueOf(s2).doubleValue());
	          	   	this.setCustomMaxValue(true);
	          	}
            }        
        }
    }

    /**
     * Writes the <code>Axis</code> object to the XML file
     * @param writer xml stream
     */
    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the runtime class name next to the tag.
        writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.end();
    }

    /**
     * 判断对象是否相等.
     * @param ob 准备比较的对象引用
     * @return 若相等, 返回true, 否则, 返回false.
     */
    public boolean equals(Object ob){
    	// No fields of its own, so equality is the base-class equality restricted to RadarAxis
    	// instances.
    	if (!(ob instanceof RadarAxis)){
    		return false;
    	}
    	RadarAxis axis = (RadarAxis)ob;
    	if (!super.equals(axis)){
    		return false;
    	}
    	
		return true;
    }

  /**
	 * 转换成JSON对象。
	 *
	 * @return 返回的结果。
	 */
  public JSONObject toJSONObject() throws JSONException {
		return super.toJSONObject();
	}
}
