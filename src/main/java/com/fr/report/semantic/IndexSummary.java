package com.fr.report.semantic;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * A summary under a group of the group wizard: the position of the summarised wizard cell and
 * the function (1 sum, 2 count, 3 average, 4 max, 5 min).
 */
public class IndexSummary implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -3410328517325940012L;

    public static final String XML_TAG = "IndexSummary";

    private int index;
    private int functionIndex = 1;

    public IndexSummary() {
    }

    public IndexSummary(int index, int functionIndex) {
        this.index = index;
        this.functionIndex = functionIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFunctionIndex() {
        return functionIndex;
    }

    public void setFunctionIndex(int functionIndex) {
        this.functionIndex = functionIndex;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("index")) != null) {
                index = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("functionIndex")) != null) {
                functionIndex = Integer.parseInt(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("index", index).attr("functionIndex", functionIndex).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
