package com.fr.report;

/**
 * The result of executing a template book: its sheets are ResultReports.
 */
public interface ResultWorkBook extends FineBook {

    void addReport(ResultReport resultReport);

    void addReport(String reportName, ResultReport resultReport);

    void setReport(int index, ResultReport resultReport);

    void setReport(int index, String reportName, ResultReport resultReport);

    int getReportIndex(ResultReport resultReport);

    ResultReport getResultReport(int index);
}
