/*
 * Abstract base for glyphs that occupy a rectangle, adding bounds and a visibility flag to the
 * shared appearance settings of GeneralGlyph. The bounds serve as both the fill outline that
 * GeneralGlyph.draw paints and the glyph's shape. XML reading and writing, cloning and equality
 * each run the GeneralGlyph step first, then handle bounds and visibility. The JSON form adds only
 * visibility.
 */
package com.fr.chart.core;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public abstract class RectangleGlyph extends GeneralGlyph {
	private static final long serialVersionUID = -3506981313101696057L;

	/**
	 * Shared default bounds for every new glyph: an empty Rectangle whose getBounds2D returns the
	 * object itself rather than a copy.
	 */
	public static RectangularShape NULL_SHAPE = new Rectangle() {
        public Rectangle2D getBounds2D() {
            return this;
        }
    };

	/**
     * 图表边框
     */
    protected transient RectangularShape bounds = NULL_SHAPE;
    
    /**
     * 是否可见
     */
    protected boolean visible;

    /**
     * 设置图表边框
     * @param bounds 图表边框
     */
    public void setBounds(RectangularShape bounds) {
        // Stores the given object itself, not a copy. bounds is transient, so Java serialization
        // does not keep it; XML is where it persists. A null value makes getBounds return null and
        // writeXML skip the Bounds element.
        this.bounds = bounds;
    }

    /**
     * 返回图表的边框
     * @return
     */
    public Rectangle2D getBounds() {
        if (this.bounds != null) {
            return this.bounds.getBounds2D();
        }
        return null;
    }

    /**
     * visible has no initializer, so a new glyph reports false until this is called.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }
    
    public Shape getOutline4Fill() {
    	return this.bounds;
    }
    
    public Shape getShape(){
    	return bounds;
    }
    
    /**
     * 比较是否相等
     * @param o
     * @return
     */
    public boolean equals(Object o) {
        if (!(o instanceof RectangleGlyph)) {
            return false;
        }
        RectangleGlyph rg = (RectangleGlyph) o;
        if (!super.equals(rg)) {
            return false;
        }
        if (!Equals.equals(rg.getBounds(), this.getBounds()))//注意调用的是this的getBounds(),详见getBounds()及#getOutline4Fill(),#getShape()
        {
            return false;
        }
        if(rg.isVisible() != this.isVisible())
        {
        	return false;
        }
        return true;
    }

    /**
     * 读取XML
     *
     * @param reader  读XML的类，reader.readXMLObject(new GeneralInfo()) 一级级的读下去
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads a GI child into the info; this method then looks for Bounds and
        // Visible on the same child.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Bounds".equals(tagName)) {
                this.bounds = ReportXMLUtils.readRectangularShape(reader);
            }
            
            if(tagName.equals("Visible")) {
                String visible = reader.getAttr("value");
                if(visible != null){
                	// Boolean.valueOf gives true only for "true" in any letter case. Any other
                	// text sets false, and a missing attribute keeps the current value.
                	this.visible = Boolean.valueOf(visible);
                }
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer 流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.bounds != null) {
            ReportXMLUtils.writeRectangularShape(writer, this.bounds);
        }
        // Visible is always written, after the superclass data and the optional Bounds element.
        writer.startTAG("Visible").attr("value", this.visible).end();
    }

    /**
     * 克隆
     * @return
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph cloned = (RectangleGlyph) super.clone();
        if (this.bounds != null) {
            // The bounds are copied, so resizing the clone leaves this glyph's bounds unchanged;
            // the superclass step has already copied the info.
            cloned.bounds = (RectangularShape) this.bounds.clone();
        }
        return cloned;
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Bounds are not put into the JSON; only the info and this flag are.
        jo.put("visible", this.visible);
        return jo;
    }
}
