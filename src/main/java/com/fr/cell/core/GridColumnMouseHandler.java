/*
 * Turns mouse input on a spreadsheet column header into column selection and column-width changes.
 * mousePressed hit-tests the x position against the visible column boundaries to choose a drag
 * mode, a column index and a tooltip. mouseDragged then either extends the whole-column selection
 * or resizes widths, and mouseReleased clears the mode, copies the new width to the other selected
 * whole columns, and records an undo step. The fields hold the state carried across this
 * press–drag–release sequence, and mouseMoved only switches the cursor.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridColumn;
import com.fr.cell.GridSelection;
import com.fr.cell.ReportPane;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * 列头的MouseHandler
 */

public class GridColumnMouseHandler extends MouseInputAdapter {
    /**
     * Header component this handler serves; it supplies the enabled flag, the ReportPane, the
     * cursor target and the tooltip instance.
     */
    private GridColumn gridColumn;

    /**
     * Set by mousePressed, read by mouseDragged and mouseReleased, and put back to DRAG_NONE on
     * every release.
     */
    private int dragType = GridUtils.DRAG_NONE;


    //在拖动列框选时是否允许拖动
    private boolean isMulitColumnsSelectDragPermited = false;
    /**
     * Column where a selection drag started and the column it currently reaches; both are reset to
     * the same column by doSelectColumn and can also be set through the public setters.
     */
    private int startMultiSelectIndex = 0;
    private int endMultiSelectIndex = 0;

    //在拖动的时候是否允许这个拖动.
    private boolean isDragPermited = false;
    /**
     * Column whose right boundary was pressed; it stays 0 after a release, which matters for the
     * popup index in mousePressed.
     */
    private int dragColumnIndex = 0;


    //ToolTip显示的Component
    private JToolTip columnTip = null;
    /**
     * Created lazily, together with columnTip, on the first showToolTip call and reused
     * afterwards.
     */
    private JWindow tipWindow = null;

    public GridColumnMouseHandler(GridColumn gridColumn) {
        this.gridColumn = gridColumn;
    }

    public void setStartMultiSelectIndex(int startMultiSelectIndex) {
        this.startMultiSelectIndex = startMultiSelectIndex;
    }

    public void setEndMultiSelectIndex(int endMultiSelectIndex) {
        this.endMultiSelectIndex = endMultiSelectIndex;
    }

