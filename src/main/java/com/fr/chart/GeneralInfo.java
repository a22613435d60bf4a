/*
 * Holds the fill, border and transparency settings for one chart shape, each kept in its own
 * series attribute object, plus an optional shadow used only when painting. The plain getters and
 * setters for background, border style, roundness, colour and alpha pass straight through to those
 * three attribute objects. paint applies the settings to a shape, and dealCondition swaps in
 * per-series attributes taken from a SeriesCollection. The three attribute objects are saved and
 * loaded as XML, copied by clone and exported by toJSONObject, while the shadow takes part in none
 * of these.
 */
package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.axis.SeriesAttrAlpha;
import com.fr.chart.axis.SeriesAttrBackground;
import com.fr.chart.axis.SeriesAttrBorder;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Shadow;
import com.fr.chart.plot.SeriesCollection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;

public class GeneralInfo implements XMLable, GlyphCondition {
	
	private static final long serialVersionUID = 8432362457441903617L;
	
	public static final String XML_TAG = "GI";
    /**
     * Each of the three attribute fields starts non-null, but its setter accepts null; after that,
     * the delegating accessors below throw NullPointerException.
     */
    private SeriesAttrAlpha seriesAttrAlpha;
    private SeriesAttrBorder seriesAttrBorder;
    private SeriesAttrBackground seriesAttrBackground;
    
    //全局的Shadow，view部分
    Shadow shadow = null;  
    
    public GeneralInfo() {
        seriesAttrAlpha = new SeriesAttrAlpha();
        seriesAttrBorder = new SeriesAttrBorder();
        seriesAttrBackground = new SeriesAttrBackground();
    }
    
    /**
     * The attribute objects must exist before the delegating setters below run, so they are
     * created first.
     */
    public GeneralInfo(Background bg, Color borderColor, 
    		int borderStyle, float alpha){
    	 seriesAttrAlpha = new SeriesAttrAlpha();
         seriesAttrBorder = new SeriesAttrBorder();
         seriesAttrBackground = new SeriesAttrBackground();
         this.getSeriesAttrBackground().setSeriesBackground(bg);
         this.getSeriesAttrBorder().setBorderColor(borderColor);
         this.getSeriesAttrBorder().setBorderStyle(borderStyle);
         this.getSeriesAttrAlpha().setAlpha(alpha);
    }
    

	/**
	 * 得到Background。
	 * @return Background
	 */
	public Background getBackground () {
	    // Delegates to the background attribute, so replacing seriesAttrBackground through its
	    // setter changes what this returns.
	    return this.getSeriesAttrBackground().getSeriesBackground();
	}	

	/**
	 * 设置Background。
	 * @param c Background。
	 */
	public void setBackground (Background c) {
	    this.getSeriesAttrBackground().setSeriesBackground(c);
	}
	
