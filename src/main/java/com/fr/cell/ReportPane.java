/*
 * Provides the abstract Swing spreadsheet editing pane that places a cell grid, its column and row
 * headers, a corner piece and two scroll bars around one editing report, and runs clipboard,
 * format-brush, merge, unmerge, clear and undo commands against that report. Every command reads
 * the shared GridSelection, which is either in cell mode (type 0, a list of cell rectangles plus
 * an edit rectangle) or in float mode (type 1, a list of float element names), and then changes
 * the TemplateReport returned by getEditingReport. Key bindings installed by initInputActionMap
 * send Ctrl+X, Ctrl+C, Ctrl+V, Delete and Ctrl+Delete to these commands. Subclasses supply the
 * workbook, the backup template, undo snapshots and popup menus. Selection and data listeners are
 * notified only when fireGridSelectionChanged or fireReportDataChanged is called.
 */
package com.fr.cell;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.cell.clipboard.CellElementsClip;
import com.fr.cell.clipboard.ElementsTransferable;
import com.fr.cell.clipboard.FloatElementsClip;
import com.fr.cell.core.DynamicScrollBar;
import com.fr.cell.core.GUIConstants;
import com.fr.cell.core.GridUtils;
import com.fr.cell.core.RGridLayout;
import com.fr.cell.event.GridSelectionChangeEvent;
import com.fr.cell.event.GridSelectionChangeListener;
import com.fr.cell.event.ReportDataChangeEvent;
import com.fr.cell.event.ReportDataChangeListener;
import com.fr.cell.undo.UndoState;
import com.fr.cell.undo.UndoStateEdit;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.SheetUtils;
import com.fr.util.Utils;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

/**
 * Abstract because the template workbook, its backup and the backup switch are supplied by
 * subclasses; everything else here works on the single report set through setEditingReport.
 */
public abstract class ReportPane extends JComponent {

    /**
     * Starts null, and the paste, merge, clear and scroll code reads it through getEditingReport,
     * so setEditingReport has to run before those commands are used.
     */
    private TemplateReport _curReport = null; // 缺省是空的

    /**
     * The one selection every command reads. setGridSelection replaces it, while paste,
     * brushFormat, mergeCell, unMergeCell and innerClear change it in place.
     */
    private GridSelection gridSelelction = new GridSelection();

    /**
     * Mode for innerClear that removes the selected cell elements from the report entirely.
     */
    private static final int Clear_All = 0;

    /**
     * Mode for innerClear that sets the style of each selected cell element to null and keeps its
     * value.
     */
    private static final int Clear_Formats = 1;

    /**
     * Mode for innerClear that sets the value of each selected cell element to null and keeps its
     * style.
     */
    private static final int Clear_Contents = 2;

    /**
     * Created on first use by getUndoManager, which copies undoLimit into it at that moment only.
     */
    private UndoManager undoMananger;

    /**
     * The snapshot taken by the last undoRecord call; it is null until then, so the first recorded
     * edit pairs null with the first snapshot.
     */
    protected UndoState currentUndoState;

    /**
     * When false, undoRecord returns at once and no edit reaches the undo manager.
     */
    private boolean supportUndo = true;

    /**
     * Default of five undo steps, used only if set before getUndoManager first creates the
     * manager.
     */
    private int undoLimit = 5;

    /**
     * Only stored and returned by its getter and setter; no code in this class reads it.
     */
    private boolean undoCacheable = false;
    
    /**
     * When true, fireReportDataChanged runs SheetUtils.calculateDefaultParent on the editing
     * report before any data listener is told.
     */
    private boolean supportDefaultParentCalculate = true;

    /**
     * initComponents creates the grid only when this is still null, so an overriding
     * initComponents can assign its own before calling the superclass version; the same holds for
     * the row header, column header and corner below.
     */
    protected Grid grid;

    protected GridRow gridRow;

    protected GridColumn gridColumn;

    protected GridCorner gridCorner;

    /**
     * Created in initComponents on every call; setVerticalScrollBar only changes this field and
     * leaves the component already added to the layout in place.
     */
    protected JScrollBar verScrollBar;

    /**
     * Created in initComponents; the layout receives whatever horizontalBar returns, which is this
     * bar unless a subclass overrides that method.
     */
    protected JScrollBar horScrollBar;

    /**
     * Holds pairs of listener class and ReportDataChangeListener, keyed by the class cached in
     * reportDataChangeListenerClass.
     */
    private EventListenerList reportDataChangeListenerList = new EventListenerList();


    /**
     * Holds pairs of listener class and GridSelectionChangeListener, keyed by the class cached in
     * gridSelectionChangeListenerClass.
     */
    private EventListenerList gridSelectionChangeListenerList = new EventListenerList();

    /* 格子选择发生变换的事件 */
    private transient GridSelectionChangeEvent gridSelectionChangeEvent = null;

    /* 数据变换事件 */
    private transient ReportDataChangeEvent reportDataChangeEvent = null;

    //格式刷的开关
    private boolean isFormatBrush;

    // 列名栏是否可见
    private boolean columnHeaderVisible = true;

    // 行号栏是否可见
    private boolean rowHeaderVisible = true;

    // 垂直滚动条是否可见
    private boolean verticalScrollBarVisible = true;

    // 水平滚动条是否可见
    private boolean horizontalScrollBarVisible = true;

    // 行是否可以无限增加
    private boolean rowEndless = true;

    // 列是否可以无限增加
    private boolean columnEndless = true;

    /**
     * The constructor calls the overridable initComponents, so a subclass override runs before
     * that subclass's own field initializers have been applied.
     */
    public ReportPane() {
        /*
         * 默认允许Mouse_Wheel_Event 重载#processMouseWheelEvent * #see JComponent#processMouseWheelEvent
         */
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // Builds and lays out the child components, installs the key bindings and calls the editor
        // hook.
        initComponents();
        // With focus traversal keys disabled, Tab and Shift+Tab reach the component as key events
        // instead of moving focus away.
        setFocusTraversalKeysEnabled(false);
    }

    /**
     * Assembles the pane; it may be overridden, but the children must exist before the layout
     * names and the setReportPane back-references are applied.
     */
    protected void initComponents() {
        // RGridLayout places each child by the constraint name given to add below, so those names
        // must match what the layout expects.
        setLayout(new RGridLayout());
        if (grid == null) {
            grid = new Grid();
        }
        if (gridColumn == null) {
            gridColumn = new GridColumn();
        }
        if (gridRow == null) {
            gridRow = new GridRow();
        }
        if (gridCorner == null) {
            gridCorner = new GridCorner();
        }
        // Each child keeps a reference back to this pane so it can reach the report and the
        // selection.
        grid.setReportPane(this);
        gridColumn.setReportPane(this);
        gridRow.setReportPane(this);
        gridCorner.setReportPane(this);

        // DynamicScrollBar receives this pane, so the scroll range can follow the report and the
        // endless row and column flags.
        verScrollBar = new DynamicScrollBar(SwingConstants.VERTICAL, this);
        horScrollBar = new DynamicScrollBar(SwingConstants.HORIZONTAL, this);

        add("GridCorner", gridCorner);
        add("GridColumn", gridColumn);
        add("GridRow", gridRow);
        add("Grid", grid);
        add("VerScrollBar", verScrollBar);
        // The horizontal slot takes whatever horizontalBar returns, which lets a subclass put
        // another component in that place.
        add("HorScrollBar", horizontalBar());

        // Clears the input and action maps and then binds the default shortcuts.
        initInputActionMap();
        // A zero minimum size lets the pane shrink as far as its container allows.
        setMinimumSize(new Dimension(0, 0));
        // Called last, after the children, layout and key bindings exist.
        initDefaultEditors();

    }