    /**
     * A disabled header ignores the press, and any cell editor is stopped before the selection or
     * widths change.
     */
    public void mousePressed(MouseEvent e) {
        if (!gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = gridColumn.getReportPane();
        Report report = reportPane.getEditingReport();
        reportPane.getGrid().stopEditing();
        int x = e.getX();
        int y = e.getY();
        boolean isShiftPress = e.isShiftDown(); //Shift键
        boolean isControlPress = e.isControlDown();//Crtl键.
        boolean isRightMouse = SwingUtilities.isRightMouseButton(e);

        //MouseEvent的x,y转化为List中column,row的坐标.
        ColumnRow eventColumnRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        // With a fixed column count, clicks are accepted up to one column past the last one; with
        // 10 columns (0–9), column 10 passes and column 11 returns.
        if (!reportPane.isColumnEndless()) {
            int columnCount = report.getColumnCount();
            int adjustColumnCount = columnCount - 1; // ColumnCount和最后一列的索引差1.
            if (eventColumnRow.getColumn() > adjustColumnCount + 1) { //不是Column无穷的,不能选到最后一列以后的。
                return;
            }
        }

        //列宽集合
        DynamicValueList widthList = ReportHelper.getColumnWidthList(report);
        // The loop walks the visible columns from the horizontal begin value up to one past the
        // visible extent, summing widths into header x positions.
        int value = reportPane.getGrid().getHorizontalValue();
        int end = value + reportPane.getGrid().getHorizontalExtent() + 1;
        int i = reportPane.getGrid().getHorizontalBeginValue();

        double preWidth = 0;
        double width = 0;
        for (; i <= end; i++) {
            // When the begin value is 0, the walk jumps to the scroll value, so the first summed
            // width is the first visible column.
            if (i == 0) {
                //索引为0时, 把i 设为滚动条的水平值.
                i = value;
            }
            preWidth += width;
            width = widthList.get(i);
            // accumulate is the right edge of column i, and a zero-width column counts as 1px; for
            // widths 50, 0, 30, the edges come out as 50, 51 and 81.
            double accumulate = width <= 0 ? preWidth + 1 : preWidth + width;
            // Boundary tests come before the inside-column test, so x=49 with edge 50 starts a
            // width drag of that column rather than a column selection.
            if (isOnSeparatorLineIncludeZero(x, accumulate, width)
                    || isOnNormalSeparatorLine(x, accumulate)) {
                this.dragType = GridUtils.DRAG_WIDTH;
                this.isDragPermited = true;
                this.dragColumnIndex = i;
                showToolTip(e, createToolTipString(widthList.get(dragColumnIndex), widthList.getRangeValue(0, dragColumnIndex + 1)));
                break;
            } else if (x > preWidth && x <= accumulate) {
                this.dragType = GridUtils.DRAG_SELECT_COLUMNS;
                this.isMulitColumnsSelectDragPermited = true;
                this.startMultiSelectIndex = i;
                showToolTip(e, createToolTipString(1));
                break;
            }
        }

        //右键不一定在Column上，可以在空白栏击右键.
        if (isRightMouse) {
            // A right press always switches to selection type 0; the clicked column is reselected
            // only if it falls below the first or above the last entry of the selected column
            // list.
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            IntList selectColumnIndex = GridUtils.getGridSelectionColumnIndex(gridSelection);
            //击中的列不在选中范围内,则重新选择.什么是在选择范围:既大于选中的最小值,也小于选中的最大值.
            if (eventColumnRow.getColumn() < selectColumnIndex.get(0)
                    || eventColumnRow.getColumn() > selectColumnIndex.get(selectColumnIndex.size() - 1)) {
                doSelectColumn(eventColumnRow.getColumn());
            }
            // dragColumnIndex is 0 unless a boundary was pressed, so the max picks either that
            // boundary column or the lower end of the current selection range.
            JPopupMenu popupMenu = reportPane.createColumnPopupMenu(e, Math.max(dragColumnIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
            if (popupMenu != null) {
                GUICoreUtils.showPopupMenu(popupMenu, this.gridColumn, x + 1, y + 1);
            }
        } else if (dragType == GridUtils.DRAG_SELECT_COLUMNS) { //左键点击在列上, 选中列.

            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);

            // With Shift, the range is written into the last selection rectangle if Ctrl is also
            // held and into the first one otherwise.
            if (isShiftPress) {
                Rectangle cellRectangle = null;
                if (isControlPress) {
                    cellRectangle = gridSelection.getLastCellRectangle();
                } else {
                    cellRectangle = gridSelection.getFirstCellRectangle();
                }
                doShiftSelectColumn(reportPane, x, y, cellRectangle);
            } else if (isControlPress) {
                doControlSelectColumn(reportPane, x, y);

            } else {
                doSelectColumn(GridUtils.getEventColumnRow(reportPane, x, y).getColumn());
            }
        }

        this.gridColumn.getReportPane().repaint();

    }

    /**
     * Builds a whole-column range from the edit column to the clicked column and writes it into
     * the passed rectangle in place. With edit x=2 and a click on column 5, the clicked column
     * becomes 6, so the result is x=2, width 4 (columns 2–5). With a click on column 0, preColumn
     * becomes 3, so the result is x=0, width 3.
     */
    private void doShiftSelectColumn(ReportPane reportPane, double x, double y, Rectangle firstCellRectangle) {
        ColumnRow col_row = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        int firstColumn = col_row.getColumn();
        int firstRow = col_row.getRow();
        Rectangle editRectangle = reportPane.getGridSelection().getEditRectangle();
        int preColumn = editRectangle.x;

        if (col_row.getColumn() >= editRectangle.x) {
            col_row = ColumnRow.valueOf(col_row.getColumn() + 1, col_row.getRow());
        } else {
            preColumn += 1;
        }

        int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
        int start = Math.min(preColumn, col_row.getColumn());
        // The width is never smaller than the current edit rectangle's width.
        int lastCol = Math.max(editRectangle.width, Math.abs(preColumn - col_row.getColumn()));
        Rectangle rectangle = new Rectangle(start, 0, lastCol, lastRow);
        firstCellRectangle.setBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        // Scrolls to the clicked column, not to the shifted end column.
        reportPane.ensureColumnRowVisible(firstColumn, firstRow);
    }


    /**
     * 按下ctrl以后，添加选中整列.
     *
     * @param reportPane 被选中的ReportPane
     * @param eventX     鼠标事件X的坐标.
     */
    private void doControlSelectColumn(ReportPane reportPane, double eventX, double y) {
        Report report = reportPane.getEditingReport();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);
        // lastRow is the height used for a whole-column rectangle.
        int lastRow = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
        ColumnRow col_row = GridUtils.getAdjustEventColumnRow(reportPane, eventX, y);

        // When a cell starts at row 0 of the clicked column, the edit bounds take its column and
        // row span; otherwise they are a 1×1 cell at row 0.
        CellElement cellElement = report.getCellElement(col_row.getColumn(), 0);
        if (cellElement == null) {
            gridSelection.setEditBounds(col_row.getColumn(), 0, 1, 1);
            gridSelection.addCellRectangle(new Rectangle(col_row.getColumn(), 0, 1, lastRow));
        } else {
            gridSelection.setEditBounds(cellElement.getColumn(), cellElement.getRow(), 1, cellElement.getRowSpan());
            gridSelection.addCellRectangle(new Rectangle(cellElement.getColumn(), 0, 1, lastRow));
        }
        reportPane.setGridSelection(gridSelection);
        dealCellSelection(reportPane);
        //确保选中的列在可见区域内.
        reportPane.ensureColumnRowVisible(col_row.getColumn(), col_row.getRow());

    }

    /**
     * The permission flags and the tooltip are cleared on any release, including one that follows
     * a plain selection.
     */
    public void mouseReleased(MouseEvent e) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = this.gridColumn.getReportPane();
        reportPane.getGrid().stopEditing();
        this.isMulitColumnsSelectDragPermited = false;
        this.isDragPermited = false;
        hideToolTip();

        if (dragType == GridUtils.DRAG_WIDTH) {
            //把其他选中的Column也统一之.
            //如果选中的不是整列,不统一.
            boolean alignWidth = true;
            GridSelection gridSelection = reportPane.getGridSelection();
            // The dragged width is copied only when the selection is type 0 and every rectangle is
            // at least rowCount tall, i.e. only whole columns are selected.
            if (gridSelection.getType() == 0) {
                int rowCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    Rectangle rec = gridSelection.getCellRectangle(i);
                    if (rec.height < rowCount) {
                        alignWidth = false;
                        break;
                    }
                }
                if (alignWidth) {
                    IntList intList = GridUtils.getGridSelectionColumnIndex(gridSelection);
                    DynamicValueList widthList = ReportHelper.getColumnWidthList(reportPane.getEditingReport());
                    int width = widthList.get(dragColumnIndex);
                    for (int i = 0; i < intList.size(); i++) {
                        // The copy happens only if the dragged column itself is in the selected
                        // list; every listed column then gets its width.
                        if (intList.get(i) == dragColumnIndex) {
                            for (int j = 0; j < intList.size(); j++) {
                                widthList.set(intList.get(j), width);
                            }
                        }
                    }
                }
            }

            // Each scroll bar is given back its current value.
            reportPane.getVerticalScrollBar().setValue(reportPane.getVerticalScrollBar().getValue());
            reportPane.getHorizontalScrollBar().setValue(reportPane.getHorizontalScrollBar().getValue());
        }
        this.dragType = GridUtils.DRAG_NONE;
        this.dragColumnIndex = 0;

