package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * A conditional change of a cell, applied while the report executes.
 */
public interface Highlight extends XMLable {

    /**
     * Whether the cell meets the highlight's condition.
     */
    boolean eval(CellElement cellElement, Calculator calculator);

    /**
     * Applies the highlight to the cell.
     */
    void action(CellElement cellElement, Calculator calculator);
}
