package com.fr.report;

import com.fr.report.parameter.Parameter;

import java.util.Map;

/**
 * A template book: its sheets are TemplateReports and executing it gives a ResultWorkBook.
 */
public interface TemplateWorkBook extends FineBook {

    ResultWorkBook execute(Map parameterMap);

    ResultWorkBook execute4Write(Map parameterMap);

    ResultWorkBook execute4Form(Map parameterMap);

    /**
     * Every parameter the book needs: the declared ones, those of the table data and those of the
     * formulas.
     */
    Parameter[] getParameters();

    /**
     * Sets the values of the map as the default values of the book's parameters of the same names.
     */
    void apply4Parameters(Map parameterMap);

    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr reportParameterAttr);

    void addReport(TemplateReport templateReport);

    void addReport(String reportName, TemplateReport templateReport);

    void setReport(int index, TemplateReport templateReport);

    void setReport(int index, String reportName, TemplateReport templateReport);

    int getReportIndex(TemplateReport templateReport);

    TemplateReport getTemplateReport(int index);
}
