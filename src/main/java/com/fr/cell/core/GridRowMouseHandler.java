/*
 * Turns mouse activity on a report's row header into row selection and row-height resizing.
 * mousePressed scans the visible rows, sums their heights into pixel bounds, and decides whether
 * the press starts a height drag on a separator or a row-selection drag. It records this in
 * dragType, dragRowIndex and the permission flags. mouseDragged then either rewrites entries of
 * the row-height list or stretches the selection between startMultiSelectIndex and
 * endMultiSelectIndex. mouseReleased resets that state, hides the floating tip window and records
 * the change. Press must come before drag for either kind of drag to have effect.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.list.IntList;
import com.fr.cell.GridRow;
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
 * 处理表格行的鼠标事件的类
 */
public class GridRowMouseHandler extends MouseInputAdapter {

	/** 表格行 */
    private GridRow gridRow = null;
    /** 拖动类型 */
    private int dragType = GridUtils.DRAG_NONE;
    /** 多行选择拖动刻可行 */
    private boolean isMultiRowsSelectDragPermited = false;
    /** 多行选择拖动的开始行 */
    private int startMultiSelectIndex = 0;
    /** 多行选择拖动的结束行 */
    private int endMultiSelectIndex = 0;
    /** 拖动是否可行 */
    private boolean isDragPermited = false;
    /** 拖动的行索引 */
    private int dragRowIndex = 0;
    /** 行提示 */
    private JToolTip rowTip = null;
    /** 行提示窗口 */
    private JWindow  tipWindow = null;
    
    /**
     * 构造函数
     * @param gridRow 报表的行标题
     */
    public GridRowMouseHandler(GridRow gridRow) {
        this.gridRow = gridRow;
    }

    /**
     * 设置多行选择的开始行索引
     * @param index 多行选择的开始行索引
     */
    public void setStartMultiSelectIndex(int index) {
        // Also changed internally by mousePressed and doSelectRow, so a value set here lasts only
        // until the next press.
        this.startMultiSelectIndex = index;
    }
    
    /**
     * 设置多行选择的结束行索引
     * @param index 多行选择的结束行索引
     */
    public void setEndMultiSelectIndex(int index) {
        this.endMultiSelectIndex = index;
    }
            