    /**
     * Hook that supplies the component placed in the horizontal scroll bar slot; the default is
     * the horizontal scroll bar itself.
     */
    protected JComponent horizontalBar() {
        return horScrollBar;
    }

    //覆写这个方法可以在表格的初始化时对编辑器需要的默认 编辑器进行初始化工作
    protected void initDefaultEditors() {

    }

    /**
     * Returns the workbook whose report is being edited; it is supplied by the subclass.
     */
    public abstract TemplateWorkBook getTemplate();

    /**
     * Returns the backup copy of the template kept by the subclass.
     */
    public abstract TemplateWorkBook getBackUpTempalte();

    /**
     * Stores the backup copy of the template in the subclass.
     */
    public abstract void setBackUpTemplate(TemplateWorkBook t);

    /**
     * 返回当前编辑报表
     * 
     * @return 当前编辑报表
     * @see Report
     */
    public TemplateReport getEditingReport() {
        // Null until setEditingReport has been called.
        return _curReport;
    }

    /**
     * 设置当前编辑报表
     * 
     * @param report
     *            当前编辑报表
     * @see Report
     */
    public void setEditingReport(TemplateReport report) {
        // The old report is kept only to pass as the old value of the property change below.
        TemplateReport tmpReport = _curReport;
        _curReport = report;

        // Removes any child components of the grid that belong to the previous report before the
        // new one is shown.
        if (grid != null) {
            grid.removeAll();
        }
        // Drops any float element the grid was drawing for the previous report.
        getGrid().setDrawingFloatElement(null);

        // Selection restarts at column 0, row 0 of the new report.
        GridUtils.doSelectCell(this, 0, 0);

        // Component.firePropertyChange sends nothing when the old and new values are both non-null
        // and equal, so setting the same report again notifies no one.
        firePropertyChange("report", tmpReport, _curReport);
        // 重新布局。
        validate();
        // Calls the override below, which gives focus to the grid instead of this pane.
        this.requestFocus();
    }

    /** 得到表格 **/
    public Grid getGrid() {
        return grid;
    }

    /** 得到表格列名 **/
    public GridColumn getGridColumn() {
        return gridColumn;
    }

    /** 得到表格行号 **/
    public GridRow getGridRow() {
        return gridRow;
    }

    /** 得到表格固定位置 **/
    public GridCorner getGridCorner() {
        return gridCorner;
    }

    /*** 得到垂直滚动条 */
    public JScrollBar getVerticalScrollBar() {
        return verScrollBar;
    }

    /** 设置垂直滚动条 **/
    public void setVerticalScrollBar(JScrollBar s) {
        verScrollBar = s;
    }

    /** 得到水平滚动条 **/
    public JScrollBar getHorizontalScrollBar() {
        return horScrollBar;
    }

    /** 设置水平滚动条 **/
    public void setHorizontalScrollBar(JScrollBar s) {
        horScrollBar = s;
    }

    /** 获取选中的格子 **/
    public GridSelection getGridSelection() {
        // Returns the live selection object, so changes a caller makes to it act on the pane
        // directly.
        return gridSelelction;
    }

    // //////////////////////////////////////////////////
    // /SelectionModel
    // //////////////////////////////////////////////////

    /**
     * 设置当前选中格子
     * 
     * @param gs
     *            当前选中格子
     * @see GridSelection
     */
    public void setGridSelection(GridSelection gs) {
        // A null argument keeps the current selection.
        if (gs == null) {
            return;
        }

        // Whether or not the two compare equal, the field ends up holding gs; no selection event
        // is fired here, so callers must call fireGridSelectionChanged themselves.
        if (!ComparatorUtils.equals(this.gridSelelction, gs)) {
            GridSelection tmpGridSelection = this.gridSelelction;
            this.gridSelelction = gs;
        }
        this.gridSelelction = gs;
    }

    /** 得到undo的最大次数 **/
    public int getUndoLimit() {
        return undoLimit;
    }

    /** 设置undo的最大次数 **/
    public void setUndoLimit(int undoLimit) {
        // Has effect only before getUndoManager first creates the manager, since the limit is
        // copied there just once.
        this.undoLimit = undoLimit;
    }

    /*** 返回是否支持undo */
    public boolean isSupportUndo() {
        return supportUndo;
    }

    /** 设置是否支持undo **/
    public void setSupportUndo(boolean supportUndo) {
        // Turning this off stops future undoRecord calls; edits already recorded remain in the
        // manager.
        this.supportUndo = supportUndo;
    }
    
    /**
     * 返回是否支持合计汇总后的父格自动计算
     * @return boolean 是否支持父格自动计算
     */
	public boolean isSupportDefaultParentCalculate() {
		return supportDefaultParentCalculate;
	}

	/**
	 * 设置是否支持合计汇总后的父格自动计算
	 * @param supportDefaultParentCalculate 父格自动计算与否
	 */
	public void setSupportDefaultParentCalculate(boolean supportDefaultParentCalculate) {
		this.supportDefaultParentCalculate = supportDefaultParentCalculate;
	}

	/*** 返回undo的同时，只是缓存，不执行 */
    public boolean isUndoCacheable() {
        return undoCacheable;
    }

    /** 设置undo的同时，只是缓存，不执行 **/
    public void setUndoCacheable(boolean undoCacheable) {
        this.undoCacheable = undoCacheable;
    }

    // //////////////////////////////////////////////////
    // /剪切拷贝粘贴
    // //////////////////////////////////////////////////

    public boolean cut() {
        // Copy runs first so the clipboard already holds the elements before innerClear removes
        // them; the return value is innerClear's result.
        copy();
        return innerClear(Clear_All);
    }

    /**
     * Puts the selected cell or float elements on the system clipboard, and for a cell clip also
     * adds a tab- and newline-separated text form that other programs can paste.
     */
    public void copy() {
        GridSelection gs = getGridSelection();

        // 选择类型 0 为单元格选择，1 为浮动元素选择
        if (gs.getType() == 0 && gs.getCellRectangleCount() > 1) {
            // A cell selection made of more than one rectangle is refused with a message, and the
            // clipboard is left unchanged.
            JOptionPane.showMessageDialog(this, Inter.getLocText(""));
            return;
        }

        // GridUtils builds the transferable from the current selection; its first object is a cell
        // clip or a float clip depending on the selection type.
        ElementsTransferable trans = GridUtils.caculateElementsTransferable(this);
        Object firstObject = trans.getFirstObject();
        if (firstObject != null && (firstObject instanceof CellElementsClip)) {
            CellElementsClip retc = (CellElementsClip) firstObject;
            // The loop below adds line breaks only when the row number grows, so it depends on
            // this ordering putting lower rows before higher ones.
            retc.sortElementList();
            StringBuffer temp = new StringBuffer();
            // Minus one means no row has been seen yet; the first element sets it without any line
            // break being added.
            int tmpRow = -1;
            int count = retc.getCellElementCount();
            for (int i = 0; i < count; i++) {
                CellElement tmpc = retc.getCellElement(i);
                if (tmpRow == -1) {
                    tmpRow = tmpc.getRow();
                }
                // One newline is added per row step, so empty rows remain as blank lines; elements
                // in rows 2 and 5 are separated by three newline characters.
                if (tmpRow < tmpc.getRow()) {
                    for (int lineWrap = tmpRow; lineWrap < tmpc.getRow(); lineWrap++) {
                        temp.append('\n');
                    }
                    tmpRow = tmpc.getRow();
                }
                // A tab goes before every cell except the first one on each line; gaps between
                // columns are not padded, so A1 "a", B1 "b" and A2 "c" produce "a", tab, "b",
                // newline, "c".
                if (temp.length() > 0 && temp.charAt(temp.length() - 1) != '\n') {
                    temp.append('\t');
                }
                temp.append(tmpc.getValue());
            }
            // The text form is added alongside the element clip, so the clipboard offers both the
            // element form and the plain text form.
            trans.addObject(temp.toString());
        }
        // The transferable is both the content and its own clipboard owner.
        FRCoreContext.getClipboard(getGrid()).setContents(trans, trans);
    }

