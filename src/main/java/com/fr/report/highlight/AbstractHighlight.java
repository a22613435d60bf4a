package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * A named highlight that applies when its condition holds for the cell's value (a formula's
 * result); without a condition it never applies.
 */
public abstract class AbstractHighlight implements Highlight, Cloneable, Serializable {

    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public boolean eval(CellElement cellElement, Calculator calculator) {
        if (condition == null || cellElement == null) {
            return false;
        }
        Object value = cellElement.getValue();
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        return condition.eval(value, calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                name = reader.getElementValue();
            } else if (Condition.XML_TAG.equals(tagName)) {
                condition = DataXMLUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
