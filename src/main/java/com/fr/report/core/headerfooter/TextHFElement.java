package com.fr.report.core.headerfooter;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Fixed text.
 */
public class TextHFElement extends HFElement {
    private static final long serialVersionUID = -2153372547406573217L;

    private String text = "";

    public TextHFElement() {
    }

    public TextHFElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDisplayText(int pageNumber, int totalPages) {
        return text == null ? "" : text;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Text".equals(reader.getTagName())) {
            String value = reader.getElementValue();
            this.text = value == null ? "" : value;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (text != null && text.length() > 0) {
            writer.startTAG("Text").textNode(text).end();
        }
    }
}
