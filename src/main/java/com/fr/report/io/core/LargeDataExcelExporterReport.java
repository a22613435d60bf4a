/*
 * Exports one segment of a paged report as a single Excel sheet, joining page cells into one grid
 * and capping each segment at about 25000 data rows. Pages are read from the page set one page row
 * at a time, starting at pn_area.from. The cell iterator walks each row index across all pages of
 * that row, shifting cells and floats by running offsets and recording column widths and row
 * heights as it goes. When the cap would be passed, pn_area.to is set to the first page not
 * exported, or to -1 once the page set runs out, so the caller can start the next segment there.
 */
package com.fr.report.io.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ExcelExporter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * 表示将大数据量的报表分段导出为Excel，即只针对数据
 */
public class LargeDataExcelExporterReport extends ExcelReport {
    /**
     * Limit on the summed row counts of the page rows in one segment; the first page row is always
     * taken, and each later one only while the running total including it stays at or below this.
     */
    private static final int MAX_ROW_COUNT = 25000;
    private Report sourceReport;
    private PageSet pageSet;
    /**
     * Page range of this segment: reading starts at from, and the iterator overwrites to on this
     * same object with the first page left for the next segment, or with -1 when the page set is
     * used up.
     */
    private FT pn_area;
    /**
     * Replaced by a new list each time a cell iterator is created and filled while it runs, so
     * floatIterator returns null before cellIterator is called and is complete only after the cell
     * iterator is exhausted.
     */
    private List floatList = null;
    private ResultWorkBook workbook = null;
    /**
     * When false, cells are still placed and corner cells still get a CellPageAttr, but no
     * page-break flags are set.
     */
    private boolean isPage = true;

    public LargeDataExcelExporterReport(Report report, PageSet pageSet, FT pn_area, boolean isPage) {
        super();
        this.sourceReport = report;
        this.pageSet = pageSet;
        this.pn_area = pn_area;
        this.isPage = isPage;
        this.columnWidthList = new DynamicValueList(19, MAX_ROW_COUNT);
        this.rowHeightList = new DynamicValueList(19, ExcelExporter.EXCELROWS);
    }

    /**
     * 获取指定索引的列宽
     */
    public int getColumnWidth(int index) {
        return columnWidthList.get(index);
    }

    /**
     * 获取指定索引的行高
     */
    public int getRowHeight(int index) {
        return rowHeightList.get(index);
    }

    /**
     * 单元格迭代器
     */
    public Iterator cellIterator() {
        // Each call starts a new walk from pn_area.from and replaces floatList.
        return new PageExcelCellIterator();
    }

    public Iterator floatIterator() {
        return this.floatList == null ? null : this.floatList.iterator();
    }

    @Override
    public ReportHF getFooter(int footerIndex) {
        return this.sourceReport.getFooter(footerIndex);
    }

    @Override
    public ReportHF getHeader(int headerIndex) {
        return this.sourceReport.getHeader(headerIndex);
    }

    @Override
    public ReportPageAttr getReportPageAttr() {
        return this.sourceReport.getReportPageAttr();
    }

    @Override
    public ReportSettings getReportSettings() {
        return ReportUtils.getReportSettings(this.sourceReport);
    }

    @Override
    public ResultWorkBook getResultWorkBook() {
        return this.workbook;
    }

    @Override
    public void setResultWorkBook(ResultWorkBook book) {
        this.workbook = book;
    }

    /**
     * 获得Excel Book
     * @return FineBook
     */
    public FineBook getBook() {
        // Returns the same object as getResultWorkBook.
        return this.workbook;
    }

    /**
     * Lookahead iterator: findNext stores the following cell in next, so hasNext only checks for
     * null, and the fields below let each findNext call resume where the previous one returned.
     */
    private class PageExcelCellIterator implements Iterator {

        private CellElement next;
        private Iterator current_it;
        private int current_page_y, current_page_x;
        private int current_row;
        private int first_y;
        /**
         * Integer.MAX_VALUE means not yet known; as long as maxY keeps that value, findNext goes
         * on loading further page rows.
         */
        private int maxX = Integer.MAX_VALUE;
        private int maxY = Integer.MAX_VALUE;
        /**
         * Sheet position of the current page's top-left cell: x grows by each page's column count
         * across a page row, y by the rows walked in each finished page row.
         */
        private Point current_offset;
        /**
         * Entry i becomes true once page column i of the current page row has produced its
         * bottom-right cell, and is cleared after each page row.
         */
        private boolean[] x_checklast = new boolean[1]; //x方向的页面是否已经扫描过
        private List reportPageList = null;
        /**
         * Running row total of the page rows taken so far, compared with MAX_ROW_COUNT.
         */
        private int row_count;
        /**
         * Index in pageSet of the next page to read; set to -1 once the set is exhausted.
         */
        private int pn;

