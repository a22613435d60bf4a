package com.fr.report;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The read-only view of a report shared by reports and report pages: sizes, cells, floats,
 * headers, footers and settings.
 */
public interface ReportGetter extends Serializable {

    int getColumnWidth(int column);

    int getRowHeight(int row);

    int getColumnCount();

    int getRowCount();

    /**
     * Iterates every cell element in row-major order.
     */
    Iterator cellIterator();

    /**
     * Iterates the cell elements of one row.
     */
    Iterator getRow(int row);

    Iterator floatIterator();

    ReportHF getHeader(int reportPageType);

    ReportHF getFooter(int reportPageType);

    ReportPageAttr getReportPageAttr();

    ReportSettings getReportSettings();
}
