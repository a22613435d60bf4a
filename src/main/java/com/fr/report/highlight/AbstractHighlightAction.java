package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * One change a highlight makes to a cell (its value, style, row height...).
 */
public abstract class AbstractHighlightAction implements XMLable, Cloneable, Serializable {

    public abstract void action(CellElement cellElement, Calculator calculator);

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