        // Data-changed and undo recording run on every enabled release, whatever the drag mode
        // was.
        reportPane.fireReportDataChanged();
        reportPane.undoRecord();
    }

    public void mouseDragged(MouseEvent e) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = this.gridColumn.getReportPane();
        Report report = reportPane.getEditingReport();
        // Right-button drags are ignored, and a negative x is clamped to 0 so dragging left of the
        // header acts as its left edge.
        if (dragType != GridUtils.DRAG_NONE && !SwingUtilities.isRightMouseButton(e)) {
            GridSelection gridSelection = reportPane.getGridSelection();
            reportPane.getGrid().stopEditing();
            int x = e.getX();
            int y = e.getY();
            if (x < 0)
                x = 0;
            if (dragType == GridUtils.DRAG_SELECT_COLUMNS) {
                // Without a permitted selection drag from mousePressed, the drag does nothing.
                if (!this.isMulitColumnsSelectDragPermited) {
                    return;
                }
                int reportColumnCount = report.getColumnCount() - 1;
                ColumnRow eventCollRow = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
                if (!reportPane.isColumnEndless() && eventCollRow.getColumn() > reportColumnCount + 1) {
                    return;
                }
                this.endMultiSelectIndex = eventCollRow.getColumn();

                Rectangle rectangle1 = null;
                Rectangle rectangle2 = null;
                int rowCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();
                // The selected span always covers both ends; start 2 and end 5, or start 5 and end
                // 2, both give x=2 and width 4, while the edit cell stays at the start column, row
                // 0.
                if (endMultiSelectIndex > startMultiSelectIndex) {
                    int selectColumnCount = endMultiSelectIndex - startMultiSelectIndex + 1;
                    rectangle1 = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                    rectangle2 = new Rectangle(this.startMultiSelectIndex, 0, selectColumnCount, rowCount);
                } else if (endMultiSelectIndex < startMultiSelectIndex) {
                    int selectColumnCount = startMultiSelectIndex - endMultiSelectIndex + 1;
                    rectangle1 = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                    rectangle2 = new Rectangle(this.endMultiSelectIndex, 0, selectColumnCount, rowCount);
                } else {
                    rectangle1 = new Rectangle(this.startMultiSelectIndex, 0, 1, 1);
                    rectangle2 = new Rectangle(this.startMultiSelectIndex, 0, 1, rowCount);
                }
                gridSelection.setType(0);
                gridSelection.setEditBounds(rectangle1.x, rectangle1.y, rectangle1.width, rectangle1.height);
                gridSelection.setOnlyCellBounds(rectangle2.x, rectangle2.y, rectangle2.width, rectangle2.height);

                dealCellSelection(reportPane);
                reportPane.fireGridSelectionChanged();
                // The tooltip shows the column count, for example "4C" for columns 2–5.
                setToolTipText2(createToolTipString(Math.abs(this.startMultiSelectIndex - this.endMultiSelectIndex) + 1));

            } else if (dragType == GridUtils.DRAG_WIDTH) {
                if (!this.isDragPermited) {
                    return;
                }
                DynamicValueList widthList = ReportHelper.getColumnWidthList(report);
                // The boundary walk uses int math here; acuumulate is the left edge of column i
                // and adjustWidth its right edge (a zero-width column counts as 1px).
                int value = reportPane.getGrid().getHorizontalValue();
                int end = value + reportPane.getGrid().getHorizontalExtent() + 1;
                int i = reportPane.getGrid().getHorizontalBeginValue();
                int acuumulate = 0;
                int acuumulateDrag = 0;
                int width = 0;
                for (; i <= end; i++) {
                    if (i == 0) {
                        //索引为0时, 把i 设为滚动条的水平值.
                        i = value;
                    }
                    acuumulate += width;
                    width = widthList.get(i);
                    int adjustWidth = width <= 0 ? acuumulate + 1 : acuumulate + width;
                    // The dragged column's left edge is recorded when the walk reaches it.
                    if (i == dragColumnIndex) {
                        acuumulateDrag = acuumulate;
                    }
                    if (x >= acuumulate && x < adjustWidth) {
                        // Example with widths 50, 40, dragging column 0 to x=70: the pointer falls
                        // in column 1, so column 0's width becomes 70 − 0 = 70.
                        if (i >= dragColumnIndex) {
                            widthList.set(dragColumnIndex, x - acuumulateDrag); //被拖动的Column,则恰好把边界线.
                        } else {
                            // Example with widths 50, 40, 30, dragging column 2 to x=30: the
                            // pointer falls in column 0, so column 0 becomes 30, column 1 becomes
                            // 0, and column 2 is left as it is.
                            widthList.set(i, x - acuumulate);//被拖动的Column,则恰好把边界线.
                            //后面几个宽度竟然被占了,所以设置为0.
                            for (int j = dragColumnIndex - 1; j > i; j--) {
                                widthList.set(j, 0);
                            }
                        }
                        break;
                    }
                }
                setToolTipText2(createToolTipString(widthList.get(dragColumnIndex), widthList.getRangeValue(0, dragColumnIndex + 1)));
            }
            this.gridColumn.getReportPane().repaint();
        }
    }

    /**
     * Sets the plain header cursor first, then replaces it with the split cursor near a zero-width
     * column's boundary or the move cursor near a normal boundary; this walk stops before end, one
     * column earlier than the one in mousePressed.
     */
    public void mouseMoved(MouseEvent evt) {
        if (!this.gridColumn.isEnabled()) {
            return;
        }
        ReportPane reportPane = this.gridColumn.getReportPane();
        TemplateReport report = reportPane.getEditingReport();
        this.gridColumn.setCursor(Toolkit.getDefaultToolkit().
                createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hselect.gif"), new Point(16, 16), "hor_select"));
        int x = evt.getX();
        DynamicValueList widthList = ReportHelper.getColumnWidthList(report);
        int value = reportPane.getGrid().getHorizontalValue();
        int end = value + reportPane.getGrid().getHorizontalExtent() + 1;
        int i = reportPane.getGrid().getHorizontalBeginValue();
        double preWidth = 0, width = 0;
        for (; i < end; i++) {
            if (i == 0) {
                //索引为0时, 把i 设为滚动条的水平值.
                i = value;
            }
            preWidth += width;
            width = widthList.get(i);
            double acuumulateWidth = width <= 0 ? preWidth + 1 : preWidth + width;
            // The zero-width test runs first, so its zone wins where both zones could match.
            if (isOnSeparatorLineIncludeZero(x, acuumulateWidth, width)) {
                this.gridColumn.setCursor(Toolkit.getDefaultToolkit().
                        createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hsplit.gif"), new Point(16, 16), "ver_split"));
                break;
            } else if (isOnNormalSeparatorLine(x, acuumulateWidth)) {
                this.gridColumn.setCursor(Toolkit.getDefaultToolkit().
                        createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_hmove.gif"), new Point(16, 16), "ver_move"));
                break;
            }
        }
    }

    /**
     * 是不是在宽度为0的列的边界线上.
     *
     * @param dragLocation x 坐标
     * @param accumulateX  边界线.
     * @param width        列宽.
     * @return 是就返回true.
     */
    private boolean isOnSeparatorLineIncludeZero(double dragLocation, double accumulateX, double width) {
        // The zone lies 2–5px right of the edge; for a zero-width column after preWidth 100, the
        // edge is 101, so x from 103 to 106 matches.
        return width == 0 && dragLocation >= accumulateX + 2 && dragLocation <= accumulateX + 5;
    }

    private boolean isOnNormalSeparatorLine(double dragLocation, double accumulateX) {
        // Matches within 2px on either side of the edge; for edge 50, x from 48 to 52 matches.
        return dragLocation >= accumulateX - 2 && dragLocation <= accumulateX + 2;
    }

    /**
     * 显示ToolTip的窗口
     *
     * @param evt event
     * @param str 显示的提示
     */
    private void showToolTip(MouseEvent evt, String str) {
        if (tipWindow == null) {
            tipWindow = new JWindow();
            columnTip = gridColumn.createToolTip();
            tipWindow.getContentPane().add(columnTip, BorderLayout.CENTER);
        }
        columnTip.setTipText(str);
        //X坐标取鼠标位置, Y坐标到最上方, 再转换为屏幕坐标.
        Point point = new Point(evt.getX(), 0);
        SwingUtilities.convertPointToScreen(point, gridColumn);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension preferredSize = columnTip.getPreferredSize();
        int x = Math.max(0, Math.min(point.x - (preferredSize.width / 2), screenSize.width - preferredSize.width));
        int y = point.y - preferredSize.height - 2;

        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    /**
     * 重置显示的文字, 当鼠标移动时.
     *
     * @param str 显示的提示
     */
    private void setToolTipText2(String str) {
        // Does nothing until showToolTip has created the tip; since both are created together,
        // tipWindow is non-null whenever columnTip is.
        if (columnTip == null) {
            return;
        }
        columnTip.setTipText(str);
        //重新pack.
        columnTip.setSize(columnTip.getPreferredSize());
        tipWindow.pack();
        //再paint.
        tipWindow.repaint();
    }

    /**
     * Produces the localized "Width" label, the current width, a slash, the value getRangeValue
     * returns for 0 and dragColumnIndex + 1, and the localized "px" suffix.
     */
    private String createToolTipString(double currentWidth, double sumOfWidth) {
        return (new StringBuffer()).append(Inter.getLocText("Width")).append(": ").append(Utils.doubleToString(currentWidth)).append("/").append(Utils.doubleToString(sumOfWidth)).append(Inter.getLocText("px")).toString();
    }

    private String createToolTipString(int columnCount) {
        // The count followed by "C"; for example, 3 gives "3C".
        return (new StringBuffer().append(columnCount)).append("C").toString();
    }
    

    /**
     * Makes one column the whole selection, with the edit cell at row 0, and resets both
     * multi-select indexes to it so a following drag measures from this column.
     */
    private void doSelectColumn(int column) {
        ReportPane reportPane = this.gridColumn.getReportPane();
        GridSelection gridSelection = reportPane.getGridSelection();
        gridSelection.setType(0);
        this.endMultiSelectIndex = column;
        this.startMultiSelectIndex = this.endMultiSelectIndex;
        int rowCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getRow();

        gridSelection.setEditBounds(column, 0, 1, 1);
        gridSelection.setOnlyCellBounds(column, 0, 1, rowCount);
        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();
    }

    /**
     * Type 1 selections are left as they are; otherwise the edit position moves down past merged
     * cells in its column.
     */
    private void dealCellSelection(ReportPane reportPane) {
        GridSelection gridSelection = reportPane.getGridSelection();
        if (gridSelection.getType() == 1) {
            return;
        }
        Report report = reportPane.getEditingReport();
        Rectangle editRectangle = gridSelection.getEditRectangle();
        int column = editRectangle.x;
        int row = editRectangle.y;
        int columnSpan = editRectangle.width;
        int rowSpan = editRectangle.height;
        CellElement cell = report.getCellElement(column, row);
        //跳过合并的单元格, 直到找到不合并的单元格或空位置.
        while (cell != null) {
            if (cell.getRowSpan() == 1 && cell.getColumnSpan() == 1) {
                break;
            }
            row += cell.getRowSpan();
            cell = report.getCellElement(column, row);
        }
        // Only the row changes; the edit rectangle's column and size stay the same.
        editRectangle.setBounds(column, row, columnSpan, rowSpan);
    }
}
