/*
 * Pairs one series' TrendLine with a display name and integer forward and backward values, and
 * serializes them to XML and JSON. When no trend line is set, nothing is written to XML. Otherwise
 * a SeriesAttrTrendLine element holds the line followed by an Attr element carrying the three
 * other values. readXML is handed that outer element as a child and reads its inner TrendLine and
 * Attr children. toJSONObject returns only the line's own JSON.
 */
package com.fr.chart.axis;

import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.core.TrendLine;

/**
 * 指定系列的趋势线和趋势线属性，形成趋势线线属性设置列表的一个元素.
 */
public class SeriesAttrTrendLine implements DataSeriesCondition{

	private static final long serialVersionUID = -1951481120278096312L;
	
	public static final String XML_TAG = "SeriesAttrTrendLine";
	
	/**
	 * 趋势线类型
	 */
    private TrendLine line;
    /**
     * 趋势线列表的名字
     */
    private String name = Inter.getLocText("Chart_TrendLine");
    /**
     * 前推值
     */
    private int forward  = 0;
    /**
     * 后推值
     */
    private int backward = 0;

	/**
	 * 构造函数
	 */
    public SeriesAttrTrendLine() {
        // Delegates with a null line, which leaves name at its localized default and both offsets
        // at 0.
        this(null);
    }

	/**
	 * 构造函数
	 *
	 * @param tLine      趋势线类型
	 */
    public SeriesAttrTrendLine(TrendLine tLine) {
        this.line = tLine;
    }
	
	/**
	 * 设置趋势线类型
	 *
	 * @param tLine 趋势线类型
	 */
	public void setLine(TrendLine tLine) {
		this.line = tLine;
	}

	/**
	 * 得到趋势线类型
	 *
	 * @return  返回趋势线类型
	 */
	public TrendLine getLine() {
		return this.line;
	}

	/**
	 * 设置趋势线列表的名字
	 *
	 * @param name  趋势线列表的名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 得到趋势线列表的名字
	 *
	 * @return  返回趋势线列表的名字
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置前推值
	 *
	 * @param forward  前推值
	 */
	public void setForward(int  forward) {
		this.forward  = forward;
	}

	/**
	 * 得到前推值
	 *
	 * @return  返回得到前推值
	 */
	public int getForward() {
		return this.forward ;
	}

	/**
	 * 设置后推值
	 *
	 * @param backward  后推值
	 */
	public void setBackward(int  backward) {
		this.backward = backward;
	}

	/**
	 * 得到后推值
	 *
	 * @return  返回后推值
	 */
	public int getBackward() {
		return this.backward;
	}
    
	public String getConditionType() {
		return XML_TAG;
	}
    
	public JSONObject toJSONObject() throws JSONException {
		// Name, forward and backward are never part of the JSON, and with no line the result is
		// null rather than an empty object.
		if (this.line != null) {
			return this.line.toJSONObject();
		}
		return null;
	}
	
	public void readXML(XMLableReader reader){
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// This reader is handed the parent element, so it must match its own tag before
			// descending into the children.
			if (XML_TAG.equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()){
							String tagName = reader.getTagName();
							if (tagName.equals("TrendLine")){
								// Assigns the field directly, which the anonymous reader can do
								// because it is an inner class of this object.
								line = (TrendLine)reader.readXMLObject(new TrendLine());
							}
							if (tagName.equals("Attr")){
								String name = reader.getAttr("name");
								// Each attribute is applied only when present, so a missing one
								// keeps the current value, such as the localized name or 0.
								if (name != null){
									setName(name);
								}
								String forward = reader.getAttr("forward");
								if (forward != null){
									setForward(StringUtils.stringToInt(forward));
								}
								String backward = reader.getAttr("backward");
								if (backward != null){
									setBackward(StringUtils.stringToInt(backward));
								}
							}
						}
					}


				});
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {	
		// With no line the whole element is skipped, so a name or offsets set on a line-less
		// object are not saved.
		if (this.line!=null){
			writer.startTAG(XML_TAG);
			line.writeXML(writer);
			// forward and backward are always written, even when they are 0.
			writer.startTAG("Attr")
					.attr("name", this.name)
					.attr("forward", this.forward)
					.attr("backward", this.backward)
					.end();
			writer.end();		
		}		
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy, so the clone and the original share the same TrendLine object.
		return super.clone();
	}
}
