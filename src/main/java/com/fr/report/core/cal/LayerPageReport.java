/*
 * Produces a paged report that never holds cells itself: its page set builds each page on demand
 * by running the template against one slice of data rows. A LayerPageSet is created empty and
 * builds a LayerPageSE on the first size() or getPage() call. That executer groups template rows
 * into families, splits them into rows before the expandable block, the block itself and rows
 * after it, and counts vertical pages from page breaks plus the data rows divided by countPerPage.
 * Columns are split into horizontal pages by paper width, and each page request runs the executer
 * for one vertical page.
 */
package com.fr.report.core.cal;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerAdapter;
import com.fr.data.impl.LayerPageQueryAdapter;
import com.fr.data.impl.TableDataAdapter;
import com.fr.report.AbstractReport;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageInfo;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.TemplateReport;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.highlight.Highlight;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.js.NameJavaScriptGroup;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.AbstractNameSpace;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.CRAddress;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 数据层报表, 它的报表页系统会根据数据行数生成不同页.
 */

public class LayerPageReport extends ActiveReport {
    /**
     * Passed unchanged to every LayerPageSE that a page set creates, including after reInit.
     */
    protected Map parameterMap;

    /**
     * @param parameterMap 参数
     * @param countPerPage 每页显示的数据行数, 最多500
     */

    public LayerPageReport(TemplateReport templateReport, Map parameterMap, int countPerPage) {
        super(templateReport);
        this.parameterMap = parameterMap;
        // Requests above 500 are capped, e.g. 800 becomes 500; smaller values are kept as given
        // and replace the field default of 30.
        this.countPerPage = Math.min(MAX_COUNT_PRE_PAGE, countPerPage);
    }

    /**
     * Thrown by LayerPageNameSpace.getCurrentCrValue when a formula reads a cell value before any
     * data row has been expanded on the page. Because it is an Error, the catch (Exception) blocks
     * around calculator.eval in this class do not absorb it. It reaches ex_unexpand_rect, which
     * defers the cell to unex_cell_list for evaluation after the page is filled.
     */
    private static class RelayExecuteError extends Error {
    }

    /**
     * LayerPage中每页显示数据
     */
    private int countPerPage = 30;
    /**
     * Upper bound applied to countPerPage in the constructor; it also fixes the page size handed
     * to LayerPageQueryAdapter.
     */
    private final static int MAX_COUNT_PRE_PAGE = 500;

    /**
     * 同报表页 并未增加单元格，此方法无意义
     *
     * @param dc CellElement对象
     */

