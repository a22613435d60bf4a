/*
 * Holds the shared state of a grid report: a cell store (CellCase), mostly reached through
 * delegating methods, per-row height and per-column width lists, an ordered list of floating
 * elements, settings, page attributes and per-page-type header and footer tables. Row and column
 * insertions and removals first change the cell store and then run a MOD_COLUMN_ROW object through
 * __mod_column_row, which shifts the matching size list and rewrites the formula text of every
 * remaining cell. The two shrink-to-fit methods enlarge the rows or columns a cell covers, using
 * the preferred size PaintUtils computes and spreading the increase over the non-zero tracks.
 * readXML is called once per child tag and fills the same fields that writeXML emits. clone,
 * cloneWithoutCellCase and deriveClearReportWithReadOnlyAttr give copies that differ in which
 * parts are copied, shared or reset, and subclasses supply the cell element type through
 * createDefaultCellElementCase.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.SheetPageGenerator;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.io.xml.HFElementXML;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.util.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public abstract class AbstractReport implements Report {

    /**
     * Per-row heights, indexed by row; the row MODs insert and remove entries to follow row
     * changes, and readXML replaces the whole list from the RowHeight tag. The constructor
     * arguments match those used again in deriveClearReportWithReadOnlyAttr.
     */
    public DynamicValueList rowHeightList_DEC = new DynamicValueList(19, 50);
    /**
     * Per-column widths, handled like the row heights but through the column MODs and the
     * ColumnWidth tag.
     */
    public DynamicValueList columnWidthList_DEC = new DynamicValueList(72, 20);

    /**
     * Order matters: bringFloatElementToFront moves an element to the end of this list and
     * sendFloatElementToBack moves it to the start, and writeXML writes elements in list order.
     */
    protected List floatElementList = new ArrayList();

    /**
     * Cell store behind most cell methods; the constructor sets a DefaultCellCase,
     * cloneWithoutCellCase4Report nulls it in the copy, and setCellCase replaces it.
     */
    private CellCase cellcase; 

    protected ReportSettings reportSettings = null; 

    protected ReportPageAttr reportPageAttr = null;

    /**
     * Keyed by Integer report page type; getHeader creates an entry only for key 0. footerHash
     * follows the same rules.
     */
    protected Hashtable headerHash = new Hashtable(); 

    protected Hashtable footerHash = new Hashtable();

    protected FineBook fineBook;

    /**
     * initReportAttributes runs before cellcase is assigned, so an override of it sees cellcase
     * still null.
     */
    public AbstractReport() {
        initReportAttributes();
        this.cellcase = new DefaultCellCase();
    }
    
    /**
     * Overridable hook; the base version only creates default settings and leaves reportPageAttr
     * null.
     */
    protected void initReportAttributes(){
        this.reportSettings = new ReportSettings(); 
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportPageAttr getReportPageAttr() {
        return reportPageAttr;
    }

    public void setReportPageAttr(ReportPageAttr reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    /**
     * Returns the header stored for the page type; a missing entry for type 0 is created and
     * stored on first call, while any other missing type returns null. Example: on a new report
     * getHeader(0) gives a fresh ReportHF and getHeader(1) gives null.
     */
    public ReportHF getHeader(int reportPageIndex) {
        ReportHF reportHF = (ReportHF) headerHash.get(new Integer(reportPageIndex));
        if (reportHF == null && reportPageIndex == 0) {
            reportHF = new ReportHF();
            headerHash.put(new Integer(reportPageIndex), reportHF);
        }
        return reportHF;
    }

    /**
     * A null header removes the entry, so a later getHeader(0) creates a new default one.
     */
    public void setHeader(int reportPageIndex, ReportHF reportHF) {
        if (reportHF == null) {
            headerHash.remove(new Integer(reportPageIndex));
        } else {
            headerHash.put(new Integer(reportPageIndex), reportHF);
        }
    }

    /**
     * Same lazy creation as getHeader, but over footerHash.
     */
    public ReportHF getFooter(int reportPageIndex) {
        ReportHF reportHF = (ReportHF) footerHash.get(new Integer(reportPageIndex));
        if (reportHF == null && reportPageIndex == 0) {
            reportHF = new ReportHF();
            footerHash.put(new Integer(reportPageIndex), reportHF);
        }
        return reportHF;
    }

    public void setFooter(int reportPageIndex, ReportHF reportHF) {
        if (reportHF == null) {
            footerHash.remove(new Integer(reportPageIndex));
        } else {
            footerHash.put(new Integer(reportPageIndex), reportHF);
        }
    }

    public void addCellElement(CellElement cellElement, boolean notify) {
        cellcase.add(cellElement, notify);
    }

    /**
     * Returns null both for an empty position and for a cell whose value is null.
     */
    public Object getCellValue(int column, int row) {
        CellElement cellElement = (CellElement) cellcase.get(column, row);
        return cellElement != null ? cellElement.getValue() : null;
    }

    /**
     * Writes into an existing cell in place; otherwise creates a DefaultCellElement at that
     * position and adds it with notification.
     */
    public void setCellValue(int column, int row, Object value) {
        CellElement cellElement = (CellElement) cellcase.get(column, row);
        if (cellElement != null) {
            cellElement.setValue(value);
        } else {
            cellElement = new DefaultCellElement(column, row, value);
            cellcase.add(cellElement, true);
        }
    }

    public CellElement getCellElement(int column, int row) {
        return (CellElement) cellcase.get(column, row);
    }

    /**
     * Removes only when the store holds this very instance at the element's column and row; a
     * different element at that spot is left alone and false is returned. A null argument counts
     * as success.
     */
    public boolean removeCellElement(CellElement cellElement) {
        if (cellElement == null) {
            return true;
        }
        if (cellcase.get(cellElement.getColumn(), cellElement.getRow()) == cellElement) {
            cellcase.removeCell(cellElement.getColumn(), cellElement.getRow());
            return true;
        }
        return false;
    }

    public CellElement removeCellElement(int column, int row) {
        return (CellElement) cellcase.removeCell(column, row);
    }

    public void removeAllCellElements() {
        cellcase.clear();
    }

    /**
     * The cell store is changed first, then __mod_column_row shifts the row heights and rewrites
     * formulas of the cells that remain. insertRow, removeColumn and insertColumn follow the same
     * order with their own MOD.
     */
    public void removeRow(int row) {
        cellcase.removeRow(row);
        __mod_column_row(new RemoveRowMOD(row));
    }

    public void removeColumn(int column) {
        cellcase.removeColumn(column);
        __mod_column_row(new RemoveColumnMOD(column));
    }

    public void insertRow(int row) {
        cellcase.insertRow(row);
        __mod_column_row(new InsertRowMOD(row));
    }

    public void insertColumn(int column) {
        cellcase.insertColumn(column);
        __mod_column_row(new InsertColumnMOD(column));
    }

    public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    public int getRowCount() {
        return cellcase.getRowCount();
    }

    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return cellcase.intersect(column, row, columnSpan, rowSpan);
    }

    public Iterator getColumn(int column) {
        return cellcase.getColumn(column);
    }

    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    /**
     * Collects every stored cell in rows row1..row2 and columns column1..column2, keeps the first
     * one met in row-major order and drops the rest. The kept cell, or a new empty one, is moved
     * to the top-left corner and given the spans. Example: merge(2, 3, 1, 2) with cells at (1,2)
     * and (2,3) keeps the (1,2) cell, removes the other, and sets column span 2 and row span 2.
     */
    public void merge(int row1, int row2, int column1, int column2) {
        CellElement c = null;
        for (int i = row1; i <= row2; i++)
            for (int j = column1; j <= column2; j++) {
                CellElement tc = (CellElement) cellcase.get(j, i);
                if (tc != null) {
                    if (c == null)
                        c = tc;
                    // The kept cell is removed too, which takes it out of its old position so it
                    // can be re-added at the corner.
                    cellcase.removeCell(tc.getColumn(), tc.getRow());
                }
            }
        if (c != null) {
            c.setColumn(column1);
            c.setRow(row1);
            c.setColumnSpan(column2 - column1 + 1);
            c.setRowSpan(row2 - row1 + 1);
        } else
            c = new DefaultCellElement(column1, row1, column2 - column1 + 1, row2 - row1 + 1,
                    null);
        // Re-adding is needed because the cell's position and spans changed after it was removed
        // from the store.
        cellcase.add(c, true);
    }

    public void recalculateCellCase() {
        // Skips quietly when the store is null, as in a copy made by cloneWithoutCellCase.
        if (cellcase != null) {
            cellcase.recalculate();
        }
    }
    
    public void setCellCase(CellCase cellcase){
    	this.cellcase = cellcase;
    }
    
    protected CellCase getCellCase(){
        return this.cellcase;
    }

    public void cacheCellElement(int depleted, int serializable, boolean bool) {
        cellcase.toCache(depleted, serializable, bool);
    }

    public void releaseCellElementCache() {
        cellcase.releaseCache();
    }

    /**
     * super.clone copies field references, so the helper below replaces the mutable parts; the
     * copy's cellcase ends up null, and its cell methods need setCellCase before use.
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        AbstractReport abstractReport = (AbstractReport) super.clone();
        
        cloneWithoutCellCase4Report(abstractReport);
        
        return abstractReport;
    }   
    
    protected void cloneWithoutCellCase4Report(AbstractReport report) throws CloneNotSupportedException{
        
        if(report == null){
            return;
        }
        
        // Both size lists are replaced by their clone() results instead of the references
        // super.clone copied.
        report.rowHeightList_DEC = (DynamicValueList) rowHeightList_DEC.clone();
        report.columnWidthList_DEC = (DynamicValueList) columnWidthList_DEC.clone();

        List floatElementList1 = null;
        try {
            // Creates an empty list of the same runtime class by reflection, then fills it with
            // clones of each floating element. If that class can't be loaded or instantiated, the
            // failure is only logged and the copy keeps the list reference super.clone gave it,
            // the same list this report uses.
            floatElementList1 = (List) FRCoreContext.classForName(floatElementList.getClass()
                    .getName()).newInstance();
        } catch (ClassNotFoundException ce) {
            FRContext.getLogger().log(Level.WARNING, ce.getMessage(), ce);
        } catch (InstantiationException ie) {
            FRContext.getLogger().log(Level.WARNING, ie.getMessage(), ie);
        } catch (IllegalAccessException iae) {
            FRContext.getLogger().log(Level.WARNING, iae.getMessage(), iae);
        }
        if (floatElementList1 != null) {
            for (int i = 0, size = floatElementList.size(); i < size; i++)
                floatElementList1.add(((FloatElement) floatElementList.get(i)).clone());
            report.floatElementList = floatElementList1;
        }

        report.cellcase = null;

        if (getReportSettings() != null) {
            report.setReportSettings((ReportSettings) getReportSettings().clone());
        }
        

        ReportPageAttr rpa = getReportPageAttr();
        if (rpa != null) {
            report.setReportPageAttr((ReportPageAttr) rpa.clone());
        }

        // Each header is cloned into a new table under the same page-type key; the footer loop
        // below does the same for footers.
        Hashtable ht = new Hashtable();
        for (Enumeration e = headerHash.keys(); e.hasMoreElements();) {
            Object pageIndex = e.nextElement();
            ReportHF hf = (ReportHF) headerHash.get(pageIndex);
            ht.put(pageIndex, hf.clone());
        }
        report.headerHash = ht;

        ht = new Hashtable();
        for (Enumeration e = footerHash.keys(); e.hasMoreElements();) {
            Object pageIndex = e.nextElement();
            ReportHF hf = (ReportHF) footerHash.get(pageIndex);
            ht.put(pageIndex, hf.clone());
        }
        report.footerHash = ht;        
    }
    
    
    /**
     * Shallow copy that shares settings, page attributes, header and footer tables and the book
     * with this report, but starts with an empty DefaultCellCase, no floating elements and size
     * lists built with the same arguments as the field initializers.
     */
    public Object deriveClearReportWithReadOnlyAttr() throws CloneNotSupportedException{
       AbstractReport abstractReport = (AbstractReport)super.clone();
       abstractReport.cellcase = new DefaultCellCase();
       abstractReport.floatElementList = new ArrayList();
       abstractReport.rowHeightList_DEC = new DynamicValueList(19, 50);
       abstractReport.columnWidthList_DEC = new DynamicValueList(72, 20);
       return abstractReport;
    }


    public FineBook getBook(){
        return fineBook;
    }
    
    /**
     * Pages come from a SheetPageGenerator built over this report and the given paper setting.
     */
    public PageSet generateReportPageSet(PaperSetting paperSetting) {
        return new ArrayPageSet(new SheetPageGenerator(this, paperSetting).getReportPages(), false);
    }
    
    protected void setBook(FineBook book){
        this.fineBook = book;
    }
    
    public void addCellElement(CellElement cellElement) {
        addCellElement(cellElement, true);
    }
    
    
    /**
     * Applies a row/column change to the row heights, column widths and
     * the formulas of all cell elements.
     *
     * @param modC_R the change to apply, may be null
     * @return the applied change, or null if nothing was applied
     */     
    protected Object __mod_column_row(MOD_COLUMN_ROW modC_R) {
        // A MOD intercepts when its index is negative; then nothing changes and null is returned.
        if (modC_R == null || modC_R.intercept()) {
            return null;
        }

        // Size lists are shifted once, before the per-cell loop.
        modC_R.mod_cwidth_rheight();

        // This class calls only mod_cwidth_rheight and, through insertChangeCellElement,
        // mod_fm_statement; mod_columnrow and mod_condition are not called in this class.
        for (Iterator cellIter = cellIterator(); cellIter.hasNext();) {
            insertChangeCellElement((CellElement) cellIter.next(), modC_R);
        }
        return modC_R;
    }
    
    
    
    /**
     * Row removal: later rows move up by one. Example with row_index 3: a ColumnRow at row 5
     * becomes row 4, one at row 3 or above is unchanged.
     */
    private class RemoveRowMOD implements MOD_COLUMN_ROW {

        private int row_index;
        
        public RemoveRowMOD(int row_index) {
            super();
            this.row_index = row_index;
        }
        
        public boolean intercept() {
            return row_index < 0;
        }
        
        public ColumnRow mod_columnrow(ColumnRow cr) {
            if (cr != null && cr.getRow() > row_index) {
                cr = ColumnRow.valueOf(cr.getColumn(), cr.getRow() - 1);
            }

            return cr;
        }        
        
        public void mod_condition(Condition c){
            LiteConditionUtils.convertLiteConditionWhenRemoveRow(c, row_index);
        }
        
        
        public void mod_cwidth_rheight() {
            rowHeightList_DEC.remove(row_index);
        }        
        
        public String mod_fm_statement(String stmt) {
            // ScriptUtils.moveRow gets the removed row and a shift of -1.
            return ScriptUtils.moveRow(stmt, row_index, -1);
        }        
    }
    
    /**
     * Row insertion uses >=, so a reference at the inserted row itself moves down. Example with
     * row_index 3: rows 3 and 5 become 4 and 6, row 2 stays.
     */
    private class InsertRowMOD implements MOD_COLUMN_ROW{

        private int row_index;
        
        public InsertRowMOD(int row_index) {
            super();
            this.row_index = row_index;
        }
        
        
        public boolean intercept() {
            return row_index < 0;
        }
        
        public ColumnRow mod_columnrow(ColumnRow cr) {
            if (cr != null && cr.getRow() >= row_index) {
                cr = ColumnRow.valueOf(cr.getColumn(), cr.getRow() + 1);
            }

            return cr;
        }                
        
        public void mod_condition(Condition c){
            LiteConditionUtils.convertLiteConditionWhenInsertRow(c, row_index);
        }
        
        public String mod_fm_statement(String stmt) {
            return ScriptUtils.moveRow(stmt, row_index, 1);
        }        
        
        public void mod_cwidth_rheight() {
            rowHeightList_DEC.insert(row_index);
        }        
    }    
    
    /**
     * Column removal: with column_index 2 a ColumnRow at column 4 becomes column 3, while columns
     * up to 2 stay.
     */
    private class RemoveColumnMOD implements MOD_COLUMN_ROW {

        private int column_index;
        
        public RemoveColumnMOD(int column_index) {
            super();
            this.column_index = column_index;
        }
        
        public boolean intercept() {
            return column_index < 0;
        }
        
        
        public ColumnRow mod_columnrow(ColumnRow cr) {
            if (cr != null && cr.getColumn() > column_index) {
                cr = ColumnRow.valueOf(cr.getColumn() - 1, cr.getRow());
            }

            return cr;
        }        
        
        public void mod_condition(Condition c){
            LiteConditionUtils.convertLiteConditionWhenRemoveCol(c, column_index);
        }                

        public void mod_cwidth_rheight() {
            columnWidthList_DEC.remove(column_index);
        }        
        
        public String mod_fm_statement(String stmt) {
            return ScriptUtils.moveColumn(stmt, column_index, -1);
        }        
    }
    
    /**
     * Column insertion: a ColumnRow at or right of column_index moves one column right, e.g.
     * column 2 becomes 3 when column_index is 2.
     */
    private class InsertColumnMOD implements MOD_COLUMN_ROW{

        private int column_index;
        
        public InsertColumnMOD(int column_index) {
            super();
            this.column_index = column_index;
        }
        
        
        public boolean intercept() {
            return column_index < 0;
        }
        
        public ColumnRow mod_columnrow(ColumnRow cr) {
            if (cr != null && cr.getColumn() >= column_index) {
                cr = ColumnRow.valueOf(cr.getColumn() + 1, cr.getRow());
            }

            return cr;
        }                
        
        public void mod_condition(Condition c){
            LiteConditionUtils.convertLiteConditionWhenInsertCol(c, column_index);
        }                

        public void mod_cwidth_rheight() {
            columnWidthList_DEC.insert(column_index);
        }        
        
        public String mod_fm_statement(String stmt) {
            return ScriptUtils.moveColumn(stmt, column_index, 1);
        }        
    }
    
    
    
    
    /**
     * One change of rows or columns, applied by __mod_column_row; each implementation holds its
     * index and works on the outer report's size lists.
     */
    protected interface MOD_COLUMN_ROW{
        /**
         * Returns true if the change must not be applied.
         */
        boolean intercept();

        /**
         * Adjusts the row heights or column widths.
         */
        void mod_cwidth_rheight();

        /**
         * Returns the formula text rewritten for the change; insertChangeCellElement passes the
         * content without its first character.
         */
        String mod_fm_statement(String stmt);
        
        /**
         * Adjusts the given ColumnRow, may be null.
         *
         * @param cr ColumnRow
         * @return the adjusted ColumnRow
         */
        ColumnRow mod_columnrow(ColumnRow cr);
        
        
        /**
         * Adjusts the given condition.
         * @param c the condition
         */
        void mod_condition(Condition c);
    }
    

    /**
     * Only Formula values are rewritten; the content loses its first character before going to
     * mod_fm_statement, so it must be non-empty. Other values are left as they are.
     */
    protected void insertChangeCellElement(CellElement cellElement, MOD_COLUMN_ROW modC_R) {
        Object value = cellElement.getValue();
        if (value instanceof Formula) {
            Formula fm = (Formula) value;
            fm.setContent(modC_R.mod_fm_statement(fm.getContent().substring(1)));
        }
    }
    

    public int getRowHeight(int i) {
        return rowHeightList_DEC.get(i);
    }

    /**
     * Negative heights are stored as 0; rows with height 0 are skipped when the shrink-to-fit
     * methods spread extra height.
     */
    public void setRowHeight(int i, int height) {
        if (height < 0) {
            height = 0;
        }
        this.rowHeightList_DEC.set(i, height);
    }

    public int getColumnWidth(int i) {
        return columnWidthList_DEC.get(i);
    }

    /**
     * Negative widths are clamped to 0 the same way.
     */
    public void setColumnWidth(int i, int width) {
        if (width < 0) {
            width = 0;
        }
        this.columnWidthList_DEC.set(i, width);
    }
    
    
    public void addFloatElement(FloatElement floatElement) {
        floatElementList.add(floatElement);
    }

    /**
     * Returns the first element whose name matches by ComparatorUtils.equals; null when none
     * matches.
     */
    public FloatElement getFloatElement(String name) {
        for (int i = 0, size = floatElementList.size(); i < size; i++) {
            FloatElement fe = (FloatElement) floatElementList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                return fe;
            }
        }
        return null;
    }

    public Iterator floatIterator() {
        return floatElementList.iterator();
    }

    /**
     * Searches from the end, so with duplicate names it removes the last match, unlike
     * getFloatElement which finds the first.
     */
    public FloatElement removeFloatElement(String name) {
        for (int i = floatElementList.size() - 1; i >= 0; i--) {
            FloatElement fe = (FloatElement) floatElementList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                floatElementList.remove(i);
                return fe;
            }
        }
        return null;
    }

    /**
     * Returns false when the element is absent; indexOf and remove both match by equals.
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);
        boolean flag = false;

        if (index >= 0) {
            flag = floatElementList.remove(floatElement);
        }

        return flag;
    }

    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * Moves the element to the end of the list; an absent or already-last element leaves the list
     * unchanged.
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        if (index == -1 || index == floatElementList.size() - 1) {
            return;
        }

        floatElementList.remove(index);
        floatElementList.add(floatElement);
    }

    /**
     * Moves the element to index 0; an absent or already-first element leaves the list unchanged.
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        if (index == -1 || index == 0) {
            return;
        }

        floatElementList.remove(index);
        floatElementList.add(0, floatElement);
    }

    /**
     * Swaps with the next element, one step toward the end of the list.
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        if (index == -1 || index == floatElementList.size() - 1) {
            return;
        }

        Utils.swap(floatElementList, index, index + 1);
    }

    /**
     * Swaps with the previous element, one step toward the start of the list.
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        int index = floatElementList.indexOf(floatElement);

        if (index == -1 || index == 0) {
            return;
        }

        Utils.swap(floatElementList, index, index - 1);
    }

    /**
     * Enlarges the rows covered by the cell element so that its content fits.
     *
     * @param cellElement the cell element
     */     
    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        if (cellElement == null) {
            return;
        }

        // rHeight is what getRangeValue gives for rows rs to rs+rr (end exclusive) and is used
        // below as the current height of the covered rows. A zero value, or a column value under
        // 5, ends the method without change.
        int rs = cellElement.getRow();
        int rr = cellElement.getRowSpan();
        int rHeight = rowHeightList_DEC.getRangeValue(rs, rs + rr);
        if (rHeight == 0) {
            return;
        }
        int colW = columnWidthList_DEC.getRangeValue(cellElement.getColumn(),
                cellElement.getColumn() + cellElement.getColumnSpan());

        if (colW < 5) {
            return;
        }

        // PaintUtils computes the height the content needs at that width.
        int preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement, colW);

        // A single row only grows, never shrinks, and a row of height 0 stays at 0.
        if (rr == 1) {
            if (rowHeightList_DEC.get(rs) > 0) {
                rowHeightList_DEC.set(rs, Math.max(preferredHeight, rowHeightList_DEC.get(rs)));
            }
        } else {
            // For spanned rows the shortfall is split evenly over the non-zero rows. Example: a
            // shortfall of 10 over 3 non-zero rows adds 3 to each, then the remainder 1 goes to
            // the first non-zero row, so the rows grow by 10 in all.
            int heightDiff = preferredHeight - rHeight;
            if (heightDiff > 0) {
                int rowSpan_NotZero = rr;
                int end_Row = rs + rr - 1;
                for (int i = rs; i <= end_Row; i++) {
                    if (rowHeightList_DEC.get(i) == 0) {
                        rowSpan_NotZero--;
                    }
                }
                for (int i = rs; i <= end_Row; i++) {
                    if (rowHeightList_DEC.get(i) > 0) {
                        rowHeightList_DEC.set(i, (rowHeightList_DEC.get(i) + heightDiff
                                / rowSpan_NotZero));
                    }
                }
               
                // j counts how many of the heightDiff % rowSpan_NotZero leftover units have been
                // handed out, one per non-zero row from the top.
                int j = 0;
               
                for (int i = rs; i <= end_Row; i++) {
                    if (j < heightDiff % rowSpan_NotZero) {
                        if (rowHeightList_DEC.get(i) > 0) {
                            rowHeightList_DEC.set(i, rowHeightList_DEC.get(i) + 1);
                            j++;
                        }
                    }
                }
               
                CellPageAttr attr = cellElement.getCellPageAttr();
                Style style = cellElement.getStyle();
                if (style == null) {
                    style = Style.DEFAULT_STYLE;
                }

                
                // Line alignment runs only for cells with page attributes that are not repeated,
                // with rotation, vertical text and text style all 0, and more than one non-zero
                // row.
                boolean isMultiPage = attr != null && !attr.isRepeat();
                if (isMultiPage && style.getRotation() == 0 && style.getVerticalText() == 0
                        && style.getTextStyle() == 0 && rowSpan_NotZero != 1) {

                    // align the row breaks to whole text lines
                    int layerHeight = GraphHelper.getFontMetrics(style.getFRFont()).getHeight()
                            + style.getLineSpacing();
                    int paraSpacing = style.getSpacingBefore();

                    // Each non-last row is padded so its height minus the carried value is a whole
                    // number of lines, and the next row gives that padding back; the last row
                    // gives back the final carry, so the total is kept. Example: spacing before 4,
                    // line height 16, rows 30, 30, 30: first becomes 36 (pad 6), second 30 + 8 - 6
                    // = 32, last 30 - 8 = 22, total still 90.
                    j = 1;
                    
                    for (int i = rs; i <= end_Row; i++) {
                        if (rowHeightList_DEC.get(i) > 0) {                            
                            int baseValue = paraSpacing;
                            // baseValue holds the padding added to the previous non-zero row, or
                            // the spacing before for the first one.
                            if (j == rowSpan_NotZero) {
                                rowHeightList_DEC.set(i, rowHeightList_DEC.get(i) - baseValue);
                            } else {
                                paraSpacing = (rowHeightList_DEC.get(i) - baseValue)
                                        % layerHeight;
                                if (paraSpacing != 0) {
                                    paraSpacing = layerHeight - paraSpacing;
                                }
                                rowHeightList_DEC.set(i, rowHeightList_DEC.get(i) + paraSpacing
                                        - (j == 1 ? 0 : baseValue));
                            }
                            j++;
                        }
                    }
                }
            }
        }
    }
        
        

    /**
     * Enlarges the columns covered by the cell element so that its content fits.
     *
     * @param ce the cell element
     */     
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        if (ce == null) {
            return;
        }

        int rs = ce.getRow();
        int rr = ce.getRowSpan();
        // Needed as the row height the preferred width is measured against.
        int rHeight = rowHeightList_DEC.getRangeValue(rs, rs + rr);
        int colW = columnWidthList_DEC.getRangeValue(ce.getColumn(), ce.getColumn()
                + ce.getColumnSpan());
        // A zero value for the covered columns ends the method without change.
        if (colW == 0) {
            return;
        }
        double preferredWidth = PaintUtils.getPreferredWidth(ce, rHeight);
        // A single column only widens to the preferred width, truncated to int.
        if (ce.getColumnSpan() == 1) {
            columnWidthList_DEC.set(ce.getColumn(), (int) Math.max(preferredWidth, columnWidthList_DEC.get(ce.getColumn())));
        } else {
            int end_Row = ce.getColumn() + ce.getColumnSpan() - 1;
            // inc is the missing width and may be fractional or negative.
            double inc = preferredWidth
                    - columnWidthList_DEC.getRangeValue(ce.getColumn(), end_Row + 1);
            
            int columnSpan_Not_Zero = ce.getColumnSpan();
            for (int i = ce.getColumn(); i <= end_Row; i++) {
                if(columnWidthList_DEC.get(i) == 0){
                    columnSpan_Not_Zero--;
                }
            }
            
            // Each non-zero column gets inc / columnSpan_Not_Zero, cut to int after adding.
            // Example: inc 7 over 3 non-zero columns adds 2 to each, then the loop below adds 1 to
            // the first non-zero column since 7 % 3 is 1.
            if (inc > 0) {
                for (int i = ce.getColumn(); i <= end_Row; i++) { 
                    if (columnWidthList_DEC.get(i) > 0) {
                        columnWidthList_DEC.set(i, (int)(columnWidthList_DEC.get(i)+ inc
                                / columnSpan_Not_Zero));
                    }
                }
            }
            // Leftover units go one per non-zero column from the left until j reaches inc %
            // columnSpan_Not_Zero.
            int j = 0;
            for (int i = ce.getColumn(); i <= end_Row; i++) {
                if (j < inc % columnSpan_Not_Zero) {
                    if(columnWidthList_DEC.get(i) > 0){
                        columnWidthList_DEC.set(i,columnWidthList_DEC.get(i)+ 1);
                        j++;
                    }
                }
            }
        }
    }


    /**
     * Called once per child tag of the report element; unknown tags are ignored.
     */
    public void readXML(XMLableReader reader) {
        if(!reader.isChildNode()){
            return;
        }
        
        final String tagName = reader.getTagName();
        
        // Version and XMLVersion go into the per-thread SynchronizedVersion, not into this report;
        // a non-numeric Version value throws NumberFormatException.
        if(tagName.equals("Version")){
            String str;
            if ((str = reader.getElementValue()) != null) {
                SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setVersion(Double.parseDouble(str));
            }                
        } else if(tagName.equals("XMLVersion")){
            String str;
            if ((str = reader.getElementValue()) != null) {
                SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(str);
            }                
        } else if (tagName.equals("Header")) {
             readReportHF(reader, true);
        } else if (tagName.equals("Footer")) {
             readReportHF(reader, false);
        } else if ("ReportSettings".equals(tagName) || "ReportSetting".equals(tagName)) {      
            ReportSettings settings = getReportSettings();
            if(settings == null){
                settings = new ReportSettings();
                setReportSettings(settings);
            }
            reader.readXMLObject(settings);            
        } else if("ReportPageAttr".equals(tagName)){
            ReportPageAttr rpa  = new ReportPageAttr();
            reader.readXMLObject(rpa);
            setReportPageAttr(rpa);
        } else if("StyleList".equals(tagName) || "CellStyleList".equals(tagName)){
            // Styles are collected into the per-thread SynchronizedStyleList rather than into this
            // report.
            final SynchronizedStyleList ssc = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if(!reader.isChildNode()){
                        return;
                    }
                    final String tn = reader.getTagName();
                    if("Style".equals(tn) || "CellStyle".equals(tn)){
                                                
                        ssc.addStyle(ReportXMLUtils.readFullStyle(reader));   
                    }
                }
                   
            });
        } else if("CellElementList".equals(tagName)){
            // Each child becomes a fresh element from createDefaultCellElementCase, added without
            // notification.
            reader.readXMLObject(new XMLReadable(){
                public void readXML(XMLableReader reader) {
                    if(!reader.isChildNode()){
                        return;
                    }
                    
                    CellElement ce = createDefaultCellElementCase();
                    reader.readXMLObject(ce);
                    addCellElement(ce, false);
                }                                
            });
        } else if (tagName.equals("RowHeight")) {
                // The lists are replaced whole; readDynamicValueList returns null when the tag has
                // no defaultValue attribute.
                this.rowHeightList_DEC = readDynamicValueList(reader);            
        } else if (tagName.equals("ColumnWidth")) {
                this.columnWidthList_DEC = readDynamicValueList(reader);            
        } else if(tagName.equals("FloatElementList")) {
            ReportXMLUtils.readReportFloatElementList(reader, this);
        } 
    }

    
    /**
     * Creates the cell element used when reading cell elements from XML.
     *
     * @return a new cell element
     */     
    protected abstract CellElement createDefaultCellElementCase();

    
    
    /**
     * Reads a header or footer and registers it for its report page type.
     *
     * @param reader
     * @param isHeader
     */     
    protected void readReportHF(XMLableReader reader, boolean isHeader) {
        // The new ReportHF is stored before its content is read, so the filling below changes the
        // object already in the table. A missing reportPageType means type 0; a non-numeric one
        // throws NumberFormatException.
        final ReportHF reportHF = new ReportHF();
        String indexString;

        if ((indexString = reader.getAttr("reportPageType")) != null) {
            if (isHeader) {
                setHeader(Integer.parseInt(indexString), reportHF);
            } else {
                setFooter(Integer.parseInt(indexString), reportHF);
            }
        } else {
            if (isHeader) {
                setHeader(0, reportHF);
            } else {
                setFooter(0, reportHF);
            }
        }

        String str;
        // printBackground is set only when the attribute is present; writeHF writes it only when
        // false.
        if ((str = reader.getAttr("printBackground")) != null) {
            reportHF.setPrintBackground(Boolean.valueOf(str));
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if(!reader.isChildNode()){
                    return;
                }
                
                String name = reader.getTagName();
                List l;
                if (name.equals("LeftList")) {
                    l = reportHF.getLeftList();
                    if (l == null) {
                        l = new ArrayList();
                        reportHF.setLeftList(l);
                    }
                    // Clearing first makes each list tag replace, rather than append to, any
                    // existing elements.
                    l.clear();
                    readHFElement(l, reader);
                } else if (name.equals("CenterList")) {
                    l = reportHF.getCenterList();
                    if (l == null) {
                        l = new ArrayList();
                        reportHF.setCenterList(l);
                    }
                    l.clear();
                    readHFElement(l, reader);
                } else if (name.equals("RightList")) {
                    l = reportHF.getRightList();
                    if (l == null) {
                        l = new ArrayList();
                        reportHF.setRightList(l);
                    }
                    l.clear();
                    readHFElement(l, reader);
                } else if (name.equals("Background")) {
                    reportHF.setBackground(BaseXMLUtils.readBackground(reader));
                }
            }            
        });
    }

    /**
     * Elements that HFElementXML returns as null are skipped.
     */
    private void readHFElement(final List elemList, XMLableReader reader) {
        reader.readXMLObject(new XMLReadable(){
            public void readXML(XMLableReader reader) {
                if(reader.isChildNode()){
                    HFElement elem = HFElementXML.readXML(reader);
                    if(elem != null){
                        elemList.add(elem);
                    }
                }
            }            
        });
    }    

    /**
     * Parses defaultValue as int, falling back to a double truncated toward zero, e.g. "19.5"
     * gives 19. The text is split on commas and each non-empty entry i is stored at index i, so
     * "20,,30" sets indexes 0 and 2 and leaves index 1 at the default. Without defaultValue the
     * result is null and the text is not read.
     */
    private DynamicValueList readDynamicValueList(XMLableReader reader) {
        String str;
        DynamicValueList dvl = null;
        if ((str = reader.getAttr("defaultValue")) != null) {
            try {
                dvl = new DynamicValueList(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                dvl = new DynamicValueList((int) (Double.parseDouble(str)));
            }
        }
        if (dvl != null && (str = reader.getElementValue()) != null) {
            String[] array = Utils.splitString(str, ',');
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null && array[i].length() > 0) {
                    dvl.set(i, (int) (Double.parseDouble(array[i])));
                }
            }
        }
        return dvl;
    }

    /**
     * Writes in a fixed order: settings, page attributes, headers, footers, row heights, column
     * widths, floating elements and cells. Header and footer order follows Hashtable enumeration,
     * which is unspecified.
     */
    public void writeXML(XMLPrintWriter writer) {
        ReportSettings settings = getReportSettings();
        if (settings != null) {
            // Settings write their own tag, while page attributes get the ReportPageAttr wrapper
            // here.
            settings.writeXML(writer);
        }

        ReportPageAttr rp = getReportPageAttr();
        if (rp != null) {
            writer.startTAG("ReportPageAttr");
            rp.writeXML(writer);
            writer.end();
        }

        for (Enumeration e = headerHash.keys(); e.hasMoreElements();) {
            Object pageIndex = e.nextElement();
            ReportHF hf = (ReportHF) headerHash.get(pageIndex);
            writeHF(writer, hf, true, ((Integer) pageIndex).intValue());
        }

        for (Enumeration e = footerHash.keys(); e.hasMoreElements();) {
            Object pageIndex = e.nextElement();
            ReportHF hf = (ReportHF) footerHash.get(pageIndex);
            writeHF(writer, hf, false, ((Integer) pageIndex).intValue());
        }

        writer.startTAG("RowHeight");
        writeDynamicValueList(writer, this.rowHeightList_DEC);
        writer.end();

        writer.startTAG("ColumnWidth");
        writeDynamicValueList(writer, this.columnWidthList_DEC);
        writer.end();

        // The FloatElementList tag is written only when there are floating elements;
        // CellElementList is always written, even when empty, and needs cellcase to be non-null.
        int fecount = floatElementList.size();
        if (fecount > 0) {
            writer.startTAG("FloatElementList");
            for (int ii = 0; ii < fecount; ii++) {
                ReportXMLUtils.writeFloatElement(writer, (FloatElement) floatElementList.get(ii));
            }
            writer.end();
        }

        writer.startTAG("CellElementList");
        Iterator cellIterator = cellcase.cellIterator();
        while (cellIterator.hasNext()) {
            ReportXMLUtils.writeCellElement(writer, (CellElement) cellIterator
                    .next());
        }
        writer.end();
    }

    /**
     * Writes a header or footer.
     *
     * @param writer the XML writer
     * @param reportHF the header or footer
     * @param isHeader true for a header, false for a footer
     * @param reportPageIndex the report page type
     */     
    private void writeHF(XMLPrintWriter writer, ReportHF reportHF, boolean isHeader,
                         int reportPageIndex) {
        if (isHeader) {
            writer.startTAG("Header");
        } else {
            writer.startTAG("Footer");
        }
        writer.attr("reportPageType", reportPageIndex);
        // Only a false printBackground is written; readReportHF leaves the ReportHF default when
        // the attribute is absent.
        if (!reportHF.isPrintBackground()) {
            writer.attr("printBackground", reportHF.isPrintBackground());
        }

        BaseXMLUtils.writeBackground(writer, reportHF.getBackground());

        List ll = reportHF.getLeftList();
        if (ll != null) {
            writeHFElementList(writer, ll, "LeftList");
        }

        ll = reportHF.getCenterList();
        if (ll != null) {
            writeHFElementList(writer, ll, "CenterList");
        }

        ll = reportHF.getRightList();
        if (ll != null) {
            writeHFElementList(writer, ll, "RightList");
        }
        writer.end();
    }

    private void writeHFElementList(XMLPrintWriter writer, List l, String name) {
        writer.startTAG(name);
        for (int i = 0; i < l.size(); i++) {
            HFElementXML.writeXML(writer, (HFElement) l.get(i));
        }
        writer.end();
    }

    /**
     * Writes entries from index 0 through size inclusive, so a list of size 2 produces three
     * comma-separated values; readDynamicValueList reads them back by position.
     */
    private void writeDynamicValueList(XMLPrintWriter writer, DynamicValueList valueList) {
        writer.attr("defaultValue", valueList.getDefaultValue());
        StringBuffer sb = new StringBuffer();
        int size = valueList.size();
        for (int i = 0; i <= size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(valueList.get(i));
        }
        writer.textNode(sb.toString());
    }

    /**
     * Full copy: everything cloneWithoutCellCase4Report copies plus a clone of the cell store.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractReport report = (AbstractReport) super.clone();
        
        clone4Report(report);
        
        return report;
    }
    
    protected Object clone4Report(AbstractReport report) throws CloneNotSupportedException{
        
        cloneWithoutCellCase4Report(report);
        
        
        // Replaces the null left by cloneWithoutCellCase4Report; this report's cellcase must be
        // non-null here.
        report.cellcase = (CellCase) cellcase.clone();
        
        return report;
    }    
    
    
    
}
