package com.fr.report.cellElement;

import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.PaintUtils;
import com.fr.report.painter.AbstractPainter;
import com.fr.report.script.Calculator;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * Shows the value's text as a barcode: a painter that draws the bars filling the cell.
 */
public class BarcodePresent implements Present, Cloneable, Serializable {
    private static final long serialVersionUID = 6730983465802719546L;

    private BarcodeAttr barcode;

    public BarcodePresent() {
        this(new BarcodeAttr());
    }

    public BarcodePresent(BarcodeAttr barcode) {
        this.barcode = barcode;
    }

    public BarcodeAttr getBarcode() {
        return barcode;
    }

    public void setBarcode(BarcodeAttr barcode) {
        this.barcode = barcode;
    }

    public Object present(Object value, Calculator calculator) {
        return new BarcodePainter(value == null ? null : value.toString(), barcode);
    }

    public String[] dependence() {
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && BarcodeAttr.XML_TAG.equals(reader.getTagName())) {
            BarcodeAttr attr = new BarcodeAttr();
            reader.readXMLObject(attr);
            barcode = attr;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (barcode != null) {
            barcode.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        BarcodePresent cloned = (BarcodePresent) super.clone();
        if (barcode != null) {
            cloned.barcode = (BarcodeAttr) barcode.clone();
        }
        return cloned;
    }

    /**
     * The barcode of one text.
     */
    public static class BarcodePainter extends AbstractPainter {
        private static final long serialVersionUID = -819320487246712903L;

        private String text;
        private BarcodeAttr attr;

        public BarcodePainter() {
            this(null, new BarcodeAttr());
        }

        public BarcodePainter(String text, BarcodeAttr attr) {
            this.text = text;
            this.attr = attr;
        }

        public String getText() {
            return text;
        }

        public void paint(Graphics g, int width, int height, Style style) {
            PaintUtils.paintBarcode((Graphics2D) g, width, height, text, style, attr);
        }

        public void readXML(XMLableReader reader) {
            if (!reader.isChildNode()) {
                return;
            }
            if ("Text".equals(reader.getTagName())) {
                text = reader.getElementValue();
            } else if (BarcodeAttr.XML_TAG.equals(reader.getTagName())) {
                attr = new BarcodeAttr();
                reader.readXMLObject(attr);
            }
        }

        public void writeXML(XMLPrintWriter writer) {
            if (text != null) {
                writer.startTAG("Text").textNode(text).end();
            }
            if (attr != null) {
                attr.writeXML(writer);
            }
        }

        public String toString() {
            return text == null ? "" : text;
        }
    }
}
