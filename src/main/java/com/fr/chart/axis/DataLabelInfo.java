/*
 * Builds the text label for one chart data point, places it around the point's shape, and saves or
 * loads the label settings as XML. The settings live in three parts: contents (label template and
 * guide-line flag), position (a placement code) and style (separator, text attributes, value and
 * percent formats). Only the legend-item flag is held directly in this class. Many accessors here
 * delegate to whichever part object is current at the time of the call, so replacing a part
 * through its setter or dealCondition changes what they read and write. createDataLabel first
 * renders the template with createLabelText, then sizes the resulting glyph with
 * preferredLabelBounds.
 */
package com.fr.chart.axis;

import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.GlyphCondition;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Glyph;
import com.fr.chart.core.glyph.TextGlyph;
import com.fr.chart.plot.DataPoint;
import com.fr.chart.plot.SeriesAttr;
import com.fr.chart.plot.SeriesCollection;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

public class DataLabelInfo implements XMLable, GlyphCondition {
    private static final long serialVersionUID = 1945411573328281811L;    
    /**
     * Written as the outer tag by writeXML. readXML only handles the child nodes and does not
     * check this name.
     */
    public static final String XML_TAG = "DataLabel";

    // 标签模板中的变量
    public static final String valuePara = "${VALUE}";
    public static final String categoryPara = "${CATEGORY}";
    public static final String seriesPara = "${SERIES}";
    public static final String percentPara = "${PERCENT}";

    /**
     * Holds the label template; a null template makes createLabelText return an empty string.
     */
    private SeriesAttrContents seriesLabelContents = new SeriesAttrContents();
    private SeriesAttrPosition seriesLabelPosition = new SeriesAttrPosition();
    private SeriesAttrStyle seriesLabelStyle = new SeriesAttrStyle();

    /**
     * Written as the showItem attribute. It takes no part in equals.
     */
    private boolean showLegendItem = false;

	public void setSeriesLabelContents(SeriesAttrContents seriesLabelContents) {
		this.seriesLabelContents = seriesLabelContents;
	}

	public SeriesAttrContents getSeriesLabelContents() {
		return seriesLabelContents;
	}
	
	/**
	 * Acts on the current contents part, so after setSeriesLabelContents or dealCondition it
	 * changes the new part, not the one that was replaced.
	 */
	public void setSeriesLabel(String seriesLabel){
		seriesLabelContents.setSeriesLabel(seriesLabel);
	}
	
	public String getSeriesLabel(){
		return seriesLabelContents.getSeriesLabel();
	}

	public void setSeriesLabelPosition(SeriesAttrPosition seriesLabelPosition) {
		this.seriesLabelPosition = seriesLabelPosition;
	}

	public SeriesAttrPosition getSeriesLabelPosition() {
		return seriesLabelPosition;
	}
	
	public void setPosition(int position) {
		seriesLabelPosition.setPosition(position);
	}

	public int getPosition() {
		return seriesLabelPosition.getPosition();
	}

	public void setSeriesLabelStyle(SeriesAttrStyle seriesLabelStyle) {
		this.seriesLabelStyle = seriesLabelStyle;
	}

	public SeriesAttrStyle getSeriesLabelStyle() {
		return seriesLabelStyle;
	}
    
	public void setSeparation(String separation){
		seriesLabelStyle.setSeparation(separation);
	}
	
	public String getSeparation(){
		return seriesLabelStyle.getSeparation();
	}
	
	public void setTextAttr(TextAttr textAttr) {
		seriesLabelStyle.setTextAttr(textAttr);
	}

	public TextAttr getTextAttr() {
		return seriesLabelStyle.getTextAttr();
	}
	public void setFormat(Format format){
		seriesLabelStyle.setFormat(format);
	}
	
	public Format getFormat(){
		return seriesLabelStyle.getFormat();
	}
	
    public void setShowLegendItem(boolean showItem){
    	showLegendItem = showItem;
    }
    
    public boolean isShowLegendItem(){
        return this.showLegendItem;
    }

    public void setShowGuidLine(boolean show) {
        seriesLabelContents.setShowGuidLine(show);
    }

    public boolean isShowGuidLine() {
        return seriesLabelContents.isShowGuidLine();
    }

