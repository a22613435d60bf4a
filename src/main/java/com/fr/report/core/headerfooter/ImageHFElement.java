package com.fr.report.core.headerfooter;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Image;

/**
 * A picture.
 */
public class ImageHFElement extends HFElement {
    private static final long serialVersionUID = 6598016421924153708L;

    private transient Image image;

    public ImageHFElement() {
    }

    public ImageHFElement(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getDisplayText(int pageNumber, int totalPages) {
        return "";
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Image".equals(reader.getTagName())) {
            this.image = BaseXMLUtils.readImage(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (image != null) {
            BaseXMLUtils.writeImage(writer, image);
        }
    }
}