    /**
     * Invoked when the mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        // A disabled header ignores presses; no drag state is set.
        if (!gridRow.isEnabled()) {
            return;
        }
        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getEditingReport();
        // Any open cell editor is closed before the selection changes under it.
        reportPane.getGrid().stopEditing();
        
        int x = e.getX(), y = e.getY();
        boolean isShiftKey = e.isShiftDown();
        boolean isControlKey = e.isControlDown();
        boolean isRightMouseButton = SwingUtilities.isRightMouseButton(e);
        //实际的行的索引
        int actualRow = report.getRowCount() - 1;
        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        //如果是行无限就不需要判断
        if(!reportPane.isRowEndless()){
            //不能选择报表页脚
            if(cr.getRow() > actualRow + 1){
                return;
            }            
        }
        //行高的List
        DynamicValueList heightList = ReportHelper.getRowHeightList(report);
        //当前页面可以看到的最小行索引
        int minRow = reportPane.getGrid().getVerticalValue();
        //当前页面可以看到的最大行索引
        int maxRow = minRow + reportPane.getGrid().getVerticalExtent() + 1;

		// 第一页的第一行前也有一个从零开始的缝隙
		double currentLimit = 0, lastLimit = 0;
		// When the scan would begin at index 0 it jumps to the first visible row (minRow), so the
		// pixel offsets start at the top of the visible area. Each pass adds the previous row's
		// height to currentLimit, making it the current row's top edge.
		for (int index = reportPane.getGrid().getVerticalBeginValue(); index < maxRow; index++) {
            if(index == 0) {
                index = minRow;
            }

            currentLimit += lastLimit;
            lastLimit = heightList.get(index);
            //高度为0的行仍占1个像素
            double rowLimit;
            // A zero-height row is still hit-tested as one pixel tall so it can be selected, but
            // currentLimit grows by 0, so the next row starts at the same y.
            if(lastLimit <= 0) {
                rowLimit = currentLimit + 1;
            } else {
                rowLimit = currentLimit + lastLimit;
            }
            //如果按下时处于拉伸高度的区域等正常缝隙的区域
            //则允许拖拽
            if (isOnZeroSeparatorLine(y, rowLimit, lastLimit)
                  || isOnNormalSeparatorLine(y, rowLimit)) {
                dragType = GridUtils.DRAG_HEIGHT;
                isDragPermited = true;
                dragRowIndex = index;
                //开始显示拖拽提示
                showToolTip(e, createToolTipString(heightList.get(dragRowIndex), heightList.getRangeValue(0, dragRowIndex + 1)));
                break;
            }
            //如果按下时处于行选择区域，则行选择可拖动
            else if (y > currentLimit && y <= rowLimit) {
                dragType = GridUtils.DRAG_SELECT_ROWS;
                isMultiRowsSelectDragPermited = true;
                startMultiSelectIndex = index;
                //开始显示多行选择提示
                showToolTip(e, createToolTipString(1));
                break;
            }
        }
        
        //右键
        if (isRightMouseButton) {
            //选中行
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            IntList list = GridUtils.getGridSelectionRowIndex(gridSelection);
            // The clicked row is selected alone only when it lies before the first or after the
            // last entry of the current selected-row list. A right click inside an existing row
            // selection keeps it for the menu.
            if((cr.getRow() < list.get(0)) || (cr.getRow() > list.get(list.size() - 1))){
                doSelectRow(cr.getRow());
            }
            // When the press hit a separator, dragRowIndex (0 otherwise) usually dominates;
            // otherwise the lower end of the last selection range is passed.
            JPopupMenu popupMenu = reportPane.createRowPopupMenu(e, Math.max(dragRowIndex, Math.min(startMultiSelectIndex, endMultiSelectIndex)));
            if (popupMenu != null) {           
                GUICoreUtils.showPopupMenu(popupMenu, gridRow, x + 1, y + 1);
            }
        }
        //行选择
        else if (dragType == GridUtils.DRAG_SELECT_ROWS) {
            GridSelection gridSelection = reportPane.getGridSelection();
            gridSelection.setType(0);
            if(isShiftKey){
                Rectangle firstOrLast = null;
                // With Ctrl also held the last cell rectangle of the selection is reshaped,
                // otherwise the first one.
                doShiftSelectRow(reportPane, x, y, (isControlKey ? gridSelection.getLastCellRectangle() : gridSelection.getFirstCellRectangle()));
            }
            else if(isControlKey){
                doControlSelectRow(reportPane, x, y);
            }
            //单行选择
            else{
            	// Plain clicks resolve the row with getEventColumnRow, not the adjusted variant
            	// used above.
            	ColumnRow  eventCr = GridUtils.getEventColumnRow(reportPane, x, y);
            	int selectRow =eventCr.getRow();
            	this.doSelectRow(selectRow);
            }        
        }
        gridRow.getReportPane().repaint();
    }

    /**
     * 按shift键后的选中范围
     * @param reportPane 报表面板
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void doShiftSelectRow(ReportPane reportPane, double x, double y, Rectangle rect){
        //起始行
        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        int firstColumn = cr.getColumn();
        int firstRow = cr.getRow();
        Rectangle editRectangle = reportPane.getGridSelection().getEditRectangle();
        int minRow = editRectangle.y;
        if(cr.getRow() >= editRectangle.y){
            cr = ColumnRow.valueOf(cr.getColumn(), cr.getRow() + 1);
        }
        else{
            minRow++;
        }
        int actualCol = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        Rectangle newSelectionRegion = new Rectangle(0, Math.min(minRow, cr.getRow()), actualCol, Math.max(editRectangle.height, Math.abs(minRow - cr.getRow())));
        rect.setBounds(newSelectionRegion.x, newSelectionRegion.y, newSelectionRegion.width, newSelectionRegion.height);
        reportPane.ensureColumnRowVisible(firstColumn, firstRow);
    }
    
    /**
     * 按control键后的选中范围
     * @param reportPane 报表面板
     * @param x 横坐标
     * @param y 纵坐标
     */
    private void doControlSelectRow(ReportPane reportPane, double x, double y){
        Report report = reportPane.getEditingReport();
        GridSelection gs = reportPane.getGridSelection();
        gs.setType(0);
        int actualColumnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        ColumnRow cr = GridUtils.getAdjustEventColumnRow(reportPane, x, y);
        CellElement selectElement = report.getCellElement(0, cr.getRow());
        // An empty column-0 cell makes the edit cell a 1×1 at that row. Otherwise the edit bounds
        // follow the existing cell's origin and row span so a merged cell becomes the edit cell.
        if (selectElement == null) {
            gs.setEditBounds(0, cr.getRow(), 1, 1);
            gs.addCellRectangle(new Rectangle(0, cr.getRow(), actualColumnCount, 1));
        } else {
            gs.setEditBounds(selectElement.getColumn(), selectElement.getRow(), 1, selectElement.getRowSpan());
            gs.addCellRectangle(new Rectangle(0, selectElement.getRow(), actualColumnCount, 1));
        }
        reportPane.setGridSelection(gs);
        dealCellSelection(reportPane);
        reportPane.ensureColumnRowVisible(cr.getColumn(), cr.getRow());
    }
    
    
    /**
     * 鼠标释放,
     */
    public void mouseReleased(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }
        