    /**
     * 添加到某个属性中.
     * @param _series 添加到的属性
     */
    public void add2SeriesAttr(SeriesAttr _series) {
        // Registers the contents, position and style parts on the series attribute in that order,
        // passing the objects this instance holds.
        _series.addCondition(this.getSeriesLabelContents());
        _series.addCondition(this.getSeriesLabelPosition());
        _series.addCondition(this.getSeriesLabelStyle());

    }
    
    public Glyph createDataLabel(DataPoint point) {
    	String str = createLabelText(point);
    	TextGlyph tg = new TextGlyph(str,this.getSeriesLabelStyle().getTextAttr());
    	// The bounds depend on the glyph's preferred size, so the text and its text attributes
    	// must be set before the call.
    	tg.setBounds(preferredLabelBounds(tg, point, this.getSeriesLabelPosition().getPosition()));//得到标签的字符串尺寸
    	return tg;
    }
    
    public String createLabelText(DataPoint point) {
        String renderStr = "";
        // With no template, the label is skipped and the empty string is returned.
        if(this.getSeriesLabelContents().getSeriesLabel()!=null){
        	// If calculator setup, formatting or rendering throws, the exception is dropped and
        	// renderStr stays empty. The separator check below still runs on that empty string.
        	try{
	            Calculator calculator = Calculator.createCalculator();
	            Format percentFormat;
	            if (this.getSeriesLabelStyle().getPercentFormat() != null){
	                percentFormat = this.getSeriesLabelStyle().getPercentFormat();
	            }else{
	                // Fallback percent pattern, used when the style holds no percent format.
	                percentFormat = new DecimalFormat("00%");
	            }
	            String percentText = percentFormat.format(Double.valueOf(Utils.doubleToString(point.getPercentValue())));
	            Object value = null;
	            if (this.getSeriesLabelStyle().getFormat() != null){
	            	// With a format, the value becomes formatted text. Without one, the raw Double
	            	// is turned into text by Utils.objectToString.
	            	value = this.getSeriesLabelStyle().getFormat().format(new Double(point.getValue()));
	            }else{
	                value =  new Double(point.getValue());
	            }
	            // Every parameter value is prefixed with the separator, so rendered pieces come
	            // out joined by it. The leading copy is removed after rendering.
	            calculator.pushNameSpace(ParameterMapNameSpace.create(
	                    new Parameter[]{new Parameter("Category", this.getSeriesLabelStyle().getSeparation()+point.getCategoryName()),
	                    new Parameter("Series", this.getSeriesLabelStyle().getSeparation()+point.getSeriesName()),
	                    new Parameter("Value", this.getSeriesLabelStyle().getSeparation()+Utils.objectToString(value)),
	                    new Parameter("Percent", this.getSeriesLabelStyle().getSeparation()+percentText)}));
	            renderStr = calculator.renderTpl(this.getSeriesLabelContents().getSeriesLabel());
        	}catch(Exception e){
        	}
        	//系列名称/种类名称/数值/百分比的分割符仅作为分割符使用,如果其中某项为空,分割符不显示
        	if(renderStr.startsWith(this.getSeriesLabelStyle().getSeparation())){
        		// Removes one leading separator. For example, with separator "," and rendered text
        		// ",A,5", the result is "A,5".
        		renderStr = renderStr.substring(this.getSeriesLabelStyle().getSeparation().length());
        	}
        }
        return renderStr;
    }
    
