/*
 * Holds one series' axis-label settings (a separator string, a TextAttr, a number format and a
 * percent format) and moves them between XML, JSON and copies. readXML receives one child element
 * at a time and picks a setter by its tag name. writeXML emits the matching elements under a
 * SeriesAttrStyle tag and skips null values and an empty separator. Both the setter and the XML
 * read store the percent format through setPercentFormat, so it is kept only when it is a
 * DecimalFormat.
 */
package com.fr.chart.axis;

import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.DataSeriesCondition;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.ChartUtils;
import com.fr.report.io.xml.ReportXMLUtils;

import java.text.DecimalFormat;
import java.text.Format;

/**
 * 指定系列的轴文字属性，目前就风格和百分比格式
 */
public class SeriesAttrStyle implements DataSeriesCondition {

	private static final long serialVersionUID = 5328560572564949184L;
	
	public static final String XML_TAG = "SeriesAttrStyle";
	
	/**
	 * Defaults to a comma. A null or empty value is not written to XML, so reading that XML into a
	 * new object gives the comma again.
	 */
	private String separation = ",";

	private TextAttr textAttr = null;

	private Format format = null;
	
	private Format percentFormat = null;
	
	/**
	 * 普通构造函数
	 *
	 */
	public SeriesAttrStyle() {}

	/**
	 * 设置显示风格
	 * @param separation 显示风格
	 */
	public void setSeparation(String separation)
	{
		this.separation = separation;
	}
	
	/**
	 * 返回显示风格
	 * @return 显示风格
	 */
	public String getSeparation()
	{
		return this.separation;
	}

	/**
	 * 设置文字属性
	 * @param textAttr  文字属性
	 */
	public void setTextAttr(TextAttr textAttr)
	{
		this.textAttr = textAttr;
	}
	
	/**
	 * 获得文字属性
	 * @return  文字属性
	 */
	public TextAttr getTextAttr()
	{
		return this.textAttr;
	}
	
	/**
	 * 设置用于表示轴上数字的格式
	 * @param format 数字显示本式
	 */
	public void setFormat(Format format)
	{
		this.format = format;
	}
	
	/**
	 * 获得用于表示轴上数字的格式
	 * @return 数字显示本式
	 */
	public Format getFormat()
	{
		return this.format;
	}
	
	/**
	 * 设置用于表示轴上百分比数字的格式
	 * @param percentFormat  百分比显示格式
	 */
	public void setPercentFormat(Format percentFormat)
	{
		// Any other Format, and null, is ignored and the old value stays, so this setter cannot
		// clear the field. For example, passing a SimpleDateFormat leaves percentFormat unchanged.
		if(percentFormat instanceof DecimalFormat){
			this.percentFormat = percentFormat;
		}
	}
	
	/**
	 * 获得用于表示轴上百分比数字的格式
	 * @return 百分比显示格式
	 */
	public Format getPercentFormat()
	{
		return this.percentFormat;
	}
	
	public void readXML(XMLableReader reader){
		
		// Only child elements are handled, and tags other than the four below are ignored.
		if (reader.isChildNode()) {
			
			String tag = reader.getTagName();
			if("Separation".equals(tag)){
				
				this.setSeparation(reader.getElementValue());
				
			}else if (TextAttr.XML_TAG.equals(tag)) {
				this.setTextAttr((TextAttr)reader.readXMLObject(new TextAttr()));
			} else if ("Format".equals(tag)) {
				this.setFormat(ReportXMLUtils.readFormat(reader));
			} else if ("PercentFormat".equals(tag)) {
				// PercentFormat wraps a nested Format element, so an inner reader picks out that
				// child and passes it to setPercentFormat, which drops any result that is not a
				// DecimalFormat.
				reader.readXMLObject(new XMLReadable() {
					
					public void readXML(XMLableReader reader) {
						
						if (reader.isChildNode()) {
							if ("Format".equals(reader.getTagName())){
								SeriesAttrStyle.this.setPercentFormat(ReportXMLUtils.readFormat(reader));
							}
						}
						
					}
				});
			}
		}
		
	}
	
	/**
     * 将Object中的参数写入到xml中.
     */
    public void writeXML(XMLPrintWriter writer) {
    	
    	writer.startTAG(XML_TAG);
    	if (StringUtils.isNotEmpty(this.separation)) {
    		writer.startTAG("Separation").textNode(this.separation).end();
    	}
    	if (this.textAttr != null) {
    		this.textAttr.writeXML(writer);
    	}
    	
    	if(this.format != null){
            ReportXMLUtils.writeFormat(writer, this.format);
    	}
    	if(this.percentFormat != null){
    		// The percent format goes inside a PercentFormat wrapper so that readXML reads it back
    		// into percentFormat rather than into the plain number format.
    		writer.startTAG("PercentFormat");
    		ReportXMLUtils.writeFormat(writer, this.percentFormat);
            writer.end();
    	}
        writer.end();
    }

    /**
     * 重载clone
     *
     * @return 复制的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the separator String, which cannot change. The formats and the
        // TextAttr are then cloned, so the copy gets its own objects for those three.
        SeriesAttrStyle sas= (SeriesAttrStyle)super.clone();
        if (this.format!= null) {
        	sas.format= (Format)this.format.clone();
        }
        if (this.textAttr!= null) {
        	sas.textAttr= (TextAttr)this.textAttr.clone();
        }
        if (this.percentFormat!= null) {
        	sas.percentFormat= (Format)this.percentFormat.clone();
        }
        return sas;
    }

    /**
     * Compare two objects.
     */
    public boolean equals(Object obj) {
    	
        if (obj instanceof SeriesAttrStyle == false) {
            return false;
        }

        SeriesAttrStyle sas = (SeriesAttrStyle)obj;
        
		// Fields are checked in turn, and the first mismatch returns false, so all four settings
		// must match.
		if (!Equals.equals(sas.format, this.format)) {
			return false;
		}
		if (!Equals.equals(sas.separation, this.separation)) {
			return false;
		}
		if (!Equals.equals(sas.textAttr, this.textAttr)) {
			return false;
		}
		if (!Equals.equals(sas.percentFormat, this.percentFormat)) {
			return false;
		}
        return true;
    }
    
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
    	
    	// Separation is always put, while the other three keys appear only when their value is
    	// set, so a consumer of this JSON must treat them as optional.
    	jo.put("separation", this.separation);
    	if (this.format != null) {
    		jo.put("format", ChartUtils.format2JS(this.format));
    	}
    	
    	if (this.textAttr != null) {
    		jo.put("textAttr", this.textAttr.toJSONObject());
    	}
    	
    	if (this.percentFormat != null) {
    		jo.put("percentFormat", ChartUtils.format2JS(this.percentFormat));
    	}
    	return jo;
    }

	/**
	 * Reuses the XML tag as the condition type.
	 */
	public String getConditionType() {
		return XML_TAG;
	}
    

}
