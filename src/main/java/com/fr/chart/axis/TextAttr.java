/*
 * Holds text styling for chart labels (a font plus int codes for direction, rotation, horizontal
 * and vertical alignment, and wrapping) and converts it to XML and JSON. writeXML nests an Attr
 * element inside a TextAttr element and leaves out each alignment, direction or rotation value
 * that equals its field default. readXML sets only the attributes it finds, so omitted values stay
 * at those same defaults on a freshly built object. equals compares all six fields.
 */
package com.fr.chart.axis;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;

/**
 * 设置文字属性
 */
public class TextAttr implements XMLable{

	private static final long serialVersionUID = -4216006140409740068L;
	
	public static final String XML_TAG = "TextAttr";
	
	/**
	 * 字体属性
	 */
	private FRFont frFont = null;
	/**
	 * 纵向或者横向
	 */
	private int direction = 1;
	/**
	 * 旋转度
	 */
	private int  rotation = 0;
	/**
	 * 水平方向的对齐方式
	 */
	private int  horizontalAlignment = 2;
	/**
	 * 垂直方向的对齐方式
	 */
	private int  verticalAlignment   = 0;
    
	/**
	 * 对文本是否折行
	 */
	private int alignText = 0;
	/**
	 * TextAttr
	 */
	public TextAttr() {
		
	}
	
	/**
	 * 使用字体来构造
	 * @param frFont 字体属性
	 */
	public TextAttr(FRFont frFont) {
		// The other settings keep their field defaults.
		this.frFont = frFont;
	}

	/**
	 * 获取字体
	 * @return 字体信息
	 */
	public FRFont getFRFont() {
		return this.frFont;
	}

	/**
	 * 设置字体
	 * @param frFont 字体信息 
	 */
	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}
	
	/**
	 * 设置标题的显示方向
	 * @param direction 显示方向
	 */
	public void setDirection(int direction){
		this.direction = direction;
	}
	
	/**
	 * 得到标题的显示方向
	 * @return 显示方向
	 */
	public int getDirection() {
		return this.direction;
	}

	/**
	 * 得到旋转角度
	 *
	 * @return 旋转角度.
	 */
	public int getRotation()
	{
		return this.rotation;
	}

	/**
	 * 设置旋转角度
	 *
	 * @param rotation 角度值.
	 */
	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * 设置水平对齐方式
	 * @param h_align         水平对齐属性
	 */
	public void setHorizontalAlignment(int h_align) {
		this.horizontalAlignment = h_align;
	}

	/**
	 * 返回水平对齐属性
	 * @return                水平对齐属性
	 */
	public int getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	/**
	 * 设置水平垂直对齐属性
	 * @param v_align         水平垂直对齐属性
	 */
	public void setVerticalAlignment(int v_align) {
		this.verticalAlignment = v_align;
	}

	/**
	 * 得到水平垂直对齐属性
	 * @return                水平垂直对齐属性
	 */
	public int getVerticalAlignment() {
		return this.verticalAlignment;
	}
	
	/**
	 * 设置是否自动换行
	 * @param alignText       是否自动换行
	 */
	public void setAlignText(int alignText) {
		this.alignText = alignText;
	}
	
	/**
	 * 返回是否自动换行
	 * @return                返回是否自动换行
	 */
	public int getAlignText() {
		return this.alignText;
	}
	
	/**
	 * Equals
	 * @param obj object
	 * @return 是否相等
	 */
	public boolean equals(Object obj){
		// Checks the five ints, then the font, which may be null. The first mismatch returns
		// false.
		if (obj instanceof TextAttr == false)
			return false;
		
		TextAttr textAttr = (TextAttr)obj;
		if (textAttr.getAlignText() != this.getAlignText()) {
			return false;
		}
		if (textAttr.getDirection() != this.getDirection()) {
			return false;
		}
		if (textAttr.getHorizontalAlignment() != this.getHorizontalAlignment()) {
			return false;
		}
		if (textAttr.getVerticalAlignment() != this.getVerticalAlignment()) {
			return false;
		}
		if (textAttr.getRotation() != this.getRotation()) {
			return false;
		}
		if (!Equals.equals(textAttr.getFRFont(), this.getFRFont())) {
			return false;
		}
		
		return true;
	}
	
    /**
     * 读取xml.
     * @param reader xml读取类
     */
    public void readXML(XMLableReader reader) {
    	if (reader.isChildNode()) {
            // Only FRFont and Attr children are handled, and other tags are ignored.
            if ("FRFont".equals(reader.getTagName())) {
                frFont = BaseXMLUtils.readFRFont(reader);
            } else if (reader.getTagName().equals("Attr")) {
            	// Each attribute is optional. A missing one keeps the current value; for example,
            	// no direction attribute leaves direction at 1. A present value goes through
            	// Integer.parseInt, so non-numeric text throws NumberFormatException.
            	String direction = reader.getAttr("direction");
            	if (direction != null) {
            		this.setDirection(Integer.parseInt(direction));
            	}
                String rotationx = reader.getAttr("rotation");
                if (rotationx != null) {
                	this.setRotation(Integer.parseInt(rotationx));
                }
                String h_align = reader.getAttr("h_align");
                if (h_align != null) {
                	this.setHorizontalAlignment(Integer.parseInt(h_align));
                }
                String v_align = reader.getAttr("v_align");
                if (v_align != null) {
                	this.setVerticalAlignment(Integer.parseInt(v_align));
                }
                String alignText = reader.getAttr("alignText");
                if (alignText != null) {
                	this.setAlignText(Integer.parseInt(alignText));
                }
            }
        }
    }
	
    /**
     * 保存xml.
     * @param writer xml输出类
     */
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG(XML_TAG);
    	writer.startTAG("Attr");
		// The values skipped here (direction 1, rotation 0, h_align 2, v_align 0) match the field
		// initializers, so reading into a new TextAttr restores them. For example, rotation 0
		// writes no rotation attribute and reads back as 0.
		if(getDirection() != 1) {
			writer.attr("direction", getDirection());
		}
		
		if(getRotation() != 0) {
			writer.attr("rotation", getRotation());
		}

		if(getHorizontalAlignment() != 2) {
			writer.attr("h_align", getHorizontalAlignment());
		}

		if(getVerticalAlignment() != 0) {
			writer.attr("v_align", getVerticalAlignment());
		}

		// alignText has no default check and is always written.
		writer.attr("alignText", getAlignText());
		
		if(getFRFont() != null) {
	        // The font is written before Attr is closed, so it ends up nested inside the Attr
	        // element.
	        BaseXMLUtils.writeFRFont(writer, getFRFont());
	    }
		
		// The two end calls close Attr first and then TextAttr.
		writer.end();
		writer.end();
    }
	
	/**
	 * 复制当前对象
	 * @return clone
	 */
	public Object clone() throws CloneNotSupportedException{
		// Shallow copy: the ints are copied but the FRFont object is shared, so a cloned TextAttr
		// still refers to the original font.
		return super.clone();
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		
		if (this.frFont != null) {
			jo.put("frFont", this.frFont.toJSONObject());
		}
		
		// All five ints are always put, unlike writeXML, which drops defaults. The frFont key
		// appears only when a font is set.
		jo.put("alignText", this.alignText);
		jo.put("direction", this.direction);
		jo.put("horizontalAlignment", this.horizontalAlignment);
		jo.put("rotation", this.rotation);
		jo.put("verticalAlignment", this.verticalAlignment);
		
		return jo;
	}
}