    public void setSeriesAttrAlpha(SeriesAttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public SeriesAttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public void setSeriesAttrBorder(SeriesAttrBorder seriesAttrBorder) {
        this.seriesAttrBorder = seriesAttrBorder;
    }

    public SeriesAttrBorder getSeriesAttrBorder() {
        return seriesAttrBorder;
    }

    public void setSeriesAttrBackground(SeriesAttrBackground seriesAttrBackground) {
        this.seriesAttrBackground = seriesAttrBackground;
    }

    public SeriesAttrBackground getSeriesAttrBackground() {
        return seriesAttrBackground;
    }
    
	/**
	 * 返回阴影属性 
	 */
	public Shadow getShadow() {
		return shadow;
	}

	/**
	 * 设置阴影属性
	 */
	public void setShadow(Shadow shadow) {
		this.shadow = shadow;
	}

	
	/**
	 * 获取GeneralInfo的边框样式。
	 * @return 边框样式的整型值
	 */
	public int getBorderStyle() {
		return this.getSeriesAttrBorder().getBorderStyle();
	}
	
	/**
	 * 设置GeneralInfo的边框样式。
	 * @param style 边框样式的整型值
	 */
	public void setBorderStyle(int style) {
		this.getSeriesAttrBorder().setBorderStyle(style);
	}
	
	/**
	 * 是否是圆角矩形。
	 * @return true 是圆角矩形，否则不是
	 */
	public boolean isRoundBorder() {
		return this.getSeriesAttrBorder().isRoundBorder();
	}

	/**
	 * 设置是否为圆角矩形。
	 */
	public void setRoundBorder(boolean roundBorder) {
		this.getSeriesAttrBorder().setRoundBorder(roundBorder);
	}

	/**
	 * 获取GeneralInfo的边框颜色。
	 * @return GeneralInfo的边框颜色
	 */
	public Color getBorderColor() {
		return this.getSeriesAttrBorder().getBorderColor();
	}
	
	/**
	 * 设置GeneralInfo的边框颜色。
	 * @param c GeneralInfo的边框颜色
	 */
	public void setBorderColor(Color c) {
		this.getSeriesAttrBorder().setBorderColor(c);
	}
	
	/**
	 * 返回透明度。
	 * @return 透明度
	 */
	public float getAlpha() {
	    return this.getSeriesAttrAlpha().getAlpha();
    }
	
	/**
	 * 设置透明度。
	 * @param alpha 透明度
	 */
	public void setAlpha(float alpha) {
	    this.getSeriesAttrAlpha().setAlpha(alpha);
    }
    
	/**
	 * 画形状。
	 * @param g 画布
	 */
	public void paint(Graphics g, Shape polygon) {
			
			if(polygon == null)
				return;
		
	        Graphics2D g2d = (Graphics2D) g;
	        
	        //保存原有的合成方式和画笔，画完后恢复
	        Composite oldC = g2d.getComposite();
	        Paint  oldP = g2d.getPaint();
	        
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					                                                       this.getAlpha()));
	        // A border style of 0 means no border is drawn and the shadow keeps whatever offset it
	        // already had.
	        int bstyle = this.getBorderStyle();
	        if(this.getBackground() != null){
	        	this.getBackground().paint(g2d, polygon);
	        }
	        
	        Shadow shadow = getShadow();
	        if (shadow != null) {
	            // The shadow object is shared state: its shape, and its offset when a border is
	            // drawn, are overwritten on every call. With a border, the offset is set to the
	            // line size that GraphHelper gives for the style.
	            shadow.setShape(polygon);
	            if (bstyle != 0) {
	                shadow.setOffset(GraphHelper.getLineStyleSize(bstyle));
	            }
	            shadow.paint(g2d);
	        }
	        
	        if(bstyle != 0) {
	            g2d.setPaint(this.getBorderColor());
	            GraphHelper.draw(g2d, polygon, bstyle);
	        }
	        
