package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * What a cell gets when a row is inserted in the web editor: its default value, a copy of the
 * cell's value, or nothing.
 */
public class CellInsertPolicyAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -3327690715917473905L;

    public static final String XML_TAG = "CellInsertPolicy";

    public static final String INSERT_POLICY_NULL = "null";
    public static final String INSERT_POLICY_COPY = "copy";
    public static final String INSERT_POLICY_DEFAULT = "default";

    private String insertPolicy = INSERT_POLICY_DEFAULT;
    private Object defaultInsertValue;

    public CellInsertPolicyAttr() {
    }

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object defaultInsertValue) {
        this.defaultInsertValue = defaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("insertPolicy");
            if (tmp != null) {
                insertPolicy = tmp;
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("InsertValue".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            defaultInsertValue = ReportXMLUtils.readObject(reader);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("insertPolicy", insertPolicy);
        if (defaultInsertValue != null) {
            writer.startTAG("InsertValue");
            ReportXMLUtils.writeObject(writer, defaultInsertValue);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
