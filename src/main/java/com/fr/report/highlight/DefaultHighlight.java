package com.fr.report.highlight;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.report.CellElement;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * A highlight with a condition and the actions run, in order, on the cells that meet it.
 */
public class DefaultHighlight extends AbstractHighlight {
    private static final long serialVersionUID = -4962184318295310482L;

    private List actionList = new ArrayList();

    public DefaultHighlight() {
    }

    public DefaultHighlight(String name, Condition condition) {
        setName(name);
        setCondition(condition);
    }

    public int getActionCount() {
        return actionList.size();
    }

    public AbstractHighlightAction getAction(int index) {
        return (AbstractHighlightAction) actionList.get(index);
    }

    public void addHighlightAction(AbstractHighlightAction action) {
        if (action != null) {
            actionList.add(action);
        }
    }

    public void removeHighlightActions() {
        actionList.clear();
    }

    public void action(CellElement cellElement, Calculator calculator) {
        for (int i = 0; i < actionList.size(); i++) {
            getAction(i).action(cellElement, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "HighlightAction".equals(reader.getTagName())) {
            Object action = ReportXMLUtils.readXMLable(reader);
            if (action instanceof AbstractHighlightAction) {
                addHighlightAction((AbstractHighlightAction) action);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < actionList.size(); i++) {
            ReportXMLUtils.writeXMLable(writer, actionList.get(i), "HighlightAction");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        cloned.actionList = new ArrayList();
        for (int i = 0; i < actionList.size(); i++) {
            cloned.actionList.add(getAction(i).clone());
        }
        return cloned;
    }
}
