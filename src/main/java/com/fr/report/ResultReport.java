package com.fr.report;

import java.util.Map;

/**
 * A sheet of a result book.
 */
public interface ResultReport extends Report {

    ResultWorkBook getResultWorkBook();

    void setResultWorkBook(ResultWorkBook resultWorkBook);

    /**
     * Calculates the formulas that have no result yet, with the parameters of the map.
     */
    void recalculate(Map parameters);

    Object clone() throws CloneNotSupportedException;
}
