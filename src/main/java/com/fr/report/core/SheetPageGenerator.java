/*
 * Splits a report sheet into printed pages and builds one ReportPage per page. The constructor
 * runs two steps in a fixed order. dealWithPageInfor turns the paper setting into a printable
 * width and height, fixes the repeated header, footer and detail ranges of rows and columns, and
 * fills the row and column break lists. generatePages then walks those lists in the sheet's page
 * order and passes each row and column strip pair, with the repeated ranges added where they
 * apply, to dealWithReportPage. The break lists, ranges and pageCount are fields written by the
 * first step and read by the second; getReportPages returns the finished pages in creation order.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageInfo;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class SheetPageGenerator {
    private Report report;

    /**
     * Row ranges as half-open [from, to) FT pairs, going by how the loops below use them: rows
     * repeated at the top of each page, the detail rows between them, and rows repeated at the
     * bottom. A repeat that is not set stays empty, with from equal to to.
     */
    private FT repeatrowheader;
    private FT detailrows;
    private FT repeatrowfooter;

    /**
     * Column counterparts of the three row ranges, with the same half-open meaning.
     */
    private FT repeatcolumnheader;
    private FT detailcolumns;
    private FT repeatcolumnfooter;

    /**
     * Width per column index and height per row index, read with get(i) or summed over a range
     * with getRangeValue; these are the values compared against the printable area.
     */
    private DynamicValueList columnWidthList;
    private DynamicValueList rowHeightList;

    /**
     * Ascending break indices, seeded with 0 and closed with the column or row count; each
     * adjacent pair (start, end) is one strip, so a list of size n yields n-1 strips.
     */
    private IntList pageColumnIndexList = new IntList();
    private IntList pageRowIndexList = new IntList();
    /**
     * Product of column strips and row strips, set before any page is built so that every page can
     * carry it as its total.
     */
    private int pageCount = 0;

    /**
     * ReportPage objects, in the order generatePages creates them.
     */
    private List workSheetPageLists = new ArrayList();

    private ReportSettings reportSettings;

    private PaperSetting setting;

    /**
     * Both steps run eagerly here, so all pagination work, including its RuntimeException and
     * DeathCycleException, happens when the object is constructed.
     */
    public SheetPageGenerator(Report report, PaperSetting setting) {
        this.report = report;

        this.reportSettings = ReportUtils.getReportSettings(report);

        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        this.rowHeightList = ReportHelper.getRowHeightList(report);

        this.setting = setting;

        /**
         * 根据页面设置计算出如何分页
         */
        dealWithPageInfor();
        /**
         * 生成Pagecollection
         */
        generatePages();
    }

    /**
     * Returns a new array of the pages in generation order; the page order setting decides whether
     * row strips or column strips vary fastest.
     */
    public ReportPage[] getReportPages() {
        return ((ReportPage[]) workSheetPageLists.toArray(new ReportPage[workSheetPageLists.size()]));
    }

    private void dealWithPageInfor() {
        int paperPaintWidth;
        int paperPaintHeight;

        // Without a paper setting the area is unbounded, so no size-driven break is taken and only
        // custom cell breaks split the sheet.
        if (setting == null) {
            paperPaintWidth = Integer.MAX_VALUE;
            paperPaintHeight = Integer.MAX_VALUE;
        } else {
            PaperSize paperSize = setting.getPaperSize();
            Margin margin = setting.getMargin();
            double paperWidth = paperSize.getWidth();
            double paperHeight = paperSize.getHeight();
            // 横向时宽高互换
            if (setting.getOrientation() == 1) {
                paperWidth = paperSize.getHeight();
                paperHeight = paperSize.getWidth();
            }
            // Paper size minus the margins is multiplied by 96 into the integer units that are
            // compared with column widths and row heights below; the height also loses the report
            // header and footer heights. The cast truncates any fraction.
            paperPaintWidth = (int) ((paperWidth - margin.getLeft() - margin.getRight()) * 96);
            paperPaintHeight = (int) ((paperHeight - margin.getTop() - margin.getBottom() - reportSettings.getHeaderHeight() - reportSettings.getFooterHeight()) * 96);
        }

        // A zero or negative area, where margins plus header and footer use up the paper, stops
        // pagination before any break is computed.
        if (paperPaintWidth <= 0 || paperPaintHeight <= 0)
            throw new RuntimeException("paperPaintWidth/paperPaintHeight is less than 0");

        //计算模型的行和列
        int cellColMaxValue = 0;
        int cellRowMaxValue = 0;
        // Float elements may lie beyond the last cell, so the grid is widened to include the last
        // column and row each float covers; p[0] holds that cell, and +1 turns its index into a
        // count. For example, a float ending in column 7 gives at least 8 columns.
        Iterator iterator = report.floatIterator();
        while (iterator.hasNext()) {
            FloatElement fl = (FloatElement) iterator.next();
            Point[] p = ReportHelper.calculateLastColumnAndRowOfFloatElement(report, fl);

            cellColMaxValue = Math.max(cellColMaxValue, p[0].x + 1);
            cellRowMaxValue = Math.max(cellRowMaxValue, p[0].y + 1);
        }
        int columnCount = Math.max(cellColMaxValue, report.getColumnCount());
        int rowCount = Math.max(cellRowMaxValue, report.getRowCount());

        /**
         * 计算出重复的column和row
         */
        this.repeatrowheader = new FT(0, 0);
        // Defaults are empty repeat ranges at both ends, so all rows are detail rows; with
        // rowCount 30 the detail range is [0,30) and the footer is [30,30).
        this.detailrows = new FT(0, rowCount);
        this.repeatrowfooter = new FT(rowCount, rowCount);

        this.repeatcolumnheader = new FT(0, 0);
        this.detailcolumns = new FT(0, columnCount);
        this.repeatcolumnfooter = new FT(columnCount, columnCount);

        /**
         * 页面属性
         */
        ReportPageAttr reportPageAttr = report.getReportPageAttr();
        if (reportPageAttr != null) {
            //1. 重复行
            //从0开始, 不是现实中的几行几列这种概念
            int h_repeat_row_start = reportPageAttr.getRepeatHeaderRowFrom();
            // The stored To index is inclusive, so 1 is added to get an exclusive end; repeat rows
            // 0 to 1 become [0,2). A negative From leaves the default range in place.
            int h_repeat_row_end = reportPageAttr.getRepeatHeaderRowTo() + 1;

            // min and max order the bounds so that a reversed pair still gives from <= to.
            if (h_repeat_row_start >= 0 && h_repeat_row_end >= 0) {
                this.repeatrowheader.setFrom(Math.min(h_repeat_row_start, h_repeat_row_end));
                this.repeatrowheader.setTo(Math.max(h_repeat_row_start, h_repeat_row_end));
            }

            int f_repeat_row_start = reportPageAttr.getRepeatFooterRowFrom();
            int f_repeat_row_end = reportPageAttr.getRepeatFooterRowTo() + 1;

            if (f_repeat_row_start >= 0 && f_repeat_row_end >= 0) {
                this.repeatrowfooter.setFrom(Math.min(f_repeat_row_start, f_repeat_row_end));
                this.repeatrowfooter.setTo(Math.max(f_repeat_row_start, f_repeat_row_end));
            }

            // Detail rows are whatever lies between the two repeat ranges; with no footer set they
            // run to rowCount, and with no header they start at 0.
            this.detailrows.setFrom(this.repeatrowheader.getTo());
            this.detailrows.setTo(this.repeatrowfooter.getFrom());

            //2. 重复列
            int h_repeat_column_start = reportPageAttr.getRepeatHeaderColumnFrom();
            int h_repeat_column_end = reportPageAttr.getRepeatHeaderColumnTo() + 1;
            if (h_repeat_column_start >= 0 && h_repeat_column_end >= 0) {
                this.repeatcolumnheader.setFrom(Math.min(h_repeat_column_start, h_repeat_column_end));
                this.repeatcolumnheader.setTo(Math.max(h_repeat_column_start, h_repeat_column_end));
            }
            int f_repeat_column_start = reportPageAttr.getRepeatFooterColumnFrom();
            int f_repeat_column_end = reportPageAttr.getRepeatFooterColumnTo() + 1;

            if (f_repeat_column_start >= 0 && f_repeat_column_end >= 0) {
                this.repeatcolumnfooter.setFrom(Math.min(f_repeat_column_start, f_repeat_column_end));
                this.repeatcolumnfooter.setTo(Math.max(f_repeat_column_start, f_repeat_column_end));
            }

            this.detailcolumns.setFrom(this.repeatcolumnheader.getTo());
            this.detailcolumns.setTo(this.repeatcolumnfooter.getFrom());
        }

        /**
         * 计算分页的分割点
         */
        IntList splitColumnlist = new IntList();
        IntList splitRowlist = new IntList();

        // Collects custom break indices, each being the first column or row of a new page. A break
        // after a cell uses the index just past its span, so a cell at column 3 spanning 2 gives
        // 5; a break before a cell uses the cell's own index. Index 0 is skipped because every
        // break list already starts at 0.
        for (Iterator iter = report.cellIterator(); iter.hasNext(); ) {
            CellElement cellElement = (CellElement) iter.next();
            // 自定义分页
            CellPageAttr pageAttr = cellElement.getCellPageAttr();
            if (pageAttr == null) {
                continue;
            }
            if (pageAttr.isPageAfterColumn()) {
                int endColumn = cellElement.getColumn() + cellElement.getColumnSpan();
                if (endColumn > 0) {
                    splitColumnlist.add(endColumn);
                }
            }
            if (pageAttr.isPageBeforeColumn()) {
                int column = cellElement.getColumn();
                if (column > 0) {
                    splitColumnlist.add(column);
                }
            }
            if (pageAttr.isPageAfterRow()) {
                int endRow = cellElement.getRow() + cellElement.getRowSpan();
                if (endRow > 0) {
                    splitRowlist.add(endRow);
                }
            }
            if (pageAttr.isPageBeforeRow()) {
                int row = cellElement.getRow();
                if (row > 0) {
                    splitRowlist.add(row);
                }
            }
        }

        /**
         * 计算出横向页分割列
         */

        //计算出横向重复的Column宽度
        int repeatHeaderColumnWidth = columnWidthList.getRangeValue(repeatcolumnheader.getFrom(), repeatcolumnheader.getTo());
        int repeatFooterColumnWidth = columnWidthList.getRangeValue(repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo());


        // If the two repeats alone fill the width, no detail column could ever fit beside them, so
        // pagination stops.
        if (repeatHeaderColumnWidth + repeatFooterColumnWidth >= paperPaintWidth) {
            throw new RuntimeException("repeated column width is larger than paper width.");
        }

        // lineWidth accumulates the width used on the current page. When adding column i exceeds
        // the area, or a custom break is set at i, column i becomes the first column of a new page
        // and lineWidth restarts with its width. With an area of 500, columns of 200 each and no
        // repeats, i=2 reaches 600 and breaks at 2, then i=4 breaks at 4, giving [0,2,4,...].
        pageColumnIndexList.add(0);
        int lineWidth = 0;
        //表头部分全算进去
        for (int i = 0; i < detailcolumns.getFrom(); i++) {
            // Columns before the detail range hold the header repeat, which already sits on the
            // first strip, so they are fitted on plain width with no repeat reserved.
            int columnwidth = columnWidthList.get(i);
            lineWidth += columnwidth;

            if (lineWidth > paperPaintWidth || splitColumnlist.contain(i)) {
                // Throws when the break would land on the index that already starts the current
                // page, for example when column 0 alone is wider than the area, because the list
                // is seeded with 0.
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }

                pageColumnIndexList.add(i);
                lineWidth = columnwidth;
            }
        }

        //处理表体的分页
        for (int i = detailcolumns.getFrom(); i < detailcolumns.getTo(); i++) {
            // Inside the detail range the footer repeat width is reserved on every page, and a new
            // page starts with the header repeat width already used.
            int columnwidth = columnWidthList.get(i);
            lineWidth += columnwidth;
            if (lineWidth + repeatFooterColumnWidth > paperPaintWidth || splitColumnlist.contain(i)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }

                pageColumnIndexList.add(i);
                // 新页要算上重复表头的宽度
                lineWidth = repeatHeaderColumnWidth + columnwidth;
            }
        }

        // Columns after the detail range hold the footer repeat at the sheet end and are fitted
        // without reserving any repeat width.
        for (int i = detailcolumns.getTo(); i < columnCount; i++) {
            int columnwidth = columnWidthList.get(i);

            lineWidth += columnwidth;
            if (lineWidth > paperPaintWidth || splitColumnlist.contain(i)) {
                if (pageColumnIndexList.get(pageColumnIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + i);
                }

                pageColumnIndexList.add(i);
                //别忘了再加进去啊
                lineWidth = columnwidth;
            }
        }
        // Closing index so that the last strip ends at the column count; with zero columns the
        // list is [0,0], a single empty strip.
        pageColumnIndexList.add(columnCount);

        /**
         * 计算出纵向页分割行
         */

        //计算出纵向重复的row高度
        int repeatHeaderRowHeight = rowHeightList.getRangeValue(repeatrowheader.getFrom(), repeatrowheader.getTo());
        int repeatFooterRowHeight = rowHeightList.getRangeValue(repeatrowfooter.getFrom(), repeatrowfooter.getTo());

        if (repeatHeaderRowHeight + repeatFooterRowHeight >= paperPaintHeight) {
            throw new RuntimeException("repeated row height is larger than paper height.");
        }

        pageRowIndexList.add(0);
        lineWidth = 0;
        //表头部分全算进去
        for (int i = 0; i < detailrows.getFrom(); i++) {
            int rowHeight = rowHeightList.get(i);
            lineWidth += rowHeight;

            if (lineWidth > paperPaintHeight || splitRowlist.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                }

                pageRowIndexList.add(i);
                lineWidth = rowHeight;
            }
        }

        //处理表体的分页
        for (int i = detailrows.getFrom(); i < detailrows.getTo(); i++) {
            // Detail rows reserve repeatFooterRowHeight on every page and restart a new page with
            // repeatHeaderRowHeight plus the row that caused the break.
            int rowHeight = rowHeightList.get(i);
            lineWidth += rowHeight;
            if (lineWidth + repeatFooterRowHeight > paperPaintHeight || splitRowlist.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                }

                pageRowIndexList.add(i);
                lineWidth = repeatHeaderRowHeight + rowHeight;
            }
        }

        for (int i = detailrows.getTo(); i < rowCount; i++) {
            int rowHeight = rowHeightList.get(i);

            lineWidth += rowHeight;
            if (lineWidth > paperPaintHeight || splitRowlist.contain(i)) {
                if (pageRowIndexList.get(pageRowIndexList.size() - 1) == i) {
                    throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + i);
                }

                pageRowIndexList.add(i);
                lineWidth = rowHeight;
            }
        }
        // Closes the row list in the same way as the column list.
        pageRowIndexList.add(rowCount);

        // For example, 3 column strips and 4 row strips give 12 pages.
        this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    private void generatePages() {

        // Zero-based running page index across both nested loops; dealWithReportPage turns it into
        // the printed page number.
        int page = 0;

        // Page order 0 walks down each column strip before moving right; any other value walks
        // across each row strip before moving down. pagecol and pagerow are 1-based strip indices.
        switch (reportSettings.getPageOrder()) {
            case 0:
                // 先列后行
                for (int pagecol = 1; pagecol < pageColumnIndexList.size(); pagecol++) {

                    int columnstart = pageColumnIndexList.get(pagecol - 1);
                    int columnend = pageColumnIndexList.get(pagecol);

                    //先算出列FT
                    List colfts = new ArrayList();

                    // The header repeat is prepended only when the strip starts inside the detail
                    // range, so the first strip, which already holds the header columns, does not
                    // show them twice.
                    if (columnstart >= detailcolumns.getFrom()
                            && columnstart < detailcolumns.getTo()) {
                        if (repeatcolumnheader.getTo() > repeatcolumnheader.getFrom()) {
                            colfts.add(new FT(repeatcolumnheader.getFrom(), repeatcolumnheader.getTo()));
                        }
                    }

                    // A strip whose start equals its end adds no range.
                    if (columnend > columnstart) {
                        colfts.add(new FT(columnstart, columnend));
                    }

                    // The footer repeat is appended when the strip ends inside the detail range or
                    // exactly at its end, whereas a strip ending beyond it already reaches into
                    // the trailing columns. With detail [2,50), a strip [40,50) ends at 50, so the
                    // footer is appended.
                    if (columnend >= detailcolumns.getFrom()
                            && columnend <= detailcolumns.getTo()) {
                        if (repeatcolumnfooter.getTo() > repeatcolumnfooter.getFrom()) {
                            colfts.add(new FT(repeatcolumnfooter.getFrom(), repeatcolumnfooter.getTo()));
                        }
                    }

                    // The column ranges are fixed for this strip and reused for every row strip
                    // beneath it.
                    for (int pagerow = 1; pagerow < pageRowIndexList.size(); pagerow++) {
                        int rowstart = pageRowIndexList.get(pagerow - 1);
                        int rowend = pageRowIndexList.get(pagerow);

                        //先算出行FT
                        List rowfts = new ArrayList();
                        // Same rules as for columns, except that repeatrowheader and
                        // repeatrowfooter are added as the field instances themselves rather than
                        // new FT copies.
                        if (rowstart >= detailrows.getFrom()
                                && rowstart < detailrows.getTo()) {
                            if (repeatrowheader.getTo() > repeatrowheader.getFrom()) {
                                rowfts.add(repeatrowheader);
                            }
                        }

                        if (rowend > rowstart) {
                            rowfts.add(new FT(rowstart, rowend));
                        }
                        if (rowend >= detailrows.getFrom()
                                && rowend <= detailrows.getTo()) {
                            if (repeatrowfooter.getTo() > repeatrowfooter.getFrom()) {
                                rowfts.add(repeatrowfooter);
                            }
                        }

                        dealWithReportPage(rowfts, colfts, page, pagecol, pagerow);

                        page++;
                    }
                }
                break;
            default:
                // 先行后列
                for (int pagerow = 1; pagerow < pageRowIndexList.size(); pagerow++) {
                    // Row ranges are built once per row strip and shared by every column strip in
                    // it, following the same rules as order 0.
                    int rowstart = pageRowIndexList.get(pagerow - 1);
                    int rowend = pageRowIndexList.get(pagerow);

                    List rowfts = new ArrayList();
                    if (rowstart >= detailrows.getFrom()
                            && rowstart < detailrows.getTo()) {
                        if (repeatrowheader.getTo() > repeatrowheader.getFrom()) {
                            rowfts.add(repeatrowheader);
                        }
                    }

                    if (rowend > rowstart) {
                        rowfts.add(new FT(rowstart, rowend));
                    }
                    if (rowend >= detailrows.getFrom()
                            && rowend <= detailrows.getTo()) {
                        if (repeatrowfooter.getTo() > repeatrowfooter.getFrom()) {
                            rowfts.add(repeatrowfooter);
                        }
                    }

                    for (int pagecol = 1; pagecol < pageColumnIndexList.size(); pagecol++) {

                        int columnstart = pageColumnIndexList.get(pagecol - 1);
                        int columnend = pageColumnIndexList.get(pagecol);

                        //先算出列FT
                        List colfts = new ArrayList();
                        // In this order the column repeat ranges are also added as the field
                        // instances themselves.
                        if (columnstart >= detailcolumns.getFrom()
                                && columnstart < detailcolumns.getTo()) {
                            if (repeatcolumnheader.getTo() > repeatcolumnheader.getFrom()) {
                                colfts.add(repeatcolumnheader);
                            }
                        }

                        if (columnend > columnstart) {
                            colfts.add(new FT(columnstart, columnend));
                        }
                        if (columnend >= detailcolumns.getFrom()
                                && columnend <= detailcolumns.getTo()) {
                            if (repeatcolumnfooter.getTo() > repeatcolumnfooter.getFrom()) {
                                colfts.add(repeatcolumnfooter);
                            }
                        }

                        dealWithReportPage(rowfts, colfts, page, pagecol, pagerow);

                        page++;
                    }
                }
                break;
        }

        // Logged once, after every page has been created.
        FRContext.getLogger().log(Level.INFO, Inter.getLocText("INFO-Page_is_Generated"));
    }


    private void dealWithReportPage(List rowfts, List colfts, int page, int pagecol, int pagerow) {

        // Each page receives its row and column ranges in top-to-bottom and left-to-right order, a
        // fresh PageInfo, and its 1-based strip position.
        ReportPage workSheetPage = new ReportPage(report, new PageInfo(), setting,
                (FT[]) rowfts.toArray(new FT[rowfts.size()]),
                (FT[]) colfts.toArray(new FT[colfts.size()]),
                pagecol, pagerow);


        // Printed number is the zero-based index plus the configured first page number, so index 0
        // with a first page of 1 gives page 1. The settings are read again from the report here
        // instead of from the reportSettings field.
        int currentPageNumber = page + ReportUtils.getReportSettings(report).getFirstPageNumber();
        int totalpages = this.pageCount;

        workSheetPage.setCurrentPageNumber(currentPageNumber);
        workSheetPage.getPageInfo().setTotalPages(totalpages);

        // Appending keeps the pages in generation order, which is the order getReportPages
        // returns.
        workSheetPageLists.add(workSheetPage);
    }
}