    /*
     * 格式刷：先复制当前选中内容
     */
    public void formatBrush() {
        // The format brush starts as an ordinary copy; brushFormat later reads the same clipboard
        // and applies only styles and merges.
        copy();
    }

    /**
     * Pastes the clipboard into the report at the current selection and reselects the pasted area;
     * it returns false when the pane is read-only, the clipboard is empty or any step throws.
     */
    public boolean paste() {
        // A read-only grid refuses the paste before the clipboard is read.
        if (!isEditable()) {
            return false;
        }

        Report report = getEditingReport();
        java.awt.datatransfer.Clipboard clb = FRCoreContext.getClipboard(getGrid());
        Transferable trans = clb.getContents(this);
        // Returns false at once when the clipboard has no contents.
        if (trans == null) { // 剪贴板为空时
            return false;
        }
        GridSelection gs = getGridSelection();
        try {
            Object obj = null;
            try {
                // The element form is tried first, and any exception falls back to plain text; if
                // the text form also fails, the outer catch logs the error and returns false.
                obj = ElementsTransferable.getElementNotStringTransderData(trans);
            } catch (Exception ex) {
                obj = trans.getTransferData(DataFlavor.stringFlavor);
            }
            // A float clip is pasted only while the selection is in cell mode; the clip is cloned
            // so the clipboard copy keeps its original positions for later pastes.
            if (obj instanceof FloatElementsClip && gs.getType() == 0) {
                FloatElementsClip oec = (FloatElementsClip) obj;
                oec = (FloatElementsClip) oec.clone();

                // Float positions in the clip are relative to the edit rectangle: a float at
                // column 1, row 2 pasted with the edit rectangle at column 3, row 4 lands at
                // column 4, row 6.
                Rectangle anchor = gs.getEditRectangle();
                for (int i = 0; i < oec.getFloatElementCount(); i++) {
                    FloatElement fe = oec.getFloatElement(i);
                    if (anchor != null) {
                        fe.setColumn(anchor.x + fe.getColumn());
                        fe.setRow(anchor.y + fe.getRow());
                    }

                    // While a float with the same cell, distances and size already exists, the
                    // pasted one moves 5 pixels right and down, so repeated pastes cascade instead
                    // of stacking exactly.
                    while (isContainSameBoundFloatElement(getEditingReport(), fe)) {
                        // 左距和顶距都增加5像素
                        fe.setTopDistance(fe.getTopDistance() + 5);
                        fe.setLeftDistance(fe.getLeftDistance() + 5);
                    }

                    // Each pasted float is added to the selected float names so it ends up
                    // selected.
                    gs.addFloatName(fe.getName());// 设置为当前选中的格子
                    report.addFloatElement(fe);
                }
                // The selection switches to float mode so the pasted floats are what is selected.
                gs.setType(1);
            } else {
                // The old edit position is kept so it can be restored with the right span after
                // the paste.
                Rectangle editRec = gs.getEditRectangle();
                java.util.List anchorRecList = new ArrayList();

                Iterator it = null;
                // A cell clip is pasted once into every selected rectangle, with the clip's
                // top-left corner placed on the rectangle's top-left corner.
                if (obj instanceof CellElementsClip && gs.getType() == 0) {
                    CellElementsClip oec = (CellElementsClip) obj;

                    for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
                        Rectangle anchor = gs.getCellRectangle(i);

                        int sc = anchor.x;
                        int sr = anchor.y;
                        int ec = oec.getColumnSpan();
                        int er = oec.getRowSpan();
                        // Every element that meets the area the clip will cover is removed first,
                        // so pasted cells do not overlap old ones.
                        it = report.intersect(sc, sr, ec, er);
                        while (it.hasNext()) {
                            CellElement ce = (CellElement) it.next();
                            report.removeCellElement(ce);
                        }
                        for (int j = 0, len = oec.getCellElementCount(); j < len; j++) {
                            CellElement tmp = oec.getCellElement(j);
                            // Each target gets its own clones, so pasting into several rectangles
                            // never shares one element object between them.
                            tmp = (CellElement) tmp.clone();
                            // Clip coordinates are offsets: a clip cell at column 1, row 0 pasted
                            // at column 2, row 5 lands at column 3, row 5.
                            report.addCellElement(tmp.deriveCellElement(sc + tmp.getColumn(), sr + tmp.getRow()), false);
                        }
                        // The covered area is recorded so it can become the new selection.
                        anchorRecList.add(new Rectangle(sc, sr, ec, er));
                    }
                } else if (obj instanceof String) {
                    // Plain text is pasted in full into every selected rectangle, one row per
                    // newline and one cell per tab, which is the layout copy writes.
                    for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
                        Rectangle anchor = gs.getCellRectangle(i);

                        int sc = anchor.x;
                        int sr = anchor.y;
                        // Starting at the smallest int lets the max below end up as the widest
                        // row's cell count.
                        int ec = Integer.MIN_VALUE;
                        int er = 0;

                        String[] rows = Utils.splitString((String) obj, '\n');
                        for (int rt = 0; rt < rows.length; rt++) {
                            String[] cols = Utils.splitString(rows[rt], '\t');
                            ec = Math.max(ec, cols.length);
                            for (int ct = 0; ct < cols.length; ct++) {
                                String temp = cols[ct];
                                // Text starting with "=" is stored as a Formula instead of a
                                // string.
                                if (temp.startsWith("=")) {
                                    report.setCellValue(sc + ct, sr + rt, new Formula(temp));
                                } else {
                                    // Numeric text is stored as a number.
                                    Number number = Utils.string2Number(cols[ct]);
                                    if (number != null) {
                                        report.setCellValue(sc + ct, sr + rt, number);
                                    } else { // 去掉千分位分隔符
                                        // If the text is not a number, commas are removed and the
                                        // test is repeated, so "1,234" is stored as 1234.
                                        temp = Utils.replaceAllString(cols[ct], ",", "");
                                        if (Utils.string2Number(temp) != null) {
                                            report.setCellValue(sc + ct, sr + rt, Utils.string2Number(temp));
                                        } else {
                                            // Anything still not numeric is kept as the original
                                            // text, commas included.
                                            report.setCellValue(sc + ct, sr + rt, cols[ct]);
                                        }
                                    }
                                }

                            }
                        }
                        // The recorded area is as wide as the widest row and as tall as the row
                        // count: "a", tab, "b", newline, "c" records a 2 by 2 area.
                        er = rows.length;
                        anchorRecList.add(new Rectangle(sc, sr, ec, er));
                    }

                } else {
                    // Any other object is placed into the top-left cell of each rectangle,
                    // creating a DefaultCellElement there when none exists.
                    for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
                        Rectangle anchor = gs.getCellRectangle(i);

                        int sc = anchor.x;
                        int sr = anchor.y;

                        CellElement tmp = report.getCellElement(sc, sr);
                        if (tmp == null) {
                            tmp = new DefaultCellElement(sc, sr, obj);
                            report.addCellElement(tmp, false);
                        } else {
                            tmp.setValue(obj);
                        }
                        gs.addCellRectangle(new Rectangle(sc, sr, 1, 1));
                    }
                }
                // Clears the selection's rectangles before the pasted areas are put back below.
                gs.clearCellRectangles();

