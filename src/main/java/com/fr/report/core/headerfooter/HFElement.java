package com.fr.report.core.headerfooter;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * One piece of a header or footer, laid out left to right in its list, in its own font.
 */
public abstract class HFElement implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 2318290539328216317L;

    private FRFont frFont = FRFont.getInstance();

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    /**
     * The text this element shows on the given page of the given total (-1 when unknown).
     */
    public abstract String getDisplayText(int pageNumber, int totalPages);

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && BaseXMLUtils.isFRFontTagName(reader.getTagName())) {
            FRFont font = BaseXMLUtils.readFRFont(reader);
            if (font != null) {
                this.frFont = font;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
