package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;

import java.io.Serializable;

/**
 * A custom group: the records meeting the condition, shown under the display name.
 */
public class ConditionGroup implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 7039253048126582304L;

    private String display;
    private Condition condition;

    public ConditionGroup() {
    }

    public ConditionGroup(String display, Condition condition) {
        this.display = display;
        this.condition = condition;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Reads the display attribute of the enclosing tag and its Condition child.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp = reader.getAttr("display");
            if (tmp != null) {
                display = tmp;
            }
        } else if (reader.isChildNode() && Condition.XML_TAG.equals(reader.getTagName())) {
            condition = DataXMLUtils.readCondition(reader);
        }
    }

    /**
     * Writes the display attribute on the tag the caller has just started, then the condition.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (display != null) {
            writer.attr("display", display);
        }
        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup cloned = (ConditionGroup) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