                // 因为重新选中了，取选择框的size1
                if (anchorRecList.size() > 0) {
                    // Only when pasted areas were recorded; the branch that adds 1 by 1 rectangles
                    // records none.
                    gs.clearAllCellRectangles();
                }
                // Each pasted area becomes one selected rectangle, in paste order.
                for (int j = 0; j < anchorRecList.size(); j++) {
                    gs.addCellRectangle((Rectangle) anchorRecList.get(j));
                }
                // If an element now starts at the old edit position, the edit bounds take its full
                // span, so a merged cell stays selected as a whole; otherwise the edit bounds are
                // a single cell.
                CellElement ce = report.getCellElement(editRec.x, editRec.y);
                if (ce != null) {
                    gs.setEditBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                } else {
                    gs.setEditBounds(editRec.x, editRec.y, 1, 1);
                }
            }
            return true;
        } catch (Exception e1) {
            // The failure is logged and false is returned; changes already made to the report
            // before the exception stay in place.
            FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
            return false;
        }
    }
    /**
     * Applies the styles and merged areas of the cell clip on the clipboard to the current
     * selection without changing any values, then leaves brush mode.
     */
    public boolean brushFormat() {
        // A read-only grid refuses the brush before anything changes.
        if (!isEditable()) {
            return false;
        }

        Report report = getEditingReport();
        java.awt.datatransfer.Clipboard clb = FRCoreContext.getClipboard(getGrid());
        Transferable trans = clb.getContents(this);
        // Returns false when the clipboard has no contents.
        if (trans == null) { // 剪贴板为空时
            return false;
        }
        GridSelection gs = getGridSelection();
        try {
            Object obj = null;
            try {
                // Same fallback as paste: element form first, plain text if that throws.
                obj = ElementsTransferable.getElementNotStringTransderData(trans);
            } catch (Exception ex) {
                obj = trans.getTransferData(DataFlavor.stringFlavor);
            }
            // A float clip on a cell selection changes nothing, but the method still goes on to
            // leave brush mode and return true.
            if (obj instanceof FloatElementsClip && gs.getType() == 0) {

            } else {
                Rectangle editRec = gs.getEditRectangle();
                java.util.List anchorRecList = new ArrayList();

                // Each selected rectangle is styled on its own from the same cell clip.
                if (obj instanceof CellElementsClip && gs.getType() == 0) {
                    CellElementsClip oec = (CellElementsClip) obj;

                    for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
                        Rectangle anchor = gs.getCellRectangle(i);
//格式刷在选区为一个格子时，按格式刷元素的大小应用
                        int sc = anchor.x;
                        int sr = anchor.y;
                        int ec = 0;
                        int er = 0;
                        // A single-cell target is grown to the clip's size: a 2 by 3 clip brushed
                        // onto column 2, row 4 covers columns 2 to 3 and rows 4 to 6.
                        if ((int)anchor.getWidth() == 1 && (int)anchor.getHeight() == 1) {
                            // The selection is replaced first because unMergeCell works on the
                            // current selection and must act on the enlarged area.
                            getGridSelection().clearAllCellRectangles();
                            getGridSelection().addCellRectangle(new Rectangle(sc, sr, oec.getColumnSpan(), oec.getRowSpan()));
                            this.unMergeCell();
                            for (int j = 0; j < oec.getColumnSpan(); j++) {
                                for (int k = 0; k < oec.getRowSpan(); k++) {
                                        // Missing cells are created so that every position in the
                                        // area has an element to take a style.
                                        if (report.getCellElement(sc + j, sr + k) == null) {
                                            report.addCellElement(new DefaultCellElement(sc + j, sr + k), false);
                                        }
                                        // Every cell is reset to the default style first, so
                                        // positions the clip leaves out do not keep their old
                                        // look.
                                        report.getCellElement(sc + j, sr + k).setStyle(Style.DEFAULT_STYLE);
                                }
                            }
                            // Each clip element's style goes to the same offset from the target
                            // corner.
                            for (int j = 0; j < oec.getCellElementCount(); j++) {
                                int col = sc + ((CellElement)oec.getCellElement(j)).getColumn();
                                int row = sr + ((CellElement)oec.getCellElement(j)).getRow();
                                report.getCellElement(col, row).setStyle(((CellElement)oec.getCellElement(j)).getStyle());
                                if (((CellElement)oec.getCellElement(j)).getColumnSpan() > 1 || 
                                        ((CellElement)oec.getCellElement(j)).getRowSpan() >1) {
                                    // merge takes first row, last row, first column, last column;
                                    // a clip cell spanning two columns placed at column 3, row 5
                                    // gives merge(5, 5, 3, 4).
                                    report.merge(row, row + ((CellElement)oec.getCellElement(j)).getRowSpan() - 1,
                                            col, col + ((CellElement)oec.getCellElement(j)).getColumnSpan() - 1);
                                }
                            }
                        } else {
//选区与格式刷不对应的情况
                            this.unMergeCell();
                            // A larger target is unmerged, filled with cells and reset to the
                            // default style before the clip is repeated across it as tiles.
                            for (int j = 0; j < (int)anchor.getWidth(); j++) {
                                for (int k = 0; k < (int)anchor.getHeight(); k++) {
                                        if (report.getCellElement(sc + j, sr + k) == null) {
                                            // Setting an empty string makes an element exist at
                                            // the position so setStyle below has something to act
                                            // on.
                                            report.setCellValue(sc + j, sr + k, "");
                                        }
                                        report.getCellElement(sc + j, sr + k).setStyle(Style.DEFAULT_STYLE);
                                }
                            } 
                            // m and n are declared outside the loops because their values after
                            // the loops locate the partial tiles at the right and bottom edges.
                            int m = 0;
                            int n = 0;
                            // m counts whole clip widths that fit across the target; with a target
                            // 5 wide and a clip 2 wide, tiles start at offsets 0 and 2 and the
                            // loop exits with m equal to 2.
                            for (m = 0; ((m + 1) * oec.getColumnSpan()) <= (int)anchor.getWidth(); m++) {
                                // n counts whole clip heights that fit down the target, in the
                                // same way as m does across.
                                for (n = 0; ((n + 1) * oec.getRowSpan()) <= (int)anchor.getHeight(); n++) {
                                    for (int j = 0; j < oec.getCellElementCount(); j++) {
                                        int col = sc + m * oec.getColumnSpan() + ((CellElement)oec.getCellElement(j)).getColumn();
                                        int row = sr + n * oec.getRowSpan() + ((CellElement)oec.getCellElement(j)).getRow();
                                        report.getCellElement(col, row).setStyle(((CellElement)oec.getCellElement(j)).getStyle());
                                        if (((CellElement)oec.getCellElement(j)).getColumnSpan() > 1 || 
                                                ((CellElement)oec.getCellElement(j)).getRowSpan() >1) {
                                            report.merge(row, row + ((CellElement)oec.getCellElement(j)).getRowSpan() - 1,
                                                    col, col + ((CellElement)oec.getCellElement(j)).getColumnSpan() - 1);
                                        }
                                    }
                                }
                                // After the inner loop, n is the number of whole tiles down, so
                                // this pass styles the cut-off tile at the bottom of column strip
                                // m; cells past the target edge are skipped and spans are cut down
                                // to fit.
                                for (int j = 0; j < oec.getCellElementCount(); j++) {
                                    int col = sc + m * oec.getColumnSpan() + ((CellElement)oec.getCellElement(j)).getColumn();
                                    int row = sr + n * oec.getRowSpan() + ((CellElement)oec.getCellElement(j)).getRow();
                                    if (col < (sc + (int)anchor.getWidth()) && row < (sr + (int)anchor.getHeight())) {
                                        report.getCellElement(col, row).setStyle(((CellElement)oec.getCellElement(j)).getStyle());
                                        // Spans are limited to what is left inside the target: a
                                        // span of 2 starting one row above the bottom edge becomes
                                        // 1, so no merge is made in that direction.
                                        if (Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) > 1 || 
                                                Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) > 1) {
                                            report.merge(row, row + Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) - 1,
                                                    col, col + Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) - 1);
                                        }
                                    }
                                }
                            }                      
                            // After the column loop, m is the number of whole tiles across, so
                            // this loop styles the cut-off tile at the right edge for each whole
                            // row of tiles.
                            for (n = 0; ((n + 1) * oec.getRowSpan()) <= (int)anchor.getHeight(); n++) {
                                for (int j = 0; j < oec.getCellElementCount(); j++) {
                                    int col = sc + m * oec.getColumnSpan() + ((CellElement)oec.getCellElement(j)).getColumn();
                                    int row = sr + n * oec.getRowSpan() + ((CellElement)oec.getCellElement(j)).getRow();
                                    if (col < (sc + (int)anchor.getWidth()) && row < (sr + (int)anchor.getHeight())) {
                                        report.getCellElement(col, row).setStyle(((CellElement)oec.getCellElement(j)).getStyle());
                                        if (Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) > 1 || 
                                                Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) > 1) {
                                            report.merge(row, row + Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) - 1,
                                                    col, col + Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) - 1);
                                        }
                                    }
                                }
                            }
                            // With both m and n at their final counts, this styles the corner tile
                            // that is cut off at both the right and bottom edges.
                            for (int j = 0; j < oec.getCellElementCount(); j++) {
                                int col = sc + m * oec.getColumnSpan() + ((CellElement)oec.getCellElement(j)).getColumn();
                                int row = sr + n * oec.getRowSpan() + ((CellElement)oec.getCellElement(j)).getRow();
                                if (col < (sc + (int)anchor.getWidth()) && row < (sr + (int)anchor.getHeight())) {
                                    report.getCellElement(col, row).setStyle(((CellElement)oec.getCellElement(j)).getStyle());
                                    if (Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) > 1 || 
                                            Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) > 1) {
                                        report.merge(row, row + Math.min(((CellElement)oec.getCellElement(j)).getRowSpan(), sr + (int)anchor.getHeight() - row) - 1,
                                                col, col + Math.min(((CellElement)oec.getCellElement(j)).getColumnSpan(), sc + (int)anchor.getWidth() - col) - 1);
                                    }
                                }
                            }
                        }
                    }
                } else if (obj instanceof String) {
                    
                }
                // The edit bounds are restored to the element at the old edit position with its
                // span, since merges above may have changed it.
                CellElement ce = report.getCellElement(editRec.x, editRec.y);
                if (ce != null) {
                    gs.setEditBounds(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan());
                } else {
                    gs.setEditBounds(editRec.x, editRec.y, 1, 1);
                }
            }
        } catch (Exception e1) {
            FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
            // On failure, brush mode is left on and false is returned.
            return false;
        }
        // One application ends brush mode.
        if (isFormatBrush()) {
            setFormatBrush(false);
        }
        // The grid cursor goes back to the normal cell cursor that is used outside brush mode.
        getGrid().setCursor(GUIConstants.CellDefaultCursor);
        repaint();
        return true;
    }

    /*
     * 让选择的某行某列能显示。
     * @param column 列的值 @param row 行的值
     *
     */
    public void ensureColumnRowVisible(int column, int row) {
        //定位到元素所在单元格
        Grid grid = getGrid();
        // 当前单元格所在的行是否可见
        int vRowCount = grid.getVerticalValue() + grid.getVerticalExtent()+ 1;
        // Value plus extent plus one is one past the last visible column; for rows the same is
        // computed just above.
        int vColumnCount = grid.getHorizontalValue() + grid.getHorizontalExtent()+ 1;
        // Without endless rows the limit is capped at the report's row count, so scrolling does
        // not go past existing rows.
        if (!this.isRowEndless()) {
            vRowCount = Math.min(vRowCount, getEditingReport().getRowCount());
        }
        // Without endless columns the limit is capped at the report's column count in the same
        // way.
        if (!this.isColumnEndless()) {
            vColumnCount = Math.min(vColumnCount, getEditingReport().getColumnCount());
        }
        // A column left of the view becomes the first visible one.
        if ((grid.getHorizontalValue()) > column) {
            this.getHorizontalScrollBar().setValue(column);
        } else if (vColumnCount <= column + 1) {
            // A column at or past the right edge becomes the last visible one: with value 0 and
            // extent 10 the limit is 11, so column 10 gives 11 <= 11 and a new value of 10 - 10 +
            // 1 = 1.
            this.getHorizontalScrollBar().setValue(column - grid.getHorizontalExtent() + 1);
        }

        // A row above the view becomes the first visible row.
        if ((grid.getVerticalValue()) > row) {
            this.getVerticalScrollBar().setValue(row);
        } else if (vRowCount <= row + 1) {
            // A row at or past the bottom edge becomes the last visible row, by the same sum as
            // for columns.
            this.getVerticalScrollBar().setValue(row - grid.getVerticalExtent() + 1);
        }

    }

    /**
     * True when some float already in the report has the same column, row, top distance, left
     * distance and size as fe; paste calls it before adding fe, so fe is never compared with
     * itself.
     */
    private boolean isContainSameBoundFloatElement(Report report, FloatElement fe) {
        if (fe == null) {
            return false;
        }
        Iterator it = report.floatIterator();
        while (it.hasNext()) {
            FloatElement temp = (FloatElement) it.next();
            if (temp.getColumn() == fe.getColumn() && temp.getRow() == fe.getRow()
                    && temp.getTopDistance() == fe.getTopDistance() && temp.getLeftDistance() == fe.getLeftDistance()
                    && ComparatorUtils.equals(temp.getSize(), fe.getSize())) {
                return true;
            }
        }
        return false;
    }

    // //////////////////////////////////////////////////
    // /清除
    // //////////////////////////////////////////////////

    public boolean clearAll() {
        // Removes the selected cell elements, or the last selected float element in float mode.
        return innerClear(Clear_All);
    }

    /** 清空格式 **/
    public boolean clearFormats() {
        // Sets the style of each selected cell element to null.
        return innerClear(Clear_Formats);
    }

    /** 清空内容 **/
    public boolean clearContents() {
        // Sets the value of each selected cell element to null; this is what the Delete key runs.
        return innerClear(Clear_Contents);
    }

    /** 可否合并单元格 **/
    public boolean canMergeCell() {
        // Float mode never allows merging.
        if (getGridSelection().getType() == 1) {
            return false;
        }
        // Only the first rectangle is checked: merging is allowed when it covers more than one
        // cell.
        Rectangle anchor = gridSelelction.getFirstCellRectangle();
        return anchor.width > 1 || anchor.height > 1;
    }

    /** 按照当前选取合并单元格 **/
    public boolean mergeCell() {
        // Merges each selected rectangle into one cell, asking for confirmation when a rectangle
        // holds more than one element; it returns false if the user cancels or a rectangle is a
        // single cell.
        if (!canMergeCell()) {
            return false;
        }

        GridSelection gs = getGridSelection();
        if (gs.getType() == 1) {
            return false;
        }
        Rectangle editRec = gs.getEditRectangle();
        for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
            Rectangle anchor = gs.getCellRectangle(i);
            // A 1 by 1 rectangle stops the loop and returns false; rectangles handled before it
            // stay merged.
            if (anchor.width == 1 && anchor.height == 1) {
                return false;
            }
            Report report = getEditingReport();
            Iterator it = report.intersect(anchor.x, anchor.y, anchor.width, anchor.height);
            // Asks only when two or more cells meet the area: a single cell loses no value.
            if (it.hasNext() && it.next() != null && it.hasNext()) {
                // The dialog has OK and Cancel buttons; OK_OPTION and YES_OPTION are both 0, so
                // pressing OK passes the check below.
                int yes = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this),
                        Inter.getLocText("Des-Merger_Cell"), Inter.getLocText("Utils-Merge_Cell"),
                        JOptionPane.OK_CANCEL_OPTION);

                if (yes != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
            // Bounds are inclusive: a rectangle at column 2, row 3, 3 wide and 2 tall gives
            // merge(3, 4, 2, 4).
            report.merge(anchor.y, anchor.y + anchor.height - 1, anchor.x, anchor.x + anchor.width - 1);
            // When the edit rectangle lies inside the merged area it grows to the whole area.
            if (anchor.contains(editRec)) {
                editRec.setBounds(anchor);
            }
        }
        return true;
    }

    /**
     * Replaces the listed elements with a single element at the top-left-most one, spanning to the
     * furthest right column and bottom row among them.
     */
    protected void mergeCellElementList(Report report, java.util.List cellElements) {
        // An empty list changes nothing.
        if (cellElements.size() <= 0) {
            return;
        }
        int count = cellElements.size();
        int maxRow = 0;
        int maxColumn = 0;

        CellElement anchorBase = (CellElement) cellElements.get(0);
        for (int i = 0; i < count; i++) {
            CellElement tmpce = (CellElement) cellElements.get(i);
            if ((tmpce.getRow() + tmpce.getRowSpan()) > maxRow) {
                maxRow = tmpce.getRow() + tmpce.getRowSpan();
            }
            if ((tmpce.getColumn() + tmpce.getColumnSpan()) > maxColumn) {
                maxColumn = tmpce.getColumn() + tmpce.getColumnSpan();
            }
            // The anchor moves to an element that is above and left of it, left on the same row,
            // or above in the same column; elements at column 2 row 1, column 1 row 1, and column
            // 3 row 4 spanning 2 columns give an anchor at column 1 row 1.
            if (tmpce.getRow() < anchorBase.getRow() && tmpce.getColumn() < anchorBase.getColumn()
                    || tmpce.getRow() == anchorBase.getRow() && tmpce.getColumn() < anchorBase.getColumn()
                    || tmpce.getRow() < anchorBase.getRow() && tmpce.getColumn() == anchorBase.getColumn()) {
                anchorBase = tmpce;
            }
        }
        // Every listed element is removed, the anchor included, before the merged copy is added.
        for (int i = 0; i < count; i++) {
            CellElement tmpce = (CellElement) cellElements.get(i);
            report.removeCellElement(tmpce);
        }
        // With that example the furthest column end is 3 + 2 = 5 and the furthest row end is 4 + 1
        // = 5, so the new element at column 1 row 1 spans 4 columns and 4 rows.
        report.addCellElement(anchorBase.deriveCellElement(anchorBase.getColumn(),
                anchorBase.getRow(),
                maxColumn - anchorBase.getColumn(),
                maxRow - anchorBase.getRow()));
    }

    /**
     * True only in cell mode and only when some element meeting some selected rectangle spans more
     * than one row or column.
     */
    public boolean canUnMergeCell() {
        GridSelection gs = getGridSelection();
        if (gs.getType() == 1) {
            return false;
        }

        Report report = getEditingReport();
        for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
            Rectangle anchor = gs.getCellRectangle(i);
            Iterator it = report.intersect(anchor.x, anchor.y, anchor.width, anchor.height);
            while (it.hasNext()) {
                CellElement tab = (CellElement) it.next();
                if (tab.getColumnSpan() > 1 || tab.getRowSpan() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits every element that meets the selection into single cells; the origin cell keeps a 1
     * by 1 copy of the element and the rest of its former area gets new empty cells.
     */
    public boolean unMergeCell() {
        if (!canUnMergeCell()) {
            return false;
        }

        Report report = getEditingReport();
        GridSelection gs = getGridSelection();
        for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
            Rectangle anchor = gs.getCellRectangle(i);
            Iterator it = report.intersect(anchor.x, anchor.y, anchor.width, anchor.height);
            while (it.hasNext()) {
                CellElement tab = (CellElement) it.next();
                // rowSpan和columnSpan在拆分单元格时会改变如果不保存本地变量,影响循环逻辑
                int colSpan = tab.getColumnSpan();
                int rowSpan = tab.getRowSpan();
                // The element is replaced by a 1 by 1 element derived from it at the same origin.
                getEditingReport().removeCellElement(tab);
                getEditingReport().addCellElement(tab.deriveCellElement(tab.getColumn(), tab.getRow(), 1, 1));

                // For an element spanning 2 by 2 at column 3, row 5, new empty cells go to (4, 5),
                // (3, 6) and (4, 6), while (3, 5) keeps the derived element.
                for (int col = tab.getColumn(); col < tab.getColumn() + colSpan; col++) {
                    for (int row = tab.getRow(); row < tab.getRow() + rowSpan; row++) {
                        if (col != tab.getColumn() || row != tab.getRow()) {
                            getEditingReport().addCellElement(new DefaultCellElement(col, row), false);
                        }
                    }
                }
            }
        }

        // The edit rectangle shrinks to the single cell at its origin, because that cell is no
        // longer merged.
        Rectangle edit = gs.getEditRectangle();
        edit.setBounds(edit.x, edit.y, 1, 1);
        return true;
    }

    /**
     * Notifies selection listeners, then asks for a repaint within 15 milliseconds.
     */
    public void fireGridSelectionChanged() {
        fireGridSelectionChangeListener();
        this.repaint(15);
    }

    /*** 增加GridSelection改变的监听 */
    public void addGridSelectionChangeListener(GridSelectionChangeListener l) {
        // The listener class key is loaded by name the first time it is needed and cached in the
        // static field; adding and removing must use the same key.
        gridSelectionChangeListenerList.add(gridSelectionChangeListenerClass == null ? (gridSelectionChangeListenerClass =
                                classForName("com.fr.cell.event.GridSelectionChangeListener"))
                : gridSelectionChangeListenerClass, l);
    }

    /**
     * 删除GridSelection改变的监听
     * 
     * @param l
     *            监听
     * @see GridSelectionChangeEvent
     * @see GridSelectionChangeListener
     */
    public void removeGridSelectionChangeListener(GridSelectionChangeListener l) {
        gridSelectionChangeListenerList.remove(gridSelectionChangeListenerClass == null ? (gridSelectionChangeListenerClass =
                                classForName("com.fr.cell.event.GridSelectionChangeListener"))
                : gridSelectionChangeListenerClass, l);
    }

    /**
     * GridSelection改变的监听 @see GridSelectionChangeEvent @see
     * GridSelectionChangeListener
     */
    public void fireGridSelectionChangeListener() {
        // Guaranteed to return a non-null array
        Object[] listeners = gridSelectionChangeListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = (listeners.length) - 2; i >= 0; i -= 2) {
            // EventListenerList stores class and listener pairs side by side, so the loop steps by
            // two from the last pair to the first and calls only listeners stored under this
            // class.
            if (listeners[i] == (gridSelectionChangeListenerClass == null ? (gridSelectionChangeListenerClass =
                    classForName("com.fr.cell.event.GridSelectionChangeListener"))
                    : gridSelectionChangeListenerClass)) {
                // One event object, whose source is this pane, is created on first use and then
                // reused for every later notification.
                if (gridSelectionChangeEvent == null) {
                    gridSelectionChangeEvent = new GridSelectionChangeEvent(this);
                }
                ((GridSelectionChangeListener) listeners[i + 1]).gridSelectionChanged(gridSelectionChangeEvent);
            }
        }
    }

    // //////////////////////////////////////////////////
    // AbsoluteSelectionCell
    // //////////////////////////////////////////////////

    /** 数据改变后调用 **/
    public void fireReportDataChanged() {
        // Called after the report's data changes; the default parent calculation runs before
        // listeners, so they see the recalculated report.
        TemplateReport rpt = getEditingReport();
        if (isSupportDefaultParentCalculate()) {
        	SheetUtils.calculateDefaultParent(rpt);
        }
        fireReportDataChangeListener();
        // Asks for a repaint within 10 milliseconds after the listeners have run.
        this.repaint(10);
    }

    /*** 增加Report重绘的监听 */
    public void addReportDataChangeListener(ReportDataChangeListener l) {
        // Same cached lookup of the listener class by name as for selection listeners.
        reportDataChangeListenerList.add(reportDataChangeListenerClass == null ? (reportDataChangeListenerClass =
                                classForName("com.fr.cell.event.ReportDataChangeListener"))
                : reportDataChangeListenerClass, l);
    }

    /** 删除Report重绘的监听 **/
    public void removeReportDataChangeListener(ReportDataChangeListener l) {
        reportDataChangeListenerList.remove(reportDataChangeListenerClass == null ? (reportDataChangeListenerClass =
                                classForName("com.fr.cell.event.ReportDataChangeListener"))
                : reportDataChangeListenerClass, l);
    }
    

    /**
     * Report重绘的监听 @see ReportDataChangeEvent @see
     * ReportDataChangeListener
     */
    public void fireReportDataChangeListener() {
        // Guaranteed to return a non-null array
        Object[] listeners = reportDataChangeListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = (listeners.length) - 2; i >= 0; i -= 2) {
            // Same pairwise walk from last to first as the selection notification, limited to data
            // change listeners.
            if (listeners[i] == (reportDataChangeListenerClass == null ? (reportDataChangeListenerClass =
                    classForName("com.fr.cell.event.ReportDataChangeListener"))
                    : reportDataChangeListenerClass)) {
                // Created once on first notification and shared by all later notifications.
                if (reportDataChangeEvent == null) {
                    reportDataChangeEvent = new ReportDataChangeEvent(this);
                }
                ((ReportDataChangeListener) listeners[i + 1]).reportDataChanged(reportDataChangeEvent);
            }
        }
    }

    /**
     * 缺省键盘监听.
     **/
    protected void initInputActionMap() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcuts work while the grid, a child of
        // this pane, has focus.
        InputMap inMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actMap = getActionMap();
        // Both maps are cleared first, so calling this again replaces the bindings instead of
        // adding more.
        inMap.clear();
        actMap.clear();
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), "cut");
        actMap.put("cut", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                // Cut changes the report, so a repaint follows.
                cut();
                repaint();
            }
        });
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
        actMap.put("copy", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                // Copy leaves the report unchanged, so no repaint follows.
                copy();
            }
        });
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "paste");
        actMap.put("paste", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                paste();
                // A repaint follows because paste changes the report.
                repaint();
            }
        });
        /* 删除内容 */
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete_content");
        // Delete alone clears only values and keeps the styles.
        actMap.put("delete_content", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                clearContents();
                repaint();
            }
        });
        /* 删除全部 */
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.CTRL_MASK), "delete_all");
        // Ctrl+Delete removes the elements themselves.
        actMap.put("delete_all", new AbstractAction() {

            public void actionPerformed(ActionEvent evt) {
                clearAll();
                repaint();
            }
        });
    }

    // //////////////////////////////////////////////////
    // Property Get Set Method
    // //////////////////////////////////////////////////

	/**
	 * 列名栏是否可见
	 * 
	 * @return 列名栏是否可见
	 */
	public boolean isColumnHeaderVisible() {
		return columnHeaderVisible;
	}

	/**
	 * 设置列名栏是否可见
	 * 
	 * @param c
	 *            列名栏是否可见
	 */
    public void setColumnHeaderVisible(boolean c) {
		// The old value is passed with the property change, and the layout is then redone so the
		// header appears or disappears.
		boolean old = columnHeaderVisible;
		columnHeaderVisible = c;
		firePropertyChange("columnHeaderVisible", old,
				columnHeaderVisible);
		resizeAndRepaint();
	}

	/**
	 * 行号栏是否可见
	 * 
	 * @return 行号栏是否可见
	 */
	public boolean isRowHeaderVisible() {
		return rowHeaderVisible;
	}

	/**
	 * 设置行号栏是否可见
	 * 
	 * @param c
	 *            行号栏是否可见
	 */
    public void setRowHeaderVisible(boolean c) {
		// Same pattern as the column header: property change, then relayout and repaint.
		boolean old = rowHeaderVisible;
		rowHeaderVisible = c;
		firePropertyChange("rowHeaderVisible", old,
				rowHeaderVisible);
		resizeAndRepaint();
	}

	/**
	 * 垂直滚动条是否可见
	 * 
	 * @return 垂直滚动条是否可见
	 */
	public boolean isVerticalScrollBarVisible() {
		return verticalScrollBarVisible;
	}

	/**
	 * 设置垂直滚动条是否可见
	 * 
	 * @param a
	 *            垂直滚动条是否可见
	 */
	public void setVerticalScrollBarVisible(boolean a) {
		// Only stores the flag; unlike the header setters it fires no property change and does not
		// revalidate.
		verticalScrollBarVisible = a;
	}

	/**
	 * 水平滚动条是否可见
	 * 
	 * @return 水平滚动条是否可见
	 */
	public boolean isHorizontalScrollBarVisible() {
		return horizontalScrollBarVisible;
	}

	/**
	 * 设置水平滚动条是否可见
	 * 
	 * @param a
	 *            水平滚动条是否可见
	 */
	public void setHorizontalScrollBarVisible(boolean a) {
		// Only stores the flag, with no property change and no relayout.
		horizontalScrollBarVisible = a;
	}

    /**
     * 当前报表是否可编辑
     * 
     * @return 当前报表是否可编辑
     * @see Report
     */
    public boolean isEditable() {
        // Editability belongs to the grid, so this needs the grid that initComponents creates.
        return grid.isEditable();
    }

    /**
     * 设置文报表编辑状态
     * 
     * @param b
     *            是否可编辑
     */
    public void setEditable(boolean b) {
        grid.setEditable(b);
    }

    /**
     * 获得列是否无限
     * 
     * @return 列是否无限
     */
    public boolean isColumnEndless() {
        return columnEndless;
    }

    /**
     * 设置列是否可以无限增加
     * 
     * @param a
     *            列是否可以无限增加
     */
    public void setColumnEndless(boolean a) {
		// The flag is used by ensureColumnRowVisible to cap scrolling at the report's column
		// count; the change is announced and the layout redone.
		boolean old = columnEndless;
		columnEndless = a;
		firePropertyChange("columnEndless", old, columnEndless);
		resizeAndRepaint();
	}

    /**
     * 行是否可以无限增加
     *
     * @return 行是否可以无限增加
     */
    public boolean isRowEndless() {
        return rowEndless;
    }

    /**
     * 设置行是否可以无限增加
     *
     * @param a
     *            行是否可以无限增加
     */
    public void setRowEndless(boolean a) {
		// The flag is used by ensureColumnRowVisible to cap scrolling at the report's row count;
		// the change is announced and the layout redone.
		boolean old = rowEndless;
		rowEndless = a;
		firePropertyChange("rowEndless", old, rowEndless);
		resizeAndRepaint();
	}

	/**
	 * 是否是格式刷
	 *
	 * @return 格式刷标志
	 */
	public boolean isFormatBrush() {
		// True between a format-brush copy and the brushFormat call that applies it.
		return isFormatBrush;
	}

	/**
	 * 设置格式刷标志
	 *
	 * @param isBrush
	 *            格式刷标志
	 */
	public void setFormatBrush(boolean isBrush) {
		this.isFormatBrush = isBrush;
	}

    /** 显示构件窗格 **/
    public void showWidgetWindow() {
    }

    /**
     * Returns null in this class; subclasses override it to supply a context menu for a grid
     * click.
     */
    public JPopupMenu createPopupMenu(MouseEvent e) {
        return null;
    }

    /**
     * Returns null in this class; subclasses override it to supply a menu for the row header at
     * rowHit.
     */
    public JPopupMenu createRowPopupMenu(MouseEvent e, int rowHit) {
        return null;
    }

    /**
     * Returns null in this class; subclasses override it to supply a menu for the column header at
     * columnHit.
     */
    public JPopupMenu createColumnPopupMenu(MouseEvent e, int columnHit) {
        return null;
    }

    // 清除全部、清除格式、清除内容的公共实现。
    protected boolean innerClear(int clearAllType) {
        // In float mode each call removes one float, the last selected name; in cell mode it acts
        // on every element meeting any selected rectangle.
        GridSelection gs = getGridSelection();
        if (gs.getType() == 1) {
            getGrid().stopEditing();// 如果在浮动单元格删除时处于编辑状态，则需要停止编辑
            // The element and its name in the selection are both removed, so the next call removes
            // the previous name.
            getEditingReport().removeFloatElement(gs.getLastFloatName());
            gs.removeFloatName(gs.getLastFloatName());
            Iterator iter = getEditingReport().floatIterator();
            // When no float elements remain, the selection goes back to cell mode on the single
            // cell at column 0, row 0.
            if (!iter.hasNext()) {
                gs.setType(0);
                //当所有格子都删除后重置选中区域
                gs.setEditBounds(0, 0, 1, 1);
                gs.setOnlyCellBounds(0, 0, 1, 1);
            } else {
                // Floats remain, so float mode is kept; if no selected names are left, the first
                // float the iterator returns is selected.
                gs.setType(1);
                if (gs.getFloatNameCount() == 0) {
                    FloatElement tmp = (FloatElement) iter.next();
                    gs.addFloatName(tmp.getName());
                }
            }
        } else {
            java.util.List list = new ArrayList();
            for (int i = 0, size = gs.getCellRectangleCount(); i < size; i++) {
                Rectangle anchor = gs.getCellRectangle(i);
                // Elements are gathered from every rectangle before any change, so the clearing
                // below does not disturb the iteration.
                Iterator celllist = getEditingReport()
                        .intersect(anchor.x, anchor.y, anchor.width, anchor.height); // 需要获取的数值
                while (celllist.hasNext()) {
                    CellElement ce = (CellElement) celllist.next();
                    CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
                    if (cellGUIAttr == null) {
                        cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
                    }
                    list.add(ce);
                }
            }
            // Returns false when the selection holds no elements, so callers can tell nothing was
            // cleared.
            if (list.size() == 0) {
                return false;
            }
            switch (clearAllType) {
                case Clear_All:
                    Report r = getEditingReport();
                    for (int i = 0; i < list.size(); i++) {
                        Object obj = list.get(i);
                        if (obj instanceof CellElement) {
                            CellElement ele = (CellElement) obj;
                            // The elements are removed entirely, so both value and style go.
                            r.removeCellElement(ele);
                        }
                    }
                    break;
                case Clear_Formats:

                    for (int i = 0; i < list.size(); i++) {
                        Object obj = list.get(i);
                        if (obj instanceof CellElement) {
                            CellElement ele = (CellElement) obj;
                            // A null style leaves the value in place.
                            ele.setStyle(null);
                        }
                    }
                    break;
                case Clear_Contents:
                    for (int i = 0; i < list.size(); i++) {
                        Object obj = list.get(i);
                        if (obj instanceof CellElement) {
                            CellElement ele = (CellElement) obj;
                            // A null value leaves the style in place.
                            ele.setValue(null);
                        }
                    }
                    break;
                default:
                    ;
            }
        }
        return true;
    }

    // //////////////////////////////////////////
    // 其他小功能实现
    // //////////////////////////////////////////

    /**
     * 拿走焦点
     *
     */
    public void requestFocus() {
        // Focus goes to the grid, which is the component that edits and draws the cells.
        getGrid().requestFocus();
    }


    // //////////////////////////////////////////
    // 界面刷新方法
    // //////////////////////////////////////////
    /**
     * 改变边界的时候刷新并绘制
     *
     */
    protected void resizeAndRepaint() {
        // revalidate makes the layout run again, for example after a header is shown or hidden,
        // and repaint redraws the result.
        revalidate();
        repaint();
    }

    /*
     * 响应相应的Wheel event @param e 事件
     */
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_WHEEL:
                // Each wheel notch scrolls three rows; a negative rotation scrolls up, so a
                // rotation of -2 lowers the value by 6.
                int notches = e.getWheelRotation();
                getVerticalScrollBar().setValue(getVerticalScrollBar().getValue() + notches * 3);
                break;
            default:
                break;
        }
    }

    // /////////////////////////////////////////////////////
    // Undo,Redo
    // /////////////////////////////////////////////////////
    private UndoManager getUndoManager() {
        // Created lazily, and the limit is taken from undoLimit only at this point.
        if (undoMananger == null) {
            undoMananger = new UndoManager();
            undoMananger.setLimit(getUndoLimit());
        }
        return undoMananger;
    }

    public boolean canUndo() {
        return getUndoManager().canUndo();
    }

    public boolean canRedo() {
        return getUndoManager().canRedo();
    }

    /**
     * UndoManager.undo throws CannotUndoException when there is nothing to undo, so callers should
     * check canUndo first.
     */
    public void undo() {
        getUndoManager().undo();
    }

    /**
     * UndoManager.redo throws CannotRedoException when there is nothing to redo, so callers should
     * check canRedo first.
     */
    public void redo() {
        getUndoManager().redo();
    }

    /**
     * Records one undo step from the previous snapshot to a fresh one; it should be called after
     * each change that must be undoable.
     */
    public void undoRecord() {
        if (!supportUndo) {
            return;
        }
        // createUndoState returns null here, so nothing is recorded unless a subclass supplies
        // snapshots.
        UndoState state = createUndoState();
        if (state != null) {
            // The edit holds the states before and after the change.
            getUndoManager().addEdit(new UndoStateEdit(currentUndoState, state));
            // The new snapshot becomes the before state for the next recorded edit.
            setUndoState(state);
        }
    }

    public void setUndoState(UndoState state) {
        currentUndoState = state;
    }

    /**
     * Hook for subclasses; the default null turns undoRecord into a no-op.
     */
    protected UndoState createUndoState() {
        return null;
    }
    
    /**
     * Subclasses switch to the given template as their backup.
     */
    protected abstract void changeBackUpTempalte(TemplateWorkBook template);

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the lazy class
     * lookups in the listener methods need no try blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cache for the selection listener class, filled on first use by the add, remove and fire
     * methods.
     */
    static Class gridSelectionChangeListenerClass;

    /**
     * Cache for the data change listener class, filled on first use in the same way.
     */
    static Class reportDataChangeListenerClass;


}
