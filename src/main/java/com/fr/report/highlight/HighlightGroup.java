package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The highlights of a cell, tried in order; written as a HighlightList.
 */
public class HighlightGroup implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 3517297326504175920L;

    public static final String XML_TAG = "HighlightList";

    private List highlightList = new ArrayList();

    public HighlightGroup() {
    }

    public HighlightGroup(Highlight[] highlights) {
        for (int i = 0; highlights != null && i < highlights.length; i++) {
            addHighlight(highlights[i]);
        }
    }

    public int size() {
        return highlightList.size();
    }

    public Highlight getHighlight(int index) {
        return (Highlight) highlightList.get(index);
    }

    public void addHighlight(Highlight highlight) {
        if (highlight != null) {
            highlightList.add(highlight);
        }
    }

    public void removeHighlight(int index) {
        highlightList.remove(index);
    }

    public void clear() {
        highlightList.clear();
    }

    /**
     * Reads the children of the HighlightList tag, each a highlight by class.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            Object highlight = ReportXMLUtils.readXMLable(reader);
            if (highlight instanceof Highlight) {
                addHighlight((Highlight) highlight);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < highlightList.size(); i++) {
            ReportXMLUtils.writeXMLable(writer, highlightList.get(i), "Highlight");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        cloned.highlightList = new ArrayList();
        for (int i = 0; i < highlightList.size(); i++) {
            cloned.highlightList.add(getHighlight(i).clone());
        }
        return cloned;
    }
}
