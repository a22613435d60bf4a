package com.fr.report.parameter;

import com.fr.base.FCloneable;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * A named value handed to a report, a table data or a hyperlink.
 */
public class Parameter implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -5429578212407327428L;

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The value as text: "" for none, a formula's result (its content while it has none).
     */
    public String valueToString() {
        Object v = value;
        if (v instanceof Formula) {
            Formula formula = (Formula) v;
            v = formula.getResult() != null ? formula.getResult() : formula.getContent();
        }
        return v == null ? "" : v.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String tmp = reader.getAttr("name");
                if (tmp != null) {
                    setName(tmp);
                }
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                setValue(ReportXMLUtils.readObject(reader));
            }
        }
    }

    /**
     * Writes the content: &lt;Attributes name&gt; and the value as &lt;O&gt;.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
        if (value != null) {
            ReportXMLUtils.writeObject(writer, value);
        }
    }

    public String toString() {
        return name + "=" + valueToString();
    }

    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        return cloned;
    }
}
