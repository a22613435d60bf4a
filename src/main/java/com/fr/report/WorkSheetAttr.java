package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * The direction a sheet is laid out in: 0 and 1 linear directions, 2 a complex (free) sheet.
 */
public class WorkSheetAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 1629478452093165870L;

    public static final String XML_TAG = "WorkSheetAttr";

    private int direction = 0;

    public WorkSheetAttr() {
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Also reads the older LinearReportAttr and ComplexSheetAttr tags; the latter means a
     * complex sheet unless it gives a direction.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("direction");
            if (tmp != null) {
                direction = Integer.parseInt(tmp);
            } else if ("ComplexSheetAttr".equals(reader.getTagName())) {
                direction = 2;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("direction", direction).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
