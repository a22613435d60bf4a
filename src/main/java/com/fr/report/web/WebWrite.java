/*
 * Web settings for data entry: the base content plus write, verify, append and delete events and a
 * highlight color. The color is kept as a Color object. It is written as one integer that includes
 * alpha, read back the same way, and also given as a CSS rgb() string. readXML also passes a valid
 * frozen column-row from a FrozenColumnRow child to SynchronizedFrozenColumnRow instead of storing
 * it here.
 */
package com.fr.report.web;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedFrozenColumnRow;

import java.awt.Color;

public class WebWrite extends WebContent {

    /**
     * Before Submit 之前(浏览器端触发)
     */
    public static final String EVENT_BEFORE_VERIFY_WRITE = "beforeverifywrite";
    /**
     * After Submit 之后（浏览器端触发)
     */
    public static final String EVENT_AFTER_VERIFY_WRITE = "afterverifywrite";
    /**
     * After Verify Success
     */
    public static final String EVENT_AFTER_VERIFY = "afterverify";
    public static final String EVENT_BEFORE_WRITE = "beforewrite";
    public static final String EVENT_AFTER_WRITE = "afterwrite";
    public static final String EVENT_WRITE_SUCCESS = "writesuccess";
    public static final String EVENT_WRITE_FAILURE = "writefailure";
    public static final String EVENT_BEFORE_APPEND = "beforeappend";
    public static final String EVENT_AFTER_APPEND = "afterappend";
    public static final String EVENT_BEFORE_DELETE = "beforedelete";
    public static final String EVENT_AFTER_DELETE = "afterdelete";

    /**
     * Defaults to rgb(102,231,255). It becomes null after reading a SelectedColor element that has
     * no color attribute.
     */
    private Color selectedColor;

    public WebWrite() {
        super();

        this.selectedColor = new Color(102, 231, 255);
    }

    public Color getSelectedColor() {
        return selectedColor;
    }


    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }
    /**
     * Gives a CSS string without alpha, e.g. "rgb(102,231,255)" for the default; requires
     * selectedColor to be non-null.
     */
    public String getColor(){
        return new StringBuffer().append("rgb(")
        .append(selectedColor.getRed())
        .append(",")
        .append(selectedColor.getGreen())
        .append(",")
        .append(selectedColor.getBlue())
        .append(")").toString();
    }

    public String[] supportedEvents() {
        return (String[]) ArrayUtils.addAll(super.supportedEvents(), new String[]{
            EVENT_AFTER_VERIFY,
            EVENT_BEFORE_VERIFY_WRITE,
            EVENT_AFTER_VERIFY_WRITE,
            EVENT_BEFORE_WRITE,
            EVENT_AFTER_WRITE,
            EVENT_WRITE_SUCCESS,
            EVENT_WRITE_FAILURE,
            EVENT_BEFORE_APPEND,
            EVENT_AFTER_APPEND,
            EVENT_BEFORE_DELETE,
            EVENT_AFTER_DELETE
        });
    }

    /**
     * Compares only listeners and color; tool bar managers do not take part.
     */
    public boolean equals(Object obj){
    	if (!(obj instanceof WebWrite)) return false;
    	return ComparatorUtils.equals(((WebWrite)obj).listenerList, listenerList) &&
    			ComparatorUtils.equals(((WebWrite)obj).selectedColor, selectedColor);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            // The column-row goes to the static SynchronizedFrozenColumnRow store only when
            // ColumnRow.validate accepts it, and writeXML never writes it back.
            if (reader.getTagName().equals("FrozenColumnRow")) {
                String tmp;
                if ((tmp = reader.getAttr("columnrow")) != null) {
                    ColumnRow columnRow = ColumnRow.valueOf(tmp);
                    if (ColumnRow.validate(columnRow)) {
                        SynchronizedFrozenColumnRow.putSynchronizedFrozenColumnRow(columnRow);
                    }
                }
            }else if(reader.getTagName().equals("SelectedColor")){
                String tmp;
                if ((tmp = reader.getAttr("color")) != null) {
                    // The integer is read with alpha in its top byte, matching getRGB in writeXML;
                    // for the default color "-10033153" is 0xFF66E7FF, fully opaque.
                    setSelectedColor(new Color(Integer.parseInt(tmp),true));
                }else{
                    setSelectedColor(null);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("SelectedColor");
        // A null color writes an empty SelectedColor element, which readXML reads back as null.
        if(selectedColor!=null){
            writer.attr("color", this.selectedColor.getRGB());
        }
        writer.end();
    }
}
