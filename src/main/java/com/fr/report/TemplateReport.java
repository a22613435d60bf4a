package com.fr.report;

import java.util.Map;

/**
 * A template sheet: executing it with parameters gives a ResultReport.
 */
public interface TemplateReport extends Report {

    TemplateWorkBook getTemplateWorkBook();

    void setTemplateWorkBook(TemplateWorkBook templateWorkBook);

    ReportWriteAttr getReportWriteAttr();

    void setReportWriteAttr(ReportWriteAttr reportWriteAttr);

    ResultReport execute(Map parameters);

    ResultReport execute4Write(Map parameters);

    ResultReport execute4Form(Map parameters);

    /**
     * Clears the cells and floats and resets the sizes.
     */
    void reset();

    Object clone() throws CloneNotSupportedException;
}