    /**
     * calculate the preferred size for this label, also checks the position
     * @return preferred size for this label
     */
    public static Rectangle2D preferredLabelBounds(TextGlyph tg, DataPoint point, int position) {
    	// Placement codes: 0 is centred on the shape. 1 and 6 put the label above the shape, and
    	// so does any code not listed. 2 is left, 3 is below, 4 is right. 5 aligns the label's top
    	// with the shape's top, and 7 aligns its bottom with the shape's bottom. Every case uses
    	// the text height, plus 4 added to the text width. Example: shape x=10, y=20, w=30, h=40
    	// with 20x10 text. Code 1 gives x=15, y=10, size 24x10. Code 4 gives x=40, y=35.
    	Rectangle2D rect = null;
        Dimension2D size = tg.preferredDimension();
        Rectangle2D pBound = point.getShape().getBounds2D();
        if(position == 4) {//右
            rect = new Rectangle2D.Double(pBound.getX() + pBound.getWidth(),
            						      pBound.getY() + (pBound.getHeight() - size.getHeight()) / 2d,
                                          size.getWidth() + 4.0, size.getHeight());
        }else if (position == 1) {//上
            rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
            							  pBound.getY() - size.getHeight(),
                                          size.getWidth() + 4.0, size.getHeight());
        }else if (position == 2) {//左
            rect = new Rectangle2D.Double(pBound.getX() - size.getWidth(),
            							  pBound.getY() + (pBound.getHeight() - size.getHeight()) / 2d,
                                          size.getWidth() + 4.0, size.getHeight());
        }else if(position == 3){//下
        	rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
        			  pBound.getY() + pBound.getHeight(), 
                      size.getWidth() + 4.0, size.getHeight());
        }else if(position == 0){//中
        	rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
        			  pBound.getY() + (pBound.getHeight() - size.getHeight()) / 2d, 
                      size.getWidth() + 4.0, size.getHeight());
        }else if(position == 7){//内
        	rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
        			  pBound.getY() + pBound.getHeight() - size.getHeight(), 
                      size.getWidth() + 4.0, size.getHeight());
        }else if(position == 5){//外
        	rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
        			  pBound.getY(), 
                      size.getWidth() + 4.0, size.getHeight());
        }else if(position == 6){//顶部
        	rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
        			  pBound.getY() - size.getHeight(), 
                      size.getWidth() + 4.0, size.getHeight());
        }else{
            rect = new Rectangle2D.Double(pBound.getX() + (pBound.getWidth() - size.getWidth()) / 2d,
                    pBound.getY() - size.getHeight(), size.getWidth() + 4.0, size.getHeight());
        }
		return rect;
    }
    
    /**
     * Reads the <code>DataLabel</code> object from the XML file
     * @param reader input stream from which to read XML
     */
    public void readXML(XMLableReader reader) {
    	// Only child nodes carry data. Attr, Separation, TextAttr and Format each update their own
    	// part, and other tags are ignored.
    	if(reader.isChildNode()){
            String tagName = reader.getTagName();
	    	if(tagName.equals("Attr")) {
	            // Starts from the current template. The cateName, seriesName, showValue and
	            // piePercent flags are turned into placeholders. writeXML never emits these flags.
	            String tmpStr = getSeriesLabel();
	            
	    		String value;
	    		if ((value = reader.getAttr("cateName")) != null && Boolean.valueOf(value).booleanValue()){
	    			// cateName replaces any existing template outright. The later flags append to
	    			// it. For example, cateName and showValue both true give
	    			// "${CATEGORY}${VALUE}".
	    			tmpStr = categoryPara;
	            }
	    		if ((value = reader.getAttr("seriesName")) != null && Boolean.valueOf(value).booleanValue()){
	    			if (tmpStr != null){
	    				tmpStr = tmpStr + seriesPara;
	                }else{
	                    tmpStr = seriesPara;
	                }
	            }
	    		if ((value = reader.getAttr("showValue")) != null && Boolean.valueOf(value).booleanValue()){
	    			if (tmpStr != null){
	    				tmpStr = tmpStr + valuePara;
	                }else{
	                    tmpStr = valuePara;
	                }
	            }
	    		if ((value = reader.getAttr("piePercent")) != null && Boolean.valueOf(value).booleanValue()){
	    			if (tmpStr != null){
	    				tmpStr = tmpStr + percentPara;
	                }else{
	                    tmpStr = percentPara;
	                }
	            }
	    		// Stored before seriesLabel is read, so an explicit seriesLabel attribute further
	    		// down overrides the template built from the flags.
	    		setSeriesLabel(tmpStr);
	    		if ((value = reader.getAttr("showItem")) != null){
	    			setShowLegendItem(Boolean.valueOf(value).booleanValue());
	            }
	    		//个性化标签相关
	    		if ((value = reader.getAttr("position")) != null){
	    			// The value is parsed as a byte, so only positions from -128 to 127 read back;
	    			// text outside that range throws NumberFormatException.
	    			this.getSeriesLabelPosition().setPosition(Byte.parseByte(value));
	            }
	    		if ((value = reader.getAttr("seriesLabel")) != null){
	    			this.getSeriesLabelContents().setSeriesLabel(value);
	            }
	            if ((value = reader.getAttr("guidLine")) != null){
	                this.getSeriesLabelContents().setShowGuidLine(Boolean.valueOf(value).booleanValue());
	            }
	    		
	        } else if ("Separation".equals(tagName)) {
	        	// The Separation element is written only when the separator is non-empty. Without
	        	// it, the style's separator is left as it was.
	        	seriesLabelStyle.setSeparation(reader.getElementValue());
	        } else if ("TextAttr".equals(tagName)) {
	        	seriesLabelStyle.setTextAttr((TextAttr)reader.readXMLObject(new TextAttr()));
	        } else if ("Format".equals(tagName)) {
	        	seriesLabelStyle.setFormat(ReportXMLUtils.readFormat(reader));
	        }
    	}
    }
    
    /**
     * Writes the <code>DataLabel</code> object to the XML file
     * @param writer xml stream
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the Attr child, then optional Separation, TextAttr and Format children, which are
        // the tags readXML reads back.
        writer.startTAG(XML_TAG);//DataLabel
        
        writer.startTAG("Attr")
        	.attr("position", getPosition())
        	.attr("showItem", showLegendItem)
        	.attr("guidLine", isShowGuidLine());
        
        // A null template is omitted, so reading leaves the template as it was, or as built from
        // any legacy flags.
        if(getSeriesLabel()!=null){
        	writer.attr("seriesLabel", getSeriesLabel());
        }
        writer.end();

        if (StringUtils.isNotEmpty(getSeparation())){
            writer.startTAG("Separation").textNode(getSeparation()).end();
        }

        if(getTextAttr() != null) {
        	getTextAttr().writeXML(writer);
        }

        if(getFormat() != null){
        	ReportXMLUtils.writeFormat(writer, getFormat());
        }
        writer.end();//DataLabel
    }

    public Object clone() throws CloneNotSupportedException{
    	// super.clone copies references only. Each part is then replaced by its own clone so the
    	// copy does not share them.
    	DataLabelInfo dli = (DataLabelInfo)super.clone();
    	dli.setSeriesLabelContents((SeriesAttrContents)getSeriesLabelContents().clone());
    	dli.setSeriesLabelPosition((SeriesAttrPosition)getSeriesLabelPosition().clone());
    	dli.setSeriesLabelStyle((SeriesAttrStyle)getSeriesLabelStyle().clone());
		// The copy's setTextAttr and setFormat act on its already-cloned style, swapping in fresh
		// copies of the text attributes and format.
		if(getTextAttr() != null) {
			dli.setTextAttr((TextAttr)getTextAttr().clone());
		}
		if(getFormat() != null){
			dli.setFormat((Format)getFormat().clone());
		}
    	return dli;
    }
    
    public boolean equals(Object obj) {
    	if (!(obj instanceof DataLabelInfo)){
    		return false;
    	}
    	DataLabelInfo dli = (DataLabelInfo) obj;
    	// Compares the template, position, format, separator and text attributes through the
    	// delegating getters, reading each from the current parts.
    	if (!Equals.equals(dli.getSeriesLabel(), this.getSeriesLabel())) {
    		return false;
    	}
    	if (dli.getPosition() != this.getPosition()){
    		return false;
    	}
    	if (!Equals.equals(dli.getFormat(), this.getFormat())){
    		return false;
    	}
    	if (!Equals.equals(dli.getSeparation(), this.getSeparation())){
    		return false;
    	}
    	if (!Equals.equals(dli.getTextAttr(), this.getTextAttr())){
    		return false;
    	}
    	
    	return true;
    }
    
    public void dealCondition(SeriesCollection sc, int i) {
    	// Replaces all three parts with the series condition found at index i, passing a new
    	// instance of each part type to getSeriesCondition.
    	setSeriesLabelContents((SeriesAttrContents)sc.getSeriesCondition(new SeriesAttrContents(), i));
    	setSeriesLabelPosition((SeriesAttrPosition)sc.getSeriesCondition(new SeriesAttrPosition(),i));
    	setSeriesLabelStyle((SeriesAttrStyle)sc.getSeriesCondition(new SeriesAttrStyle(),i));
    }
}
