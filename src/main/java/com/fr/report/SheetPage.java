package com.fr.report;

import com.fr.base.core.FT;

/**
 * A whole sheet as one page, without paper: every row and column of the report.
 */
public class SheetPage extends ReportPage {
    private static final long serialVersionUID = -5873205473904529571L;

    public SheetPage(Report report) {
        super(report, new PageInfo(1), null,
                new FT[]{new FT(0, report.getRowCount())},
                new FT[]{new FT(0, report.getColumnCount())}, 1, 1);
        setCurrentPageNumber(1);
    }
}
