package com.fr.chart.core;

import com.fr.base.background.Background;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.GeneralInfo;
import com.fr.chart.base.equals.Equals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * Base glyph that keeps its background, shadow, border and alpha in one GeneralInfo. Subclasses
 * supply only the outline to paint.
 */
public abstract class GeneralGlyph implements Glyph {
	private static final long serialVersionUID = 3766322098887326831L;

	/**
	 * Starts non-null so the delegating accessors work at once. They dereference info without a
	 * check, so after setInfo(null) they throw NullPointerException.
	 */
	private GeneralInfo info = new GeneralInfo();

    public GeneralGlyph() {
    }

    /**
     * 设置通用属性
     * @param info
     */
    public void setInfo(GeneralInfo info) {
        this.info = info;
    }

    /**
     * 返回通用属性
     * @return
     */
    public GeneralInfo getInfo() {
        return info;
    }

    /**
     * @return Background
     * 获取背景
     * */
    public Background getBackground(){
    	return getInfo().getBackground();
    }

    /**
     * @param bg Background
     * 设置背景
     * */
    public void setBackground(Background bg){
    	getInfo().setBackground(bg);
    }

    /**
     * 返回shadow属性
     * @return
     */
    public Shadow getShadow() {
        return getInfo().getShadow();
    }

    /**
     * 设置shadow属性
     * @param shadow
     */
    public void setShadow(Shadow shadow) {
        getInfo().setShadow(shadow);
    }

    /**
     * 边框样式
     * @return int
     */
    public int getBorderStyle(){
        return getInfo().getBorderStyle();
    }

    /**
     * 设置边框样式
     * @param style
     */
    public void setBorderStyle(int style){
        getInfo().setBorderStyle(style);
    }

    /**
     * 边框颜色
     * @return Color
     */
    public Color getBorderColor(){
        return getInfo().getBorderColor();
    }

    /**
     * 设置边框颜色
     * @param color
     */
    public void setBorderColor(Color color){
        getInfo().setBorderColor(color);
    }

    /**
     * 是否是圆角边框
     * @return boolean
     */
    public boolean isRoundBorder(){
        return getInfo().isRoundBorder();
    }

    /**
     * 设置是否是圆角边框
     * @param rb
     */
    public void setRoundBorder(boolean rb){
        getInfo().setRoundBorder(rb);
    }

    /**
     * 返回透明属性
     * @return
     */
    public float getAlpha() {
        return getInfo().getAlpha();
    }

    /**
     * 设置透明属性
     * @param alpha
     */
    public void setAlpha(float alpha) {
        getInfo().setAlpha(alpha);
    }

    public abstract Shape getOutline4Fill();

    /**
     * 把整个画板画图表
     * @param out
     */
    public void draw(Graphics out) {
        // GeneralInfo paints its background, border and the rest into the outline the subclass
        // returns.
        this.info.paint(out, getOutline4Fill());
    }

    /**
     * 比较是否相等
     * @param o
     * @return
     */
    public boolean equals(Object o) {
        // Only info is compared. Subclasses with their own state must override this and call it.
        if (!(o instanceof GeneralGlyph)) {
            return false;
        }
        GeneralGlyph rg = (GeneralGlyph) o;
        if(!Equals.equals(rg.getInfo(), this.getInfo())) {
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
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only a "GI" child is handled here, and it replaces info wholesale. Other tags are
            // left to subclasses that call this method first.
            if ("GI".equals(tagName)) {
                this.info = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer 流
     */
    public void writeXML(XMLPrintWriter writer) {
        if (this.info != null) {
            this.info.writeXML(writer);
        }
    }

    /**
     * Clone
     *
     * @return Object
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The GeneralInfo is copied too, so changing the appearance of one leaves the other as it is.
        GeneralGlyph cloned = (GeneralGlyph) super.clone();
        if (this.info != null) {
            cloned.info = (GeneralInfo) this.info.clone();
        }
        return cloned;
    }
    
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // A null info is left out of the JSON, just as writeXML skips it.
        if (this.info != null) {
        	jo.put("info", this.info.toJSONObject());
        }
        return jo;
    }
}