        ReportPane reportBook = gridRow.getReportPane();
        reportBook.getGrid().stopEditing();
        // Both permissions are cleared on every release, so a later drag without a new press does
        // nothing.
        isMultiRowsSelectDragPermited = false;
        isDragPermited = false;
        //隐藏拖拽提示
        hideToolTip();
        
        //如果是调整高度的过程结束
        if (dragType == GridUtils.DRAG_HEIGHT) {
            
            GridSelection gridSelection = reportBook.getGridSelection();
            //如果有选择，并且选择没有自动恢复为单元格选择，则只改变选择的行的高度
            if (gridSelection.getType() == 0) {
                boolean flag = true;
                int actualColCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportBook).getColumn();
                // flag stays true only if every selected rectangle is at least as wide as the
                // report's last adjusted column. This means the selection consists of whole rows.
                for (int i = 0; i < gridSelection.getCellRectangleCount(); i++) {
                    if (gridSelection.getCellRectangle(i).width < actualColCount) {
                        flag = false;
                        break;
                    }
                }
                
                if(flag){   
                    //选中的行
                    IntList rowList = GridUtils.getGridSelectionRowIndex(gridSelection);
                    //行高的list
                    DynamicValueList heightList = ReportHelper.getRowHeightList(reportBook.getEditingReport());
                    int rowHeight = heightList.get(dragRowIndex);
                    //设置选中行的高度
                    for(int i = 0; i< rowList.size();i++){
                        int row = rowList.get(i);
                        if(row == dragRowIndex){
                            for(int j = 0;j<rowList.size();j++){
                                int k = rowList.get(j);
                                heightList.set(k, rowHeight);
                            }
                        }
                    }                   
                }            
            }
            