    public void addCellElement(CellElement dc) {
        // Pages are rebuilt from the template by LayerPageSE on every request, so this report
        // object stores no cells, rows or floats, and every editing or reading method below
        // throws.
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未增加单元格，此方法无意义
     *
     * @param dc   CellElement对象
     * @param flag toCurrent
     */

    public void addCellElement(CellElement dc, boolean flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未增加浮动元素，此方法无意义
     *
     * @param floatElement 浮动单元格
     */

    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未改变浮动元素顺序，此方法无意义
     *
     * @param floatElement 浮动Element
     */

    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未改变浮动元素顺序，此方法无意义
     *
     * @param floatElement 浮动Element
     */

    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供单元格Iterator
     *
     * @return 无论何时都抛出异常.
     */
    public Iterator cellIterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供浮动单元格Iterator
     *
     * @return 无论何时都抛出异常.
     */
    public Iterator floatIterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * 返回报表的整报表页PageSet
     *
     * @param paperSetting 报表页属性
     * @return PageSet
     */
    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        // Nothing is computed here; the returned set defers paper measurement, column splitting
        // and data counting until size() or getPage() is first called.
        return new LayerPageSet(paperSetting);
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @param col column index int
     * @param row row index int
     * @return CellElement
     */

    public CellElement getCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @param col column index int
     * @param row row index int
     */

    public Object getCellValue(int col, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @param columnIndex column index int
     */

    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @return 报表页列数
     */

    public int getColumnCount() {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 没有浮动元素，此方法无意义
     *
     * @param floatName 浮动元素名称
     * @return FloatElement对象
     */
    public FloatElement getFloatElement(String floatName) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @param rowIndex row index int
     */
    public Iterator getRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @return 报表页行数
     */

    public int getRowCount() {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并不能改变列数，此方法无意义
     *
     * @param toCol 列index
     */

    public void insertColumn(int toCol) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并不能改变行数，此方法无意义
     *
     * @param toRow 行index
     */

    public void insertRow(int toRow) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 此方法无意义
     *
     * @return Iterator
     */

    public Iterator intersect(int column1, int row1, int column2, int row2) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 不能合并单元格，此方法无意义
     */
    public void merge(int column1, int row1, int column2, int row2) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 LayerPageReport只以模板及数据生成,不支持指定导入
     *
     * @param reader XMLableReader对象
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    /**
     * LayerPageReport没有添入, 不可删除
     */
    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    /**
     * LayerPageReport没有添入, 不可删除
     */
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未增加单元格，此方法无意义
     *
     * @param dc CellElement
     */

    public boolean removeCellElement(CellElement dc) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未增加单元格，此方法无意义
     *
     * @param col column index int
     * @param row row index int
     */

    public CellElement removeCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并不能改变列数，此方法无意义
     *
     * @param colIndex 列index
     */

    public void removeColumn(int colIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 没有浮动元素，此方法无意义
     *
     * @param floatName 浮动元素名
     * @return 原浮动单元格
     */

    public FloatElement removeFloatElement(String floatName) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 没有浮动元素，此方法无意义
     *
     * @param floatElement 浮动元素对象
     * @return 若移除成功　true
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并不能改变行数，此方法无意义
     *
     * @param rowIndex 行index
     */

    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 无浮动元素，此方法无意义
     *
     * @param floatElement FloatElement
     */

    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 无浮动元素，此方法无意义
     *
     * @param floatElement 浮动单元格
     */

    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * 同报表页 并未提供数据，此方法无意义
     *
     * @param col column index int
     * @param row row index int
     */

    public void setCellValue(int col, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * 不支持保存到xml.
     *
     * @param writer XMLPrintWriter对象
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Data reaches this report only through LayerPageSet pages, so there is no whole-report
     * recalculation.
     */
    public void recalculate(Map tableDataMap) {
        throw new UnsupportedOperationException();
    }

    /**
     * 数据层中一组行区域相互重叠的族群, 及其起止行与是否可扩展
     */
    protected static class FamilyLayer {
        protected LayerSheetExecuter.LayerFamilyMember[] lfmArray;
        /**
         * Inclusive template row range of the group: top is the first member's rect.top and bottom
         * is the largest rect.bottom among the members.
         */
        protected int top;
        protected int bottom;
        /**
         * Set by ex_FamilyMemberArray, which marks at most one group in family_layer_list as
         * expandable.
         */
        protected boolean expandable;

        private FamilyLayer(LayerSheetExecuter.LayerFamilyMember[] lfmArray, int top, int bottom, boolean expandable) {
            this.lfmArray = lfmArray;
            this.top = top;
            this.bottom = bottom;
            this.expandable = expandable;
        }
    }

    /**
     * LayerPageExe 执行该报表生成每一页报表页
     */
    public static class LayerPageSE extends LayerSheetExecuter {

        // 以下表示本页的执行状态,startRow与endRow指明需要取哪些数据，其它在SE初始化生成
        private int startRow;
        /**
         * Inclusive last absolute data row for the current page, clamped to totalDataRow - 1; both
         * bounds are 0 on pages that hold no data rows.
         */
        private int endRow;
        /**
         * Row count of the main data, or the length of an FArray returned by an expandable formula
         * when there is no data table.
         */
        private int totalDataRow;
        private int curPageNumber;
        private Report dataReport;
        /**
         * Number of pages down the report; LayerPageSet multiplies it by the number of column
         * ranges to get its total page count.
         */
        private int verticalTotalPageCount;
        protected List family_layer_list;
        /**
         * Sorted template row indices after which a page break falls, taken from non-expandable
         * groups before the expandable group; after_expand_ft_array holds those from groups after
         * it.
         */
        private Integer[] before_expand_ft_array;
        private Integer[] after_expand_ft_array;
        /**
         * One-based page numbers from which repeated header rows, or repeated footer rows, are
         * inserted; both default to 2 and are refined in initPageInfo.
         */
        private int start_repeat_head_page;
        private int start_repeat_foot_page;
        private LayerPageNameSpace lpns;
        // 取值依赖扩展单元格而暂不能计算的单元格, 在本页填充完后再计算
        private List unex_cell_list;
        /**
         * Selects the data adapter in createDBTableDataAdapter: true gives a paged query, false a
         * sequential LayerAdapter.
         */
        private boolean perPage = true;
        /**
         * Drawable page height; execute scales row heights down when a page's rows exceed it.
         */
        private int paperPaintHeight;
        private final LayerPageReport layerPageReport;

        /**
         * 构造报表执行
         *
         * @param templateReport 模板报表
         */
        protected LayerPageSE(LayerPageReport layerPageReport,
                              TemplateReport templateReport, Map parameterMap,
                              boolean perPage,
                              int paperPaintHeight) {
            super(templateReport, parameterMap);
            this.layerPageReport = layerPageReport;

            family_layer_list = new ArrayList();
            start_repeat_head_page = 2;
            start_repeat_foot_page = 2;
            unex_cell_list = null;
            this.perPage = perPage;
            this.paperPaintHeight = paperPaintHeight;
            lpns = new LayerPageNameSpace(null);
            // The name space is pushed before initPageInfo, so formulas evaluated while
            // classifying rows in isExpandableRect can already see it.
            calculator.pushNameSpace(lpns);
            initPageInfo();
        }

        /**
         * 初始化层处理状态
         */
        public void initPageInfo() {
            // The executer is registered for the current thread only while setup runs and is
            // removed at the end of this method; execute registers it again for each page.
            SynchronizedSEList.put(Thread.currentThread(), this);
            SheetUtils.calculateDefaultParent(report);
            // buildGenealogy and check_layer must run in this order; check_layer fills
            // family_layer_list, which the loop below relies on.
            buildGenealogy();
            check_layer();
            int status = 0; //0表示尚未出现Expand矩形,之后的矩形皆在Expand之后
            List before_ft_list = new ArrayList();
            List after_ft_list = new ArrayList();
            // Only non-expandable groups contribute page breaks. The status flag switches once the
            // expandable group is met, so later groups' breaks go into after_ft_list.
            for (int s = 0; s < family_layer_list.size(); s++) {
                FamilyLayer fl = (FamilyLayer) family_layer_list.get(s);
                if (!fl.expandable) {
                    if (status == 0) {
                        for (int i = 0; i < fl.lfmArray.length; i++) {
                            dealwith_pageinfo(fl.lfmArray[i], before_ft_list);
                        }
                    } else {
                        for (int i = 0; i < fl.lfmArray.length; i++) {
                            dealwith_pageinfo(fl.lfmArray[i], after_ft_list);
                        }
                    }
                } else {
                    status = 1;
                }
            }
            // 分页行排序
            LayerPageBreakComparator comparator = new LayerPageBreakComparator(this);
            before_expand_ft_array = (Integer[]) (before_ft_list.toArray(new Integer[0]));
            after_expand_ft_array = (Integer[]) (after_ft_list.toArray(new Integer[0]));
            Arrays.sort(before_expand_ft_array, comparator);
            Arrays.sort(after_expand_ft_array, comparator);
            // Stops at the first sorted break that is at or past the header's first row (getFrom)
            // or last row (getTo - 1). Example: header rows 3-4 (from 3, to 5) and breaks [1, 4]:
            // 1 fails both tests, 4 passes, so headers repeat from page 3. With no breaks the
            // default of 2 stays.
            if (repeat_page_head_rows != null) {
                for (int i = 0; i < before_expand_ft_array.length; i++) {
                    start_repeat_head_page = i + 2;
                    if (before_expand_ft_array[i].intValue() >= repeat_page_head_rows.getTo() - 1 || before_expand_ft_array[i].intValue() >= repeat_page_head_rows.getFrom()) {
                        break;
                    }
                }
            }
            // Scans breaks from the end, counting pages back from the last one. Example: breaks
            // [10, 20] and footer from row 25: at i=1 the value is 2 and 21 <= 25 stops the loop.
            // ex_fill then adds the footer when verticalTotalPageCount - curPageNumber >= 1, which
            // is every page except the last.
            if (repeat_page_foot_rows != null) {
                for (int i = after_expand_ft_array.length - 1; i >= 0; i--) {
                    start_repeat_foot_page = after_expand_ft_array.length - i + 1;
                    if (after_expand_ft_array[i].intValue() + 1 <= repeat_page_foot_rows.getFrom()
                            || after_expand_ft_array[i].intValue() + 1 <= repeat_page_foot_rows.getTo() - 1) {
                        break;
                    }
                }
            }
            // When data is present this replaces any totalDataRow set earlier by isExpandableRect
            // from an FArray length; a read failure is logged and the earlier value is kept.
            try {
                if (data != null) {
                    totalDataRow = data.getRowCount();
                }
            } catch (TableDataException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            // Example: 2 breaks before, 1 after, 95 data rows, 30 per page gives 2 + (94 / 30 + 1
            // = 4) + 1 = 7 pages. With 0 rows the middle term is 0, and a fully empty result is
            // forced to 1 page so the report still renders.
            verticalTotalPageCount = before_expand_ft_array.length
            // 每页显示countPerPage行数据
                    + ((totalDataRow == 0) ? 0
                    : (totalDataRow - 1) / layerPageReport.countPerPage + 1)
                    + after_expand_ft_array.length;
            if (verticalTotalPageCount == 0) {
                verticalTotalPageCount = 1;
            }
            SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
        }

        /**
         * Descends into sons before handling the member itself. A page-before-row break is stored
         * as row - 1 (the break falls after the previous row), and a page-after-row break as the
         * last row of the span. Example: row 4, span 2 gives 5 for after and 3 for before. Values
         * already in the list are skipped.
         */
        private void dealwith_pageinfo(LayerFamilyMember lfm, List list) {
            if (lfm.sons != null) {
                for (int i = 0; i < lfm.sons.size(); i++) {
                    dealwith_pageinfo((LayerFamilyMember) lfm.sons.get(i), list);
                }
            }
            if (lfm.current.getCellPageAttr() != null) {
                if (lfm.current.getCellPageAttr().isPageBeforeRow()) {
                    Integer i = new Integer(lfm.current.getRow() - 1);
                    if (!list.contains(i)) {
                        list.add(i);
                    }
                } else if (lfm.current.getCellPageAttr().isPageAfterRow()) {
                    Integer i = new Integer(lfm.current.getRow() + lfm.current.getRowSpan() - 1);
                    if (!list.contains(i)) {
                        list.add(i);
                    }
                }
            }
        }

        /**
         *
         * @param pageIndex     需要取第pageIndex页数据
         * @param repeatRowFlag 是否重复标题与脚注
         * @return 按要求生成的报表
         */
        public Report execute(int pageIndex, boolean repeatRowFlag) {
            // Page numbers are one-based; anything outside 1..verticalTotalPageCount yields null.
            if (pageIndex < 1
                    || pageIndex > verticalTotalPageCount) {
                return null;
            }
            SynchronizedSEList.put(Thread.currentThread(), this);
            // The name space maps and unex_cell_list are reset per page, so values collected and
            // merges tracked for one page never leak into the next.
            lpns.reInit();
            unex_cell_list = new ArrayList();
            this.curPageNumber = pageIndex;
            // Pages up to the number of leading breaks show only template rows, and so do the
            // trailing pages. Example: 2 leading breaks, 30 per page, 95 rows: page 6 gives
            // startRow (6 - 2 - 1) * 30 = 90 and endRow min(119, 94) = 94.
            if (curPageNumber <= before_expand_ft_array.length) {
                startRow = 0;
                endRow = 0;
            } else if (curPageNumber <= verticalTotalPageCount
                    - after_expand_ft_array.length) {
                startRow = ((curPageNumber
                        - before_expand_ft_array.length - 1)
                        * layerPageReport.countPerPage);
                endRow = startRow + layerPageReport.countPerPage - 1;
                endRow = Math.min(endRow, totalDataRow - 1);
            } else {
                startRow = 0;
                endRow = 0;
            }
            dataReport = createInitReport();
            ex_fill(data, repeatRowFlag);
            SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
            if (curPageNumber > verticalTotalPageCount) {
                return null;
            }
            //将高度按缩放调整
            int totalHeight = 0;
            for (int i = 0; i < dataReport.getRowCount(); i++) {
                totalHeight += dataReport.getRowHeight(i);
            }
            if (totalHeight > paperPaintHeight) {
                double scale = ((double) paperPaintHeight) / totalHeight;
                for (int i = 0; i < dataReport.getRowCount(); i++) {
                    dataReport.setRowHeight(i, (int) (dataReport.getRowHeight(i) * scale));
                }

            }
            // With rowIndex -2, getCurrentCrValue no longer throws, and because -2 - startRow is
            // negative it returns the whole FArray of values a cell produced on this page.
            // Deferred formulas therefore see page-wide value arrays.
            lpns.rowIndex = -2;
            for (int i = 0; i < unex_cell_list.size(); i++) {
                CellElement ce = (CellElement) unex_cell_list.get(i);
                ce.setValue(resolveUnExpandCellELmentValue(ce.getValue()));
            }
            unex_cell_list.clear();
            unex_cell_list = null;
            return dataReport;
        }

        /**
         * Produces an empty report that keeps the template's read-only attributes, falling back to
         * a plain WorkSheet if cloning fails. Column widths are copied in both cases so every page
         * keeps the template widths.
         */
        private Report createInitReport() {
            Report report;
            try {
                // 初始化为原报表相应只读属性的空实例.
                report = (Report) ((AbstractReport) this.report).deriveClearReportWithReadOnlyAttr();
            } catch (CloneNotSupportedException exception) {
                FRContext.getLogger().log(Level.WARNING, exception.getMessage(), exception);
                report = new WorkSheet();
            }
            for (int i = 0; i < this.report.getColumnCount(); i++) {
                report.setColumnWidth(i, this.report.getColumnWidth(i));
            }
            return report;
        }

        public int getDataStartRow() {
            return startRow;
        }

        /**
         * Also the page size given to LayerPageQueryAdapter in createDBTableDataAdapter.
         */
        public int getDataPageSize() {
            return layerPageReport.countPerPage;
        }

        public int getCurPageNumber() {
            return curPageNumber;
        }

        /**
         * 填充LayerPage 表页
         *
         * @return 返回填充后的行数
         */
        private int ex_fill(TableData data, boolean repeatRowFlag) {
            // Rows are appended in a fixed order: repeated header, leading template segment,
            // expanded data rows, trailing segment, repeated footer. Each step receives the
            // running total_top_row as its offset and returns how many rows it added.
            int total_top_row = 0;
            if (repeatRowFlag
                    && repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page) { // start_repeat_head_page之前的页不用重复表头
                total_top_row += dealwithRepeatHeadRows();
            }
            // If several groups were expandable the last would win, but ex_FamilyMemberArray marks
            // at most one.
            FamilyLayer expand_fl = null;
            for (int i = 0; i < family_layer_list.size(); i++) {
                FamilyLayer fp = (FamilyLayer) family_layer_list.get(i);
                if (fp.expandable) {
                    expand_fl = fp;
                }
            }
            // Example with breaks [4, 9]: page 1 copies rows 0-4, page 2 copies rows 5-9, and page
            // 3 copies from row 10 up to the row before the expandable block (or to getRowCount()
            // if there is none), followed by its data rows.
            if (curPageNumber <= before_expand_ft_array.length + 1) {
                int top_from = curPageNumber == 1 ? 0 : ((before_expand_ft_array[curPageNumber - 2].intValue())) + 1;
                int top_to;
                if (curPageNumber == before_expand_ft_array.length + 1) {
                    top_to = (expand_fl != null ? expand_fl.top - 1 : report.getRowCount());
                } else {
                    top_to = ((before_expand_ft_array[curPageNumber - 1].intValue()));
                }
                // When the header ends at or before top_from, the segment starts at the header's
                // getTo() row instead of top_from.
                if (repeat_page_head_rows != null && curPageNumber >= start_repeat_head_page //对于需要部分打印的表头,其后有内容交叉在前部混排
                        && repeat_page_head_rows.getTo() - 1 <= top_from) {
                    total_top_row += ex_unexpand_rect(repeat_page_head_rows.getTo(), top_to, total_top_row);
                } else {
                    total_top_row += ex_unexpand_rect(top_from, top_to, total_top_row);
                }
            }
            if (expand_fl != null) {
                if (curPageNumber > before_expand_ft_array.length
                        && curPageNumber <= verticalTotalPageCount - after_expand_ft_array.length) {
                    total_top_row += ex_expand_rect(expand_fl.lfmArray, total_top_row, expand_fl.top, expand_fl.bottom, data);
                }
                // Example with after-breaks [20, 25] and 7 pages: page 5 copies expand_fl.bottom +
                // 1 to 20 (after_offset_i 0), page 6 copies 21-25, and page 7 copies 26 to
                // getRowCount().
                if (curPageNumber <= verticalTotalPageCount
                        && curPageNumber >= verticalTotalPageCount - after_expand_ft_array.length) {
                    int after_offset_i = after_expand_ft_array.length - verticalTotalPageCount + curPageNumber;
                    int top_from = (curPageNumber == (verticalTotalPageCount - after_expand_ft_array.length) ? expand_fl.bottom + 1 : (after_expand_ft_array[after_offset_i - 1].intValue()) + 1);
                    int top_to = (curPageNumber == verticalTotalPageCount ? report.getRowCount() : (after_expand_ft_array[after_offset_i].intValue()));
                    // On pages that will also get the repeated footer, the trailing segment stops
                    // just before the footer's first row.
                    if (repeat_page_foot_rows != null
                            && verticalTotalPageCount - curPageNumber >= start_repeat_foot_page - 1
                            && repeat_page_foot_rows.getFrom() >= top_to) { //对于需要部分打印的脚注,其对之前的表格会有交叉排版
                        total_top_row += ex_unexpand_rect(top_from, repeat_page_foot_rows.getFrom() - 1, total_top_row);
                    } else {
                        total_top_row += ex_unexpand_rect(top_from, top_to, total_top_row);
                    }
                }
            }
            if (repeatRowFlag
                    && repeat_page_foot_rows != null
                    && verticalTotalPageCount - curPageNumber >= start_repeat_foot_page - 1) {
                total_top_row += ex_unexpand_rect(repeat_page_foot_rows.getFrom(),
                        repeat_page_foot_rows.getTo() - 1, total_top_row);
            }
            return total_top_row;
        }

        /**
         * getTo() is exclusive here, so rows getFrom() to getTo() - 1 are copied to the top of the
         * page at offset 0.
         */
        private int dealwithRepeatHeadRows() {
            return ex_unexpand_rect(repeat_page_head_rows.getFrom(),
                    repeat_page_head_rows.getTo() - 1, 0);
        }

        /**
         * Members are collected by the inherited dealwith_layer. data is then replaced with its
         * clone(); if cloning is refused the original object is kept and a warning is logged.
         */
        private void check_layer() {
            List lfmList = new ArrayList();
            dealwith_layer(lfmList);
            try {
                if (data != null) {
                    data = (TableData) data.clone();
                }
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
            ex_FamilyMemberArray((LayerFamilyMember[]) lfmList.toArray(new LayerFamilyMember[lfmList.size()]));
        }

        /**
         * Relies on the sorted order: a group keeps absorbing the next member while that member's
         * top is at or above the group's running bottom. Example: rows [0-1], [1-3], [5-5] give
         * groups 0-3 and 5-5.
         */
        protected void ex_FamilyMemberArray(LayerFamilyMember[] lfmArray) {
            sort_FamilyMemberArray(lfmArray);
            boolean expand_exist = false;

            for (int i = 0; i < lfmArray.length; ) {
                // 将排序后行区域相互重叠的族群归为一组
                List lfmList = new ArrayList();
                LayerFamilyMember lfm = lfmArray[i];
                LayerFamilyMember head_lfm = lfm;
                int bottom_row = lfm.rect.bottom;
                for (; lfm.rect.top <= bottom_row; ) {
                    bottom_row = Math.max(bottom_row, lfm.rect.bottom);
                    lfmList.add(lfm);
                    i++;
                    if (i >= lfmArray.length) {
                        break;
                    }
                    lfm = lfmArray[i];
                }

                // check 是否是可扩展群落 并由此关闭后面所有FamilyLayer的扩展性
                boolean expandable = false;
                String stat_info = "";
                if (!expand_exist) {
                    expand_exist = (isExpandableRect((LayerFamilyMember[]) lfmList.toArray(new LayerFamilyMember[0])));
                    if (expand_exist) {
                        expandable = true;
                    }
                }
                stat_info = expandable ? "ExpandableRect" : "UnExpandableRect";
                // The logged row range is one-based, e.g. template rows 0-3 are reported as 1-4.
                FRContext.getLogger().log(Level.INFO, (new StringBuffer()).append(stat_info).append(" Area:row ").append(head_lfm.rect.top + 1).append("-").append(bottom_row + 1).toString());
                family_layer_list.add(new FamilyLayer((LayerFamilyMember[]) lfmList.toArray(new LayerFamilyMember[0]),
                        head_lfm.rect.top, bottom_row, expandable));
            }
        }

        private boolean isExpandableRect(LayerFamilyMember[]
                lfmArray) {
            for (int i = 0; i < lfmArray.length; i++) {
                if (isExpandableRect(lfmArray[i])) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A member qualifies only with expand direction 0 and extendable 0 or 1, and with a
         * DSColumn value or a formula whose result is an FArray. The formula's content has its
         * first character dropped before eval. Evaluation failures are logged and count as not
         * expandable.
         */
        protected boolean isExpandableRect(LayerFamilyMember lfm) {
            if (lfm.current.getCellExpandAttr() != null && lfm.current.getCellExpandAttr().getDirection() == 0
                    && (lfm.current.getCellExpandAttr().getExtendable() == 0
                    || lfm.current.getCellExpandAttr().getExtendable() == 1)) {
                if (lfm.current.getValue() instanceof DSColumn) {
                    return true;
                } else if (lfm.current.getValue() instanceof Formula) {
                    // 公式的结果须为FArray
                    String formula_str = ((Formula) lfm.current.getValue()).getContent();
                    Object o = null;
                    try {
                        o = calculator.eval(formula_str.substring(1));
                        if (o instanceof FArray) {
                            // 直接对totalDataRow进行赋值，否则数据扩展行数得不到
                            totalDataRow = ((FArray) o).length();
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        return false;
                    }

                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * 填充不可扩展报表报表
         *
         * @param fromRow clone起始行
         * @param toRow   clone终止行
         * @param offset  填入的起始行
         * @return clone到的报表区域行数
         */

        private int ex_unexpand_rect(int fromRow, int toRow, int offset) {
            // A rowIndex of -1 means no data row has been expanded yet, so cell references defer
            // the cell via RelayExecuteError. A non-negative index is switched to -2, so segments
            // after the data block read whole per-page arrays instead of one row.
            if (lpns.rowIndex >= 0) {
                lpns.rowIndex = -2;
            }
            // Scanning starts at row 0 rather than fromRow so merged cells that begin above the
            // range but reach into it are included. Example: a cell at row 3 spanning 4, with
            // fromRow 5 and toRow 5, gets cur_row 5, span 3 + 4 - 5 = 2, then is clipped to 1.
            for (int r = 0; r <= toRow; r++) {
                if (r >= fromRow) {
                    dataReport.setRowHeight(offset + r - fromRow, report.getRowHeight(r));
                }
                Iterator rowCellIter = report.getRow(r);
                for (; rowCellIter.hasNext(); ) {
                    CellElement ce = (CellElement) rowCellIter.next();
                    if (ce.getRow() + ce.getRowSpan() - 1 < fromRow) {
                        continue;
                    }
                    int cur_row = ce.getRow() < fromRow ? fromRow : ce.getRow();
                    int cur_row_span = ce.getRow() < fromRow ?
                            (ce.getRow() + ce.getRowSpan() - cur_row)
                            : ce.getRowSpan();
                    cur_row_span = (cur_row + cur_row_span - 1 > toRow) ?
                            toRow - cur_row + 1 : cur_row_span;
                    // The new cell starts with the raw template value; if evaluation is deferred
                    // it keeps that value until execute resolves it after the page is filled.
                    CellElement newCe = createNewCellElement(ce, ce.getColumn(), cur_row - fromRow + offset, ce.getColumnSpan(), cur_row_span, ce.getValue());
                    try {
                        newCe.setValue(resolveUnExpandCellELmentValue(ce.getValue()));
                    } catch (RelayExecuteError relationError) {
                        unex_cell_list.add(newCe);
                    }
                    dataReport.addCellElement(newCe);
                }
            }
            // Post-processing runs as a second pass after every cell of the segment is placed, so
            // highlight and hyperlink formulas can refer to neighbouring page cells. The count
            // returned is always toRow - fromRow + 1.
            int total_row = toRow - fromRow + 1;
            for (int r = 0; r < total_row; r++) {
                Iterator rowCellIter = dataReport.getRow(r + offset);
                for (; rowCellIter.hasNext(); ) {
                    CellElement cellElement = (CellElement) rowCellIter.next();
                    dealwith_highlight(cellElement, dataReport);
                    dealwith_hyperlink(cellElement, dataReport);
                    dealwith_present(cellElement);
                    dealwith_row_height(cellElement, dataReport);
                }
            }
            return total_row;
        }

        /**
         * @param familyArray 需要扩展的族群树组
         * @param offset      填入的起始行
         * @param rect_top    矩形的起始行
         * @param rect_bottom 矩形的终止行
         * @param data        表示当前时刻的数据
         * @return 扩展的行数
         */

        private int ex_expand_rect(LayerFamilyMember[] familyArray, int offset, int rect_top, int rect_bottom, TableData data) {
            // Copies the template block once per data row from startRow to endRow. It stops at the
            // first row data reports missing, or at a TableDataException. When there is no data
            // table it fills every index up to endRow.
            int i = 0;
            int cur_row_index = offset;
            for (; i <= endRow - startRow; i++) {
                try {
                    if (this.data == null || this.data.hasRow(startRow + i)) {
                        // Example: a 2-row block at offset 3 places data index i=4 at page row 4 *
                        // 2 + 3 = 11.
                        cur_row_index = i * (rect_bottom - rect_top + 1) + offset;
                        for (int j = rect_top; j <= rect_bottom; j++) {
                            dataReport.setRowHeight(cur_row_index + j - rect_top, report.getRowHeight(j));
                        }
                        // Absolute data row, read by resolveExpandCellElementValue, CRAddress
                        // lookups and getCurrentCrValue (which subtracts startRow).
                        lpns.rowIndex = startRow + i;
                        for (int k = 0; k < familyArray.length; k++) {
                            LayerFamilyMember member = familyArray[k];
                            ex_expand_lfm(member, rect_top, rect_bottom - rect_top + 1, i, cur_row_index, data, true);
                        }
                        for (int j = rect_top; j <= rect_bottom; j++) {
                            Iterator velementCellIter = dataReport.getRow(cur_row_index + j - rect_top);
                            for (; velementCellIter.hasNext(); ) {
                                CellElement cellElement = (CellElement) velementCellIter.next();
                                dealwith_highlight(cellElement, dataReport);
                                dealwith_hyperlink(cellElement, dataReport);
                                dealwith_present(cellElement);
                                dealwith_row_height(cellElement, dataReport);
                            }
                        }
                    } else {
                        break;
                    }
                } catch (TableDataException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    break;
                }
            }
            // Counts only rows actually filled. Example: endRow - startRow = 29, but data ends
            // after 10 rows and the block is 2 rows, so 20 is returned.
            return (i * (rect_bottom - rect_top + 1));
        }

        /**
         * @param lfm                LayerFamilyMember
         * @param relation_row       矩形的起始行
         * @param total_relation_row expand总行数，对同一列第一个expand格子起作用
         * @param index              当前填入的index位置
         * @param total_index        填入的起始行
         * @param data               表示当前时刻的数据
         * @param expand_head_flag   是否允许与上一行的单元格合并
         */
        private void ex_expand_lfm(LayerFamilyMember lfm, int relation_row,
                                   int total_relation_row, int index,
                                   int total_index, TableData data,
                                   boolean expand_head_flag) {
            CellElement cellElement;
            // Page position is the template row shifted by the block start on the page, keeping
            // the template column.
            ColumnRow cr = ColumnRow.valueOf(lfm.current.getColumn(), total_index + lfm.current.getRow() - relation_row);
            Object obj = resolveExpandCellElementValue(lfm, data, lpns.rowIndex, calculator);
            // lcMap holds the last page cell created for each template position on this page; it
            // is the candidate for vertical merging.
            CellElement existCellElement = (CellElement) lpns.lcMap.get(lfm.current_cr);
            // 时时检查是否可以合并，只有在填入第二个单元格才有效果
            if (index == 0 || !expand_head_flag || !lfm.isGroup || lfm.current.getRowSpan() != total_relation_row
                    || existCellElement == null || obj == Primitive.NULL || !ComparatorUtils.equals(obj, existCellElement.getValue())) {
                cellElement = createNewCellElement(lfm.current, cr.getColumn(), cr.getRow(), lfm.current.getColumnSpan(), lfm.current.getRowSpan(), obj);
                dataReport.addCellElement(cellElement);
                lpns.lcMap.put(lfm.current_cr, cellElement);
            } else {
                // The merged cell grows by one block height; cellElement stays null so the sons
                // below may also merge.
                existCellElement.setRowSpan(existCellElement.getRowSpan() + total_relation_row);
                cellElement = null;
            }
            if (lfm.sons != null) {
                for (int i = 0; i < lfm.sons.size(); i++) {
                    LayerFamilyMember member = (LayerFamilyMember) lfm.sons.get(i);
                    // 只有父单元格被合并时, 子单元格才可以合并
                    ex_expand_lfm(member, relation_row, total_relation_row, index, total_index, data, cellElement == null);
                }
            }
        }

        /**
         * Style and attributes are handed over as the same objects except the hyperlink group,
         * which goes through clone(). If that clone throws, the new cell's hyperlink group is left
         * unset.
         */
        private CellElement createNewCellElement(CellElement ce, int col, int row, int colSpan, int rowSpan, Object val) {
            CellElement newc = new DefaultCellElement(col, row, colSpan, rowSpan, val);
            newc.setStyle(ce.getStyle());
            newc.setCellExpandAttr(ce.getCellExpandAttr());
            newc.setCellGUIAttr(ce.getCellGUIAttr());
            newc.setCellPageAttr(ce.getCellPageAttr());
            newc.setHighlightGroup(ce.getHighlightGroup());
            try {
                newc.setNameHyperlinkGroup(ce.getNameHyperlinkGroup() == null ? null : (NameJavaScriptGroup) ce.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException e) {

            }
            newc.setPresent(ce.getPresent());
            return newc;
        }

        // UnExpand的单元格: 公式求值, DSColumn置空, 其它值原样返回
        @SuppressWarnings("unchecked")
        private Object resolveUnExpandCellELmentValue(Object value) {
            // Formula content has its first character dropped before eval; on failure the Formula
            // object itself remains the value. DSColumn becomes null because data binds only in
            // expanded rows. RelayExecuteError is an Error and passes through this catch to
            // ex_unexpand_rect.
            if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    value = calculator.eval(content.substring(1));
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else if (value instanceof DSColumn) {
                value = null;
            }
            return value;
        }

        // 展开单元格，数据有公式运算，有DSColumn，还有纯值

        /**
         * 解析Expand的单元格的数据
         *
         * @param lfm
         * @param data
         * @param rowIndex
         * @param calculator
         * @return
         */
        @SuppressWarnings("unchecked")
        private Object resolveExpandCellElementValue(LayerFamilyMember lfm,
                                                     TableData data, int rowIndex,
                                                     Calculator calculator) {
            // DSColumn reads the absolute row from data. A formula's FArray result is indexed by
            // the same absolute row, e.g. rowIndex 60 on a 50-element array gives Primitive.NULL,
            // which also blocks merging. Every outcome, including plain values, is appended to
            // crMap for later references.
            Object value = lfm.current.getValue();
            if (value instanceof DSColumn) {
                value = getTableDataValue(data, rowIndex, lfm.getColumnIndex(data));
            } else if (value instanceof Formula) {
                String content = ((Formula) value).getContent();
                try {
                    value = calculator.eval(content.substring(1));
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                if (value instanceof FArray) {
                    if (((FArray) value).length() > rowIndex) {
                        value = ((FArray) value).elementAt(rowIndex);
                    } else {
                        value = Primitive.NULL;
                    }

                }
            }
            lpns.putCrValue(lfm.current_cr, value);
            return value;
        }

        /**
         * Formula parameters are evaluated with the calculator pointed at the page report and the
         * cell's page position, and each result is stored in its Formula. Only the current report
         * is restored afterwards; the current column/row stays at this cell.
         */
        private void dealwith_hyperlink(CellElement ce, Report ePlate) {
            if (ce == null) {
                return;
            }
            if (ce.getNameHyperlinkGroup() != null) {
                Report r_old = calculator.getCurrentReport();
                calculator.setCurrentReport(ePlate);
                calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                NameJavaScriptGroup nhg = ce.getNameHyperlinkGroup();
                for (int i = 0; i < nhg.size(); i++) {
                    Parameter[] ps = nhg.getNameHyperlink(i).getJavaScript().getParameters();
                    if (!ArrayUtils.isEmpty(ps)) {
                        for (int j = 0; j < ps.length; j++) {
                            Object parameterValue = ps[j].getValue();
                            if (parameterValue instanceof Formula) {
                                Formula formula = (Formula) parameterValue;
                                formula.setResult(ScriptUtils.executeFormula(calculator, formula, ColumnRow.valueOf(ce.getColumn(), ce.getRow())));
                            }
                        }
                    }
                }
                calculator.setCurrentReport(r_old);// 将当前环境变回去.
            }
        }

        /**
         * Each highlight's condition is evaluated against the page cell and its action applied
         * when true, with the calculator positioned the same way as for hyperlinks.
         */
        private void dealwith_highlight(CellElement ce, Report ePlate) {
            if (ce == null || ePlate == null) {
                return;
            }
            HighlightGroup group = ce.getHighlightGroup();
            if (group != null) {
                Report r_old = calculator.getCurrentReport();
                calculator.setCurrentReport(ePlate);
                calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                for (int i = 0; i < group.size(); i++) {
                    Highlight hl = group.getHighlight(i);
                    if (hl.eval(ce, calculator)) {
                        hl.action(ce, calculator);
                    }
                }
                // 将高亮处理完毕的本单元格自身的高亮信息扔掉
                ce.setHighlightGroup(null);
                calculator.setCurrentReport(r_old);// 将当前环境变回去.
            }
        }

        /**
         * 处理单元格形态
         *
         * @param ce
         */
        private void dealwith_present(CellElement ce) {
            // Converts the value to its display form once and clears the present, so the
            // conversion is not applied again to an already converted value.
            if (ce.getPresent() != null) {
                ce.setValue(ce.getPresent().present(ce.getValue(), calculator));
                ce.setPresent(null);
            }
        }

        private Object getTableDataValue(TableData data, int rowIndex,
                                         int columnIndex) {
            return DataUtils.getTableDataValue(data, rowIndex, columnIndex);
        }


        public TableDataAdapter createDBTableDataAdapter(DBTableData tableData,
                                                         String sql) {
            if (tableData == null) return null;
            // The test compares references, so only the executer's own data table gets the special
            // adapter. Paged query pages hold getDataPageSize() rows; every other table uses the
            // inherited adapter.
            if (this.data != null && this.data == tableData) {
                if (perPage) {
                    return new LayerPageQueryAdapter(tableData.getDatabase(),
                            sql, tableData.getPageQuerySql(),
                            tableData.getParameters(), this.getDataPageSize());
                } else {
                    return new LayerAdapter(tableData.getDatabase(), sql);
                }
            } else {
                return super.createDBTableDataAdapter(tableData, sql);
            }
        }

        /**
         * Releases the calculator, this name space's maps, the report's table data and the
         * executer's own data, then unregisters the executer from the current thread. Errors
         * releasing data are logged, not rethrown.
         */
        protected void release() {
            if (calculator != null) {
                calculator.release();
            }
            if (lpns != null) {
                lpns.release();
            }
            releaseTableData(report);
            try {
                if (data != null) {
                    data.release();
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }

            SynchronizedSEList.removeSheetExecuter(Thread.currentThread());
        }


        private class LayerPageNameSpace extends AbstractNameSpace {
            private NameSpace parent;
            /**
             * crMap maps a template ColumnRow to an FArray of the values it produced on this page,
             * in expansion order. lcMap maps it to the last page cell created there, for merging.
             */
            private Map crMap;
            private Map lcMap;
            /**
             * -1 means no data row yet on this page (references throw RelayExecuteError), a value
             * of 0 or more is the absolute data row being expanded, and -2 means after expansion
             * (references return whole arrays).
             */
            private int rowIndex = -1;

            private LayerPageNameSpace(NameSpace parent) {
                super();
                this.parent = parent;
                crMap = new HashMap();
                lcMap = new HashMap();
            }

            private void reInit() {
                rowIndex = -1;
                crMap.clear();
                lcMap.clear();
            }

            private void putCrValue(ColumnRow cr, Object value) {
                FArray farray = (FArray) crMap.get(cr);
                if (farray == null) {
                    farray = new FArray();
                    crMap.put(cr, farray);
                }
                farray.add(value);
            }

            /**
             * Example: startRow 60 and rowIndex 62 give element 2 of the cell's array, or null if
             * fewer than 3 values were collected. A negative offset (rowIndex -2) returns the
             * whole array.
             */
            private Object getCurrentCrValue(ColumnRow cr) {
                if (rowIndex == -1) {
                    throw new RelayExecuteError();
                } else {
                    FArray farray = (FArray) crMap.get(cr);
                    if (farray == null || farray.length() == 0) {
                        return null;
                    } else {
                        if (rowIndex - startRow >= 0) {
                            if (farray.length() > rowIndex - startRow) {
                                return farray.elementAt(rowIndex - startRow);
                            } else {
                                return null;
                            }
                        } else {
                            return farray;
                        }
                    }
                }
            }

            public Function getMethod(Object methodName,
                                      Calculator cal) {
                // As constructed in this class the parent is null, so lookup falls to the
                // inherited method table.
                Function function = parent == null ? null
                        : parent.getMethod(methodName, cal);
                return function == null ? super.getMethod(methodName, cal) : function;
            }

            public Object getCellElementAttribute(ColumnRow cr,
                                                  Object attributeKey, Calculator cal) {
                return null;
            }

            /**
             * A name matching $$fr_totalRowCount (case ignored) gives totalDataRow. A single-cell
             * range is unwrapped to its ColumnRow, while multi-cell ranges give null. A CRAddress
             * gives rowIndex + 1, e.g. 62 for data row 61. A ColumnRow gives its value for the
             * current row.
             */
            public Object getVariable(Object key,
                                      Calculator cal) {
                Object retValue = null;
                if (parent != null) {
                    retValue = parent.getVariable(key, cal);
                }
                if (retValue != null) {
                    return retValue;
                } else {
                    // 根据情况指定的key值获取
                    // 1. 对于单点，计算之前设置的值便是该CR的值
                    // 2. 对于CRAddress返回当前数据行号
                    if (key instanceof String) {
                        if ("$$fr_totalRowCount".equalsIgnoreCase((String) key)) {
                            return new Integer(totalDataRow);
                        }
                    }
                    if (key instanceof ColumnRowRange) {
                        if (((ColumnRowRange) key).getTo() == null) {
                            ColumnRowLiteral crl = ((ColumnRowRange) key).getFrom();
                            key = crl == null ? null : crl.getTargetColumnRow();
                        } else {
                            return null;
                        }
                    } else if (key instanceof CRAddress) {
                        retValue = new Integer(rowIndex + 1);
                    }
                    if (key instanceof ColumnRow) {
                        retValue = getCurrentCrValue((ColumnRow) key);
                    }
                    if (retValue != null) {
                        return retValue;
                    }
                    return null;
                }
            }

            protected void release() {
                if (crMap != null) {
                    crMap.clear();
                }
                if (lcMap != null) {
                    lcMap.clear();
                }
            }
        }


    }

    /**
     * 导出时的Pageset，与普通的PageSet区别在于采用顺序查询
     */
    private class LayerExportPageSet extends LayerPageSet {
        /**
         * Index of the last page served; a request for an earlier page forces a full rebuild,
         * because reading is sequential.
         */
        private int last_page_index = -1;

        LayerExportPageSet(PaperSetting paper, boolean isPage) {
            super(paper);
            // Set after super(paper) and before any page is built, so the flag decides whether
            // execute repeats header and footer rows on exported pages.
            this.isPage = isPage;
        }

        protected boolean isPageQuery() {
            // Makes the executer built by the inherited reInit and initPageInfo use LayerAdapter
            // instead of a paged query.
            return false;
        }

        public ReportPage getPage(int i) {
            if (i < 0) {
                return null;
            }
            // Going backwards calls reInit to rebuild the executer and its data adapter, then
            // retries from a fresh state; forward or equal indexes go straight to the inherited
            // getPage.
            if (i < last_page_index) {
                reInit();
                last_page_index = -1;
                return getPage(i);
            } else {
                last_page_index = i;
                return super.getPage(i);
            }
        }

        public PageSet getTraversingCase() {
            return this;
        }

        public void release() {
            // Releases only this set's own executer; the case list of the parent type is not
            // walked here.
            if (se != null) {
                se.release();
                se = null;
            }
        }
    }

    public class LayerPageSet extends PageSet {
        // pageSet支持从pageNumber=1页取至totalPages
        private PageInfo pageInfo;
        /**
         * Index of the vertical page whose report is held in pageReport, so successive column
         * pages of one vertical page reuse one execute call.
         */
        private int last_row_index = -1;
        private Report pageReport = null;
        protected LayerPageSE se = null;
        protected boolean isPage = true;
        /**
         * Export page sets handed out by getTraversingCase; they are released together with this
         * set.
         */
        private List case4traversingList = new ArrayList(2);
        private PaperSetting paperSetting;
        /**
         * Half-open column ranges, one per horizontal page; with no columns it keeps just the
         * initial FT(0, 1).
         */
        private List page_column_index_ft_list = new ArrayList();
        private int paperPaintHeight;

        private LayerPageSet(PaperSetting paperSetting) {
            this.paperSetting = paperSetting;
        }

        /**
         * 该方法只初始化Page信息
         */
        private void initPageInfo() {
            // Paper size minus margins, and for height also header and footer heights, is
            // multiplied by 96. Orientation 1 swaps width and height. Without a paper setting both
            // limits are Integer.MAX_VALUE, so columns are never split and rows never scaled.
            ReportSettings set = ReportUtils.getReportSettings(packee);
            int paperPaintWidth;
            if (paperSetting == null) {
                paperPaintWidth = Integer.MAX_VALUE;
                paperPaintHeight = Integer.MAX_VALUE;
            } else {
                PaperSize ps = paperSetting.getPaperSize();
                Margin margin = paperSetting.getMargin();
                double paperWidth = ps.getWidth();
                double paperHeight = ps.getHeight();
                if (paperSetting.getOrientation() == 1) {
                    paperWidth = ps.getHeight();
                    paperHeight = ps.getWidth();
                }
                paperPaintWidth = (int) ((paperWidth - margin.getLeft() - margin.getRight()) * 96);
                paperPaintHeight = (int) ((paperHeight - margin.getTop() - margin.getBottom()
                        - set.getHeaderHeight() - set.getFooterHeight()) * 96);
            }
            DynamicValueList list = ReportHelper.getColumnWidthList(packee);
            int tw = 0;
            // horizonalMore
            FT ft = new FT(0, 1);
            page_column_index_ft_list.add(ft);
            // 按纸张宽度将列划分到各页
            for (int r = 0, len = packee.getColumnCount(); r < len; r++) {
                tw += list.get(r);
                if (tw > paperPaintWidth) {
                    ft = new FT(r, r + 1);
                    page_column_index_ft_list.add(ft);
                    tw = list.get(r);
                } else {
                    ft.setTo(r + 1);
                }
            }
            // Creating the executer runs its whole setup, including data row counting, so the
            // total page count below is known right away.
            se = new LayerPageSE(LayerPageReport.this, packee, parameterMap, isPageQuery(), paperPaintHeight);
            pageInfo = new PageInfo(se.verticalTotalPageCount * page_column_index_ft_list.size());
        }

        protected boolean isPageQuery() {
            return true;
        }

        public ReportPage getPage(int i) {
            // Callers pass a zero-based index. Example with 3 column ranges and i = 4: i becomes
            // 5, (5 - 1) / 3 = 1 runs vertical page 2, and (5 - 1) % 3 = 1 picks the second column
            // range.
            i = i + 1;
            if (se == null) {
                initPageInfo();
            }
            if (!hasPage(i)) {
                return null;
            }
            //horizonal more与分页
            int horizonal_more_index = (i - 1) / page_column_index_ft_list.size();
            // execute runs only when the vertical page changes, so walking pages in order executes
            // each vertical page once.
            if (horizonal_more_index != last_row_index) {
                createPageReport(horizonal_more_index + 1);
            }
            last_row_index = horizonal_more_index;
            if (pageReport == null) {
                return null;
            }
            int vertical_index = (i - 1) % page_column_index_ft_list.size();
            // Each page shows every row of the built report but only one column range, and is
            // given its column-range and data-page positions.
            ReportPage rp = new ReportPage(pageReport,
                    new PageInfo(pageInfo.getTotalPages()),
                    paperSetting, new FT[]{new FT(0, pageReport.getRowCount())},
                    new FT[]{(FT) page_column_index_ft_list.get(vertical_index)},
                    vertical_index + 1, last_row_index + 1);
            rp.setCurrentPageNumber(i);
            return rp;
        }

        public boolean sizePredictable() {
            return true;
        }

        public int size() {
            // Calling size() builds the executer, so it may query the data just to count rows.
            if (se == null) {
                initPageInfo();
            }
            return pageInfo.getTotalPages();
        }

        public boolean pageCached() {
            return false;
        }

        public PageSet getTraversingCase() {
            return getTraversingCase(true);
        }

        public PageSet getTraversingCase(boolean isPage) {
            // Each call returns a new sequential set sharing this paper setting; isPage becomes
            // the repeat-rows flag passed to execute.
            LayerExportPageSet ps = new LayerExportPageSet(this.paperSetting, isPage);
            case4traversingList.add(ps);
            return ps;
        }

        private boolean hasPage(int i) {
            return (i >= 1 && i <= pageInfo.getTotalPages());
        }

        protected void reInit() {
            // release() also releases every traversing case created so far. The new executer
            // reuses the already measured paperPaintHeight and column ranges, and clearing
            // last_row_index and pageReport forces the next getPage to execute again.
            release();
            se = new LayerPageSE(LayerPageReport.this, packee, parameterMap, isPageQuery(), paperPaintHeight);
            pageInfo = new PageInfo(se.verticalTotalPageCount * page_column_index_ft_list.size());
            last_row_index = -1;
            pageReport = null;
        }

        private void createPageReport(int i) {
            // isPage is passed as the repeat-rows flag, so header and footer rows are copied only
            // when it is true.
            pageReport = se.execute(i, isPage);
        }

        public void release() {
            // Frees this set's executer first, then each export set it handed out; getPage or
            // size() afterwards rebuilds the executer.
            if (se != null) {
                se.release();
                se = null;
            }
            for (int i = 0; i < case4traversingList.size(); i++) {
                ((PageSet) case4traversingList.get(i)).release();
            }
        }
    }
}