        private PageExcelCellIterator() {
            floatList = new ArrayList();
            current_offset = new Point(0, 0);
            pn = pn_area.from;
            findNext();
            // An empty segment still yields one empty cell at 0,0, so the iterator always returns
            // at least one cell.
            if (next == null) {
                next = new DefaultCellElement(0, 0, "");
            }
        }

        public boolean hasNext() {
            return (next != null);
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            CellElement ne = next;
            findNext();
            return ne;
        }

        @SuppressWarnings("deprecation")
        private void findNext() {
            while (reportPageList != null || maxY == Integer.MAX_VALUE) {
                if (reportPageList == null) {
                    reportPageList = new ArrayList();
                    ReportPage rp = null;
                    // Pages are read until one has a different y than the first page of this
                    // batch; that page is not added and pn stays on it, so the next batch begins
                    // with it.
                    while ((rp = pageSet.getPage(pn)) != null) {
                        if (reportPageList.size() == 0) {
                            current_page_y = rp.getXY()[1];
                            // Only the first page of the segment adds its row count here; later
                            // page rows are counted when their first page is met in the branch
                            // below.
                            if (pn_area.from == pn) {
                                row_count += rp.getRowCount();
                                first_y = current_page_y;
                            }
                        } else {
                            if (rp.getXY()[1] != current_page_y) {
                                // The width in pages (maxX) is fixed by the first page row, and
                                // x_checklast is sized to match. maxX holds the zero-based index
                                // of the last page column. If pageSet ends within the first row,
                                // both are set when the pages run out.
                                if (current_page_y == first_y) {
                                    maxX = reportPageList.size() - 1;
                                    x_checklast = new boolean[reportPageList.size()];
                                }
                                // Example: page rows of 10000 rows give 10000 at the start, 20000
                                // when the second row is met, 30000 when the third is met; 30000
                                // exceeds 25000, so maxY becomes the second row's y, pn_area.to
                                // the third row's first page, and 20000 rows are exported.
                                row_count += rp.getRowCount();
                                if (row_count > MAX_ROW_COUNT) {
                                    maxY = current_page_y;
                                    pn_area.to = pn;
                                }
                                break;
                            }
                        }
                        reportPageList.add(rp);
                        pn++;
                    }
                    if (rp == null) { //如果是最后一页,则y向的页码为整个页面集合的总页数.
                        // An empty batch means no page exists at pn; maxY 0 ends the outer loop
                        // after this pass without any cell.
                        if (reportPageList.size() == 0) {
                            maxY = 0;
                        } else {
                            maxY = current_page_y;
                            if (current_page_y == first_y) {
                                maxX = reportPageList.size() - 1;
                                x_checklast = new boolean[reportPageList.size()];
                            }
                        }
                        // -1 tells the caller that no pages remain after this segment.
                        pn_area.to = -1;
                        pn = -1;
                    }
                }
                if (reportPageList.size() > 0) {
                    // The first page's row count decides how many row indexes are walked for every
                    // page in this page row.
                    int rowCount = ((ReportPage) reportPageList.get(0)).getRowCount();
                    while (current_row < rowCount) {
                        while (current_page_x < reportPageList.size()) {
                            ReportPage rp = (ReportPage) reportPageList.get(current_page_x);
                            if (current_it == null) {
                                current_it = rp.getRow(current_row);
                                // Column widths are taken only from the first page row of the
                                // segment, at the current x offset; later page rows reuse them.
                                if (current_page_y == first_y && current_row == 0) { // setup columeWidth
                                    for (int i = 0; i < rp.getColumnCount(); i++) {
                                        columnWidthList.set(current_offset.x + i, rp.getColumnWidth(i));
                                    }
                                }

                                // Row heights come from the leftmost page of each page row,
                                // written at the current y offset.
                                if (current_page_x == 0 && current_row == 0) { // setup row height
                                    for (int i = 0; i < rp.getRowCount(); i++) {
                                        rowHeightList.set(current_offset.y + i, rp.getRowHeight(i));
                                    }
                                }

                                //如果是第一次进入每一页，那么将浮动元素从report中提出
                                if (current_row == 0) {
                                    Iterator it = rp.floatIterator();
                                    while (it.hasNext()) {
                                        FloatElement u = (FloatElement) it.next();
                                        // The page's own float objects are moved into sheet
                                        // coordinates before being collected.
                                        u.setRow(u.getRow() + current_offset.y);
                                        u.setColumn(u.getColumn() + current_offset.x);
                                        floatList.add(u);
                                    }
                                }
                            }
                            if (current_it.hasNext()) {
                                CellElement ne = (CellElement) current_it.next();
                                // A cell whose span ends at the page's last row and last column is
                                // the page's bottom-right cell and carries the page break. Its
                                // CellPageAttr is cloned first, so the flags set below change a
                                // copy; if cloning fails the error is logged and the original
                                // attribute is used.
                                if (ne.getRow() + ne.getRowSpan() == rp.getRowCount()
                                        && ne.getColumn() + ne.getColumnSpan() == rp.getColumnCount()) {
                                    if (ne.getCellPageAttr() != null) {
                                        try {
                                            ne.setCellPageAttr((CellPageAttr) ne.getCellPageAttr().clone());
                                        } catch (CloneNotSupportedException ex) {
                                            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                                        }
                                    } else {
                                        ne.setCellPageAttr(new CellPageAttr());
                                    }
                                    //如果是最后一页，不加分页符,不是最后一页才加
                                    if (isPage) {
                                        // Break rules: the segment's bottom-right page gets none,
                                        // the last page column gets a break after the row, the
                                        // last page row gets one after the column, and every other
                                        // page gets both. Example with maxX 1 in a middle page
                                        // row: page 0 gets both flags, page 1 only after-row.
                                        if (!(current_page_x == maxX && current_page_y == maxY)) {
                                            if (current_page_x == maxX) {
                                                ne.getCellPageAttr().setPageAfterRow(true);
                                            } else if (current_page_y == maxY) {
                                                ne.getCellPageAttr().setPageAfterColumn(true);
                                            } else {
                                                ne.getCellPageAttr().setPageAfterRow(true);
                                                ne.getCellPageAttr().setPageAfterColumn(true);
                                            }
                                        }
                                    }
                                    x_checklast[current_page_x] = true;
                                }
                                ne.setRow(ne.getRow() + current_offset.y);
                                ne.setColumn(ne.getColumn() + current_offset.x);
                                next = ne;
                                return;
                            } else if (current_row == rowCount - 1 && x_checklast[current_page_x] == false) {
                                //页面右下角没有单元格时补一个空单元格，用来承载分页符
                                CellElement ne = new DefaultCellElement();
                                // The empty cell is created only on the last row index, after this
                                // page's cells are used up and no corner cell was seen, and it is
                                // placed on the page's bottom-right corner in sheet coordinates.
                                ne.setRow(current_offset.y + (rp.getRowCount() - 1));
                                ne.setColumn(current_offset.x + (rp.getColumnCount() - 1));
                                ne.setCellPageAttr(new CellPageAttr());
                                //如果是最后一页，不加分页符,不是最后一页才加
                                if (isPage) {
                                    if (!(current_page_x == maxX && current_page_y == maxY)) {
                                        if (current_page_x == maxX) {
                                            ne.getCellPageAttr().setPageAfterRow(true);
                                        } else if (current_page_y == maxY) {
                                            ne.getCellPageAttr().setPageAfterColumn(true);
                                        } else {
                                            ne.getCellPageAttr().setPageAfterRow(true);
                                            ne.getCellPageAttr().setPageAfterColumn(true);
                                        }
                                    }
                                }
                                x_checklast[current_page_x] = true;
                                next = ne;
                                return;
                            }
                            current_it = null;
                            // Moving right: the next page starts after this page's columns.
                            current_offset.x += rp.getColumnCount();
                            current_page_x++;
                        }
                        current_page_x = 0;
                        current_offset.x = 0;
                        current_row++;
                    }
                }
                // Page row done: clear the corner marks, move y down by the rows walked, and drop
                // the batch so the next pass loads the next page row, or exits if maxY is already
                // known.
                for (int i = 0; i < x_checklast.length; i++) {
                    x_checklast[i] = false;
                }
                current_offset.y += current_row;
                current_row = 0;
                reportPageList = null;
            }
            // Reached only after the last loaded page row has been fully walked.
            next = null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
