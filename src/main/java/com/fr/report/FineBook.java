package com.fr.report;

import com.fr.base.XMLable;
import com.fr.report.io.ReportExportAttr;

import java.io.Serializable;
import java.util.List;

/**
 * A book of named reports (sheets) with its table data and book-level attributes.
 */
public interface FineBook extends TableDataSource, XMLable, Serializable {

    int getReportCount();

    Report getReport(int index);

    String getReportName(int index);

    void setReportName(int index, String reportName);

    void removeReport(int index);

    void removeReport(String reportName);

    void removeReports();

    ReportWebAttr getReportWebAttr();

    void setReportWebAttr(ReportWebAttr reportWebAttr);

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr reportExportAttr);

    /**
     * The pages of every report, one PageSet per report, each cut by the paper setting at the
     * same index of the list; a null list or entry means each report's own settings.
     */
    PageSetChain generateReportPageSet(List paperSettingList);

    Object clone() throws CloneNotSupportedException;
}
