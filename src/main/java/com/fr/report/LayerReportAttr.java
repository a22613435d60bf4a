package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * Marks a sheet to be executed layer by layer: streamed in row bands, or, with page query, one
 * page of countPerPage records at a time.
 */
public class LayerReportAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -6105573346328104823L;

    public static final String XML_TAG = "LayerReportAttr";

    private boolean pageQuery = false;
    private int countPerPage = 30;

    public LayerReportAttr() {
    }

    public boolean isPageQuery() {
        return pageQuery;
    }

    public void setPageQuery(boolean pageQuery) {
        this.pageQuery = pageQuery;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("isPageQuery")) != null) {
                pageQuery = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("countPerPage")) != null) {
                countPerPage = Integer.parseInt(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("isPageQuery", pageQuery).attr("countPerPage", countPerPage).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
