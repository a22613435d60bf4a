package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * A barcode's kind (the constants of core.barcode.BarCodeUtils, 0 CODE39 by default), bar width
 * and height (0 for the library's own) and whether the text shows under the bars.
 */
public class BarcodeAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -5409387651947285372L;

    public static final String XML_TAG = "BarcodeAttr";

    private int type = 0;
    private int barWidth = 0;
    private int barHeight = 0;
    private boolean drawingText = true;

    public BarcodeAttr() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public boolean isDrawingText() {
        return drawingText;
    }

    public void setDrawingText(boolean drawingText) {
        this.drawingText = drawingText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("type")) != null) {
                type = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("barWidth")) != null) {
                barWidth = (int) Double.parseDouble(tmp);
            }
            if ((tmp = reader.getAttr("barHeight")) != null) {
                barHeight = (int) Double.parseDouble(tmp);
            }
            if ((tmp = reader.getAttr("drawingText")) != null) {
                drawingText = Boolean.valueOf(tmp).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", type).attr("barWidth", barWidth)
                .attr("barHeight", barHeight).attr("drawingText", drawingText).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
