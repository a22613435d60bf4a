/*
 * Stores a series' label template and guide-line flag as a data-series condition. It saves them as
 * the showLine and seriesLabel attributes of an Attr child. DataLabelInfo renders the template in
 * createLabelText, where a null template yields an empty label.
 */
package com.fr.chart.axis;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;

/**
 * 块属性中的内容一块属性
 */
public class SeriesAttrContents implements DataSeriesCondition {

    private static final long serialVersionUID = -1909328717512675726L;
    
    public static final String XML_TAG = "SeriesAttrContents";

    private String seriesLabel = null;
    
    private boolean isShowGuidLine = false;
    
    public SeriesAttrContents(){
    	
    }
    
    public SeriesAttrContents(String label){
    	this.seriesLabel = label;
    }

	public void setSeriesLabel(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}
	
	public String getSeriesLabel() {
		return this.seriesLabel;
	}

    public void setShowGuidLine(boolean show) {
        isShowGuidLine = show;
    }

    public boolean isShowGuidLine() {
        return isShowGuidLine;
    }

    /**
     * Reads the <code>Attr</code> object from the XML file.
     *
     * @param reader input stream from which to read XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {
                String tmpStr;
                if ((tmpStr = reader.getAttr("showLine")) != null) {
                	// Boolean.valueOf gives true only for "true", ignoring case. Any other text
                	// clears the flag.
                	this.isShowGuidLine = Boolean.valueOf(tmpStr);
                }
                if ((tmpStr = reader.getAttr("seriesLabel")) != null) {
                	this.seriesLabel = tmpStr;
                }
            }
        }
    }


    public void writeXML(XMLPrintWriter writer) {
        // This literal matches XML_TAG.
        writer.startTAG("SeriesAttrContents");

        writer.startTAG("Attr").attr("showLine", isShowGuidLine);
        
        // A null label is omitted, so reading the output back leaves the label null.
        if(seriesLabel!=null){
        	writer.attr("seriesLabel", this.seriesLabel);
        }
        writer.end();

        writer.end();
    }

    /**
     * 判断两个对象是否相等.
     * @param obj 比较的另外一个对象.
     * @return 相等则返回true, 否则返回false
     */
    public boolean equals(Object obj) {
    	if (!(obj instanceof SeriesAttrContents)){
    		return false;
    	}
    	SeriesAttrContents sac = (SeriesAttrContents)obj;
    	if (sac.isShowGuidLine != this.isShowGuidLine){
    		return false;
    	}
    	
    	if(!Equals.equals(sac.seriesLabel, this.seriesLabel)) {
            return false;
    	}

    	return true;

    }

    /**
     * clone方法
     * @return 返回clone类
     * @throws CloneNotSupportedException 没有拷贝成功
     */
    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies both fields. Sharing the label is fine because String is immutable.
    	SeriesAttrContents sac = (SeriesAttrContents)super.clone();
    	if(this.seriesLabel != null) {
    		sac.setSeriesLabel(seriesLabel);
    	}

    	return sac;

    }

  public JSONObject toJSONObject() throws JSONException{

    JSONObject jo = new JSONObject();

    jo.put("seriesLabel", this.seriesLabel);
    jo.put("isShowGuidLine", this.isShowGuidLine);
    return jo;

  }

  public String getConditionType() {
        // The tag name doubles as this condition's type key.
        return XML_TAG;
    }
}
