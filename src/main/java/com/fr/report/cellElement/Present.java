package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * Turns a cell's value into what the cell shows.
 */
public interface Present extends XMLable {

    /**
     * What the value shows as.
     */
    Object present(Object value, Calculator calculator);

    /**
     * The names (cells, parameters) the presentation depends on, or an empty array.
     */
    String[] dependence();
}