	        g2d.setComposite(oldC);
	        g2d.setPaint(oldP);
	}
	
	
	/**
	 * Replaces all three attribute objects with whatever the collection returns for the series at
	 * index, passing a fresh default instance of each type as the lookup key; the shadow is left
	 * untouched.
	 */
	public void dealCondition(SeriesCollection collection, int index) {
		this.setSeriesAttrAlpha(
				(SeriesAttrAlpha)collection.getSeriesCondition(new SeriesAttrAlpha(), index));
		this.setSeriesAttrBackground(
				(SeriesAttrBackground)collection.getSeriesCondition(new SeriesAttrBackground(), index));
		this.setSeriesAttrBorder(
				(SeriesAttrBorder)collection.getSeriesCondition(new SeriesAttrBorder(), index));
	}
    
	/**
	 * Two instances are equal when their background, alpha and border attributes match under
	 * Equals.equals, checked in that order; the shadow is ignored.
	 */
	public boolean equals(Object o) {
		
		if(!(o instanceof GeneralInfo))
			return false;		
		GeneralInfo ob = (GeneralInfo) o;
		if(!Equals.equals(ob.seriesAttrBackground, this.seriesAttrBackground))
			return false;
		if(!Equals.equals(ob.seriesAttrAlpha, this.seriesAttrAlpha))
			return false;
		if(!Equals.equals(ob.seriesAttrBorder, this.seriesAttrBorder))
			return false;
		return true;
    }
	
	/**
	 * Handles one child node per call. The SeriesAttr tags read whole attribute objects, and the
	 * Background, Border and Alpha tags fill the current attribute objects through the delegating
	 * setters. Because the SeriesAttrBorder test begins the else-if chain, a SeriesAttrAlpha or
	 * SeriesAttrBackground tag also runs through the remaining comparisons, which do not match it.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();			
			if (tagName.equals("SeriesAttrAlpha"))
				this.seriesAttrAlpha = (SeriesAttrAlpha) reader.readXMLObject(new SeriesAttrAlpha());						
			if (tagName.equals("SeriesAttrBackground"))
				this.seriesAttrBackground = (SeriesAttrBackground) reader.readXMLObject(new SeriesAttrBackground());						
			if (tagName.equals("SeriesAttrBorder"))
				this.seriesAttrBorder = (SeriesAttrBorder) reader.readXMLObject(new SeriesAttrBorder());						
			else if (tagName.equals("Background")) {
				this.setBackground(BaseXMLUtils.readBackground(reader));
			} else if (tagName.equals("Border")) {
				String style = reader.getAttr("style");
				if (style != null) {
					this.setBorderStyle(Integer.parseInt(style));
				}
				String color = reader.getAttr("color");
				if (color != null) {
					// The colour attribute is a decimal int with the alpha flag true, so its top
					// byte is used as the colour's alpha.
					this.setBorderColor(new Color(Integer.parseInt(color), true));
				}
			} else if (tagName.equals("Alpha")) {
				String value = reader.getAttr("value");
				if (value != null) {
					this.setAlpha(Float.parseFloat(value));
				}
			}
		}
	}
	
	/**
	 * Writes the attribute objects as children of a GI tag, in the order background, border,
	 * alpha, skipping any that are null; readXML accepts them in any order.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		
		if(this.seriesAttrBackground != null)
			this.seriesAttrBackground.writeXML(writer);
		if(this.seriesAttrBorder != null)
			this.seriesAttrBorder.writeXML(writer);
		if(this.seriesAttrAlpha != null)
			this.seriesAttrAlpha.writeXML(writer);
		writer.end();
	}
    
    /**
     * 克隆
     * @return 克隆结果
     */
	public Object clone() throws CloneNotSupportedException {
    	// super.clone copies fields shallowly, so the clone shares this object's shadow, while
    	// each non-null attribute object is cloned so that later changes to one copy do not reach
    	// the other.
    	GeneralInfo gi = (GeneralInfo) super.clone();
    	
    	if(this.seriesAttrBackground != null)
    		gi.setSeriesAttrBackground((SeriesAttrBackground)this.seriesAttrBackground.clone());
    	if(this.seriesAttrAlpha != null)
    		gi.setSeriesAttrAlpha((SeriesAttrAlpha)this.seriesAttrAlpha.clone());
    	if(this.seriesAttrBorder != null)
    		gi.setSeriesAttrBorder((SeriesAttrBorder)this.seriesAttrBorder.clone());
		
    	return gi;
    }
    
    /**
     * 生成JSON对象
     * @return json
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
		// Keys are added only for non-null attribute objects, so an object whose three attributes
		// are null yields an empty JSON object.
		JSONObject jo = new JSONObject();
		if(this.seriesAttrAlpha != null)
			jo.put("seriesAttrAlpha", this.seriesAttrAlpha.toJSONObject());
		if(this.seriesAttrBorder != null)
			jo.put("seriesAttrBorder", this.seriesAttrBorder.toJSONObject());
		if(this.seriesAttrBackground != null)
			jo.put("seriesAttrBackground", this.seriesAttrBackground.toJSONObject());
		return jo;
    }
    
}
