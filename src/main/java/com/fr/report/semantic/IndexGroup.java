package com.fr.report.semantic;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the group wizard: the position of the wizard cell grouped by, and the summaries
 * shown under each group.
 */
public class IndexGroup implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 5137821945832675021L;

    private int index;
    private List indexSummaryList = new ArrayList();

    public IndexGroup() {
    }

    public IndexGroup(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndexSummaryCount() {
        return indexSummaryList.size();
    }

    public IndexSummary getIndexSummary(int i) {
        return (IndexSummary) indexSummaryList.get(i);
    }

    public void addIndexSummary(IndexSummary indexSummary) {
        if (indexSummary != null) {
            indexSummaryList.add(indexSummary);
        }
    }

    public void clearIndexSummaries() {
        indexSummaryList.clear();
    }

    /**
     * Reads the index attribute of the enclosing tag and its IndexSummary children.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("index");
            if (tmp != null) {
                index = Integer.parseInt(tmp);
            }
            indexSummaryList.clear();
        } else if (reader.isChildNode() && IndexSummary.XML_TAG.equals(reader.getTagName())) {
            IndexSummary summary = new IndexSummary();
            reader.readXMLObject(summary);
            addIndexSummary(summary);
        }
    }

    /**
     * Writes the index on the tag the caller has just started, then the summaries.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("index", index);
        for (int i = 0; i < indexSummaryList.size(); i++) {
            getIndexSummary(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        IndexGroup cloned = (IndexGroup) super.clone();
        cloned.indexSummaryList = new ArrayList();
        for (int i = 0; i < indexSummaryList.size(); i++) {
            cloned.indexSummaryList.add(getIndexSummary(i).clone());
        }
        return cloned;
    }
}