            //校正水平滚动条和垂直滚动条的位置
            reportBook.getVerticalScrollBar().setValue(reportBook.getVerticalScrollBar().getValue());
            reportBook.getHorizontalScrollBar().setValue(reportBook.getHorizontalScrollBar().getValue());

        }
        
        // Reset after every enabled release, even a plain click. The data-changed event and undo
        // record are likewise fired for every release.
        dragType = GridUtils.DRAG_NONE;
        dragRowIndex = 0;
        reportBook.fireReportDataChanged();
        reportBook.undoRecord();
    }
    
    /**
     * 鼠标拖动,主要是多行选择时的处理，以及调整高度的拖动之后的工作
     */
    public void mouseDragged(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }
        
        ReportPane reportPane = gridRow.getReportPane();
        Report report = reportPane.getEditingReport();
        // Right-button drags and drags that did not begin on a separator or row body are ignored.
        if (dragType == GridUtils.DRAG_NONE || SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        //去掉可能有的编辑框
        reportPane.getGrid().stopEditing();
        //设置为单选择区域
        GridSelection gs = reportPane.getGridSelection();
        gs.setType(0);
        int x = e.getX(), y = e.getY();
        //y小于0时设为0，避免得到负数的行索引
        if (y < 0) {
            y = 0;
        }
        //调整行高的拖动
        if (dragType != GridUtils.DRAG_SELECT_ROWS) {
            if (!isDragPermited) {
                return;     
            }
			// 行高的List
			DynamicValueList heightList = ReportHelper.getRowHeightList(report);
			// 当前页面可以看到的最小行索引
			int minRow = reportPane.getGrid().getVerticalValue();
			// 当前页面可以看到的最大行索引
			int maxRow = minRow + reportPane.getGrid().getVerticalExtent() + 1;
			// 第一页的第一行前也有一个从零开始的缝隙
			int currencyLimit = 0, lastLimit = 0, draggingYStart = 0;
			// Same row scan as in mousePressed, but in int arithmetic.
			for (int index = reportPane.getGrid().getVerticalBeginValue(); index < maxRow; index++) {
                if(index == 0) {
                    index = minRow;
                }

                currencyLimit += lastLimit;
                lastLimit = heightList.get(index);
                //高度为0的行仍占1个像素
                int rowLimit;
                if(lastLimit <= 0) {
                    rowLimit = currencyLimit + 1;
                } else {
                    rowLimit = currencyLimit + lastLimit;
                }
                //记录被拖动行的起始位置
                if(index == dragRowIndex) {
                    // The dragged row's top is recorded when the scan passes it. This happens only
                    // if the pointer lies at or below that row, which is the only case where
                    // draggingYStart is used.
                    draggingYStart = currencyLimit;
                }
                //如果鼠标的y坐标在本行行区域内
                if(y >= currencyLimit && y < rowLimit) {
	                    // Pointer at or below the dragged row: its height becomes the distance
	                    // from its top to the pointer. A top at 40 with y 75 gives 35.
	                    if(index >= dragRowIndex) {
	                        heightList.set(dragRowIndex, y - draggingYStart);
	                    }
                    //否则是前面的行扩展了高度，则被拖动的行自动缩小高度
	                    else {
	                        // Pointer above the dragged row: the row under the pointer is cut to
	                        // the pointer's offset and every row strictly between it and the
	                        // dragged row is set to 0. Dragging row 5's separator to 12 px inside
	                        // row 3 gives row 3 a height of 12 and row 4 a height of 0. Row 5
	                        // keeps its height.
	                        heightList.set(index, y - currencyLimit);
	                        for (int i = dragRowIndex - 1; i > index; i--) {
	                            heightList.set(i, 0);
	                        }                   
	                    }
                    // If the pointer is beyond every visible row no height changes; only the tip
                    // text is refreshed.
                    break;
                }
            }
            //拖拽提示
            setToolTipText2(createToolTipString(heightList.get(dragRowIndex), heightList.getRangeValue(0, dragRowIndex + 1)));
        } 
        //行选择区域内拖动时进行多行选择
        else {
            //不可行
            if (!isMultiRowsSelectDragPermited) {
                return;
            }
            //实际的行的索引
            int actualRowCount = report.getRowCount() - 1;
            ColumnRow cr = GridUtils.getAdjustEventColumnRow(gridRow.getReportPane(), x, y);
            if(!reportPane.isRowEndless()){
                //拖动时选中行的索引，最后一可以选中，就是最后一行下面的那个缝
                if(cr.getRow() > actualRowCount + 1) {
                    return;
                }                
            }
            //拖动时选中行的索引
            endMultiSelectIndex = cr.getRow();
            //实际的列的索引
            int actualColumnCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
            // The selection always runs from the smaller to the larger index, inclusive, while the
            // edit cell stays at the anchor. Start 3 with end 7, or start 7 with end 3, both
            // select rows 3 to 7 with a row count of 5.
            if (endMultiSelectIndex > startMultiSelectIndex) {
                //选中的行的数量
                int rowCount = endMultiSelectIndex - startMultiSelectIndex + 1;
                gs.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gs.setOnlyCellBounds(0, startMultiSelectIndex, actualColumnCount, rowCount);
            } else if (endMultiSelectIndex < startMultiSelectIndex) {
                //选中的行的数量
                int rowCount = startMultiSelectIndex - endMultiSelectIndex + 1;
                gs.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gs.setOnlyCellBounds(0, endMultiSelectIndex, actualColumnCount, rowCount);
            } else {
                gs.setEditBounds(0, startMultiSelectIndex, 1, 1);
                gs.setOnlyCellBounds(0, startMultiSelectIndex, actualColumnCount, 1);
            }
            //处理单元格的选择
            dealCellSelection(reportPane);
            //行数提示信息
            setToolTipText2( createToolTipString(Math.abs(startMultiSelectIndex - endMultiSelectIndex) + 1));          
            reportPane.fireGridSelectionChanged();
        }
        gridRow.getReportPane().repaint();
    }

    /**
     * 鼠标移动到行标题
     */
    public void mouseMoved(MouseEvent e) {
        if (!gridRow.isEnabled()) {
            return;
        }
       
        ReportPane reportPane = gridRow.getReportPane();
        TemplateReport report = reportPane.getEditingReport();
        //缺省为选中型的鼠标指针
        gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vselect.gif"), new Point(16, 16), "ver_select"));
        double y = e.getY();
		// 行高的List
		DynamicValueList heightList = ReportHelper.getRowHeightList(report);
		// 当前页面可以看到的最小行索引
		int minRow = reportPane.getGrid().getVerticalValue();
		// 当前页面可以看到的最大行索引
		int maxRow = minRow + reportPane.getGrid().getVerticalExtent() + 1;
		// 第一页的第一行前也有一个从零开始的缝隙
		double currencyLimit = 0, lastLimit = 0;
		for (int index = reportPane.getGrid().getVerticalBeginValue(); index < maxRow; index++) {
            if(index == 0) {
                index = minRow;
            }

            currencyLimit += lastLimit;
            lastLimit = heightList.get(index);
            //高度为0的行仍占1个像素
            double rowLimit;
            if(lastLimit <= 0) {
                rowLimit = currencyLimit + 1;
            } else {
                rowLimit = currencyLimit + lastLimit;
            }
            //如果鼠标在拉伸高度的区域，拉伸高度可
            if (isOnZeroSeparatorLine(y, rowLimit, lastLimit)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vsplit.gif"), new Point(16, 16), "ver_split"));
                break;
            }
            //如果鼠标在普遍的缝隙，可拖拽
            else if (isOnNormalSeparatorLine(y, rowLimit)) {
                gridRow.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(BaseUtils.readImage("/com/fr/cell/images/cursor/cursor_vmove.gif"), new Point(16, 16), "ver_move"));
                break;
            }
        }
    }

    /**
     * 选择行
     * @param row 要选中的行
     */
    private void doSelectRow(int row) {
        ReportPane reportPane = gridRow.getReportPane();
        GridSelection gs = reportPane.getGridSelection();
        // Type 0 marks a row selection and start and end collapse to one row, so a following drag
        // begins from it.
        gs.setType(0);
        endMultiSelectIndex = row;
        startMultiSelectIndex = row;
        //实际的列数
        int actualColCount = GridUtils.getAdjustLastColumnRowOfReportPane(reportPane).getColumn();
        gs.setEditBounds(0, row, 1, 1);
        gs.setOnlyCellBounds(0, row, actualColCount, 1);
        //处理单元格的选择
        dealCellSelection(reportPane);
        reportPane.fireGridSelectionChanged();            
    }
    
    /**
     * 是否在拉伸高度的区域
     * @param cy Y坐标
     * @param limit 本行的下边界
     * @param h 高度
     * @return 如果在拉伸高度的区域
     */
    private boolean isOnZeroSeparatorLine(double cy, double limit, double h) {
        // Only zero-height rows qualify. For a hidden row whose limit is 61 the zone is y 63 to
        // 66, clear of the ±2 band around the limit.
        return h == 0 && cy >= limit + 2 && cy <= limit + 5;
    }
    
    /**
     * 是否在缝隙区域
     * @param cy Y坐标
     * @param limit 本行的下边界
     * @return 如果在缝隙内
     */
    private boolean isOnNormalSeparatorLine(double cy, double limit) {
        // Five-pixel band centred on the row's lower edge: a limit of 60 accepts y from 58 to 62
        // inclusive.
        return cy >= limit - 2 && cy <= limit + 2;
    }
    
    /**
     * 显示行提示条
     * @param e 事件
     * @param title 标题
     */
    private void showToolTip(MouseEvent e, String title) {
        // The window and tooltip are built once on first use and then only moved and refilled.
        if (tipWindow == null) {
            tipWindow = new JWindow();
            rowTip = gridRow.createToolTip();
            tipWindow.getContentPane().add(rowTip, BorderLayout.CENTER);
        }
        
        rowTip.setTipText(title);
        // Placed just right of the header, 2 px past its width, and centred vertically on the
        // pointer; the size used is the tip's preferred size before pack.
        Point tipLocation = new Point(0, e.getY());
        SwingUtilities.convertPointToScreen(tipLocation, gridRow);
        Dimension tipSize = rowTip.getPreferredSize();
        int x = tipLocation.x + gridRow.getSize().width + 2;
        int y = tipLocation.y - tipSize.height / 2;
        tipWindow.setLocation(x, y);
        tipWindow.pack();
        tipWindow.setVisible(true);
    }

    /**
     * 关闭行提示条
     *
     */
    private void hideToolTip() {
        if (tipWindow != null) {
            tipWindow.setVisible(false);
        }
    }

    /**
     * 更新行提示条
     * @param title 提示标题
     */
    private void setToolTipText2(String title){
        // Before the first showToolTip no tip exists, so updates are silently dropped.
        if(rowTip == null){
            return;
        }
        rowTip.setTipText(title);
        // Resizing and repacking let the window grow or shrink with the text length while
        // dragging.
        rowTip.setSize(rowTip.getPreferredSize());
        tipWindow.pack();
        tipWindow.repaint();
    }
    
    /**
     * 更新行高拖动提示条
     * @param curHeight 当前行高
     * @param totalHeight 总行高
     * @return 提示条字符串
     */
    private String createToolTipString(double curHeight, double totalHeight){
        // Produces the localized label "Height", the current height, a slash and the accumulated
        // height, then the localized unit, using Utils.doubleToString for both numbers.
        return new StringBuffer().append(Inter.getLocText("Height")).append(": ")
            .append(Utils.doubleToString(curHeight)).append("/")
            .append(Utils.doubleToString(totalHeight)).append(Inter.getLocText("px")).toString();
    }
    
    /**
     * 更新多行选择拖动提示条
     * @param rowCount 选中行数
     * @return 提示条字符串
     */
    private String createToolTipString(int rowCount){
        // Row count followed by "R", as in "3R".
        return new StringBuffer().append(rowCount).append("R").toString();
    }
    
    /**
     * 处理单元格的选择
     * @param reportPane 报表编辑面板
     */
    private void dealCellSelection(ReportPane reportPane){
        GridSelection gridSelection = reportPane.getGridSelection();
        // Type 1 selections are left untouched.
        if(gridSelection.getType() == 1){
            return;
        }
        Report editReport = reportPane.getEditingReport();
        Rectangle editRectangle = gridSelection.getEditRectangle();
        int firstColumn = editRectangle.x;
        int firstRow = editRectangle.y;
        int width = editRectangle.width;
        int height = editRectangle.height;
        CellElement selectCellElement = editReport.getCellElement(firstColumn, firstRow);
        // Starting at the edit rectangle's origin, any cell whose row or column span is not 1 is
        // skipped rightwards by its column span until a plain or empty cell is found. A merged
        // cell at column 0 spanning 3 columns moves the origin to column 3.
        while(selectCellElement != null && (selectCellElement.getRowSpan() != 1 || selectCellElement.getColumnSpan() != 1)){
            firstColumn = firstColumn + selectCellElement.getColumnSpan();
            selectCellElement = editReport.getCellElement(firstColumn, firstRow);
        }
        // Writes the shifted column back into the rectangle returned by getEditRectangle, keeping
        // its row, width and height.
        editRectangle.setBounds(firstColumn, firstRow, width, height);                   
    }
}
