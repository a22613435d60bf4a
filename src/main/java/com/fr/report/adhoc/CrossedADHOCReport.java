/*
 * Builds a cross-tab report workbook from the column fields, row fields, main summary column,
 * titles, filter and style. createWorkBook registers the ad hoc table data under the view name,
 * then adds the cells that cacuCells collects: title rows, column header cells, row header cells,
 * the main summary cell and the summary cells that reference it. Every position is derived from
 * titleAppend, the two field-array lengths and summaryCellPosition. parseJSON must have filled
 * both field arrays, the summary column and the style first, because the layout code reads them
 * without null checks.
 */
package com.fr.report.adhoc;

import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.cellElement.core.SummaryGrouper;
import com.fr.report.core.SheetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrossedADHOCReport extends NormalADHOCReport {

    //即席分析报表是交叉表
    public static int TYPE = 1;

    /**
     * Column fields in nesting order. Index 0 spans the most cells and is the only one given the
     * filter condition.
     */
    private ADHOCColumn[] columnColumns;     //此列字段在交叉表中的位置显示
    /**
     * Row fields in nesting order, with the same rule: index 0 spans the most cells and alone
     * carries the filter condition.
     */
    private ADHOCColumn[] rowColumns;       //此行字段在交叉表中的位置显示
    /**
     * Supplies every cell style, the title row height and the uniform column width. createWorkBook
     * dereferences it directly.
     */
    private CrossedADHOCStyle crossedADHOCStyle;

    public ADHOCColumn[] getColumnColumns() {
        return columnColumns;
    }

    public void setColumnColumns(ADHOCColumn[] columnColumns) {
        this.columnColumns = columnColumns;
    }

    public ADHOCColumn[] getRowColumns() {
        return rowColumns;
    }

    public void setRowColumns(ADHOCColumn[] rowColumns) {
        this.rowColumns = rowColumns;
    }

    public CrossedADHOCStyle getCrossedADHOCStyle() {
        return crossedADHOCStyle;
    }

    public void setCrossedADHOCStyle(CrossedADHOCStyle crossedADHOCStyle) {
        this.crossedADHOCStyle = crossedADHOCStyle;
    }

    /**
     * The table data is registered under getViewName() because every DSColumn built below names
     * that same data set.
     */
    public WorkBook createWorkBook() {
        WorkBook wb = new WorkBook();
        wb.putTableData(getViewName(), getADHOCData());   //数据集
        //WorkSheet
        WorkSheet w = new WorkSheet();
        //标题,交叉行表头,交叉列表头,交叉右汇总,下底汇总
        List ces = cacuCells();
        Iterator it = ces.iterator();
        while (it.hasNext()) {
            DefaultCellElement c = (DefaultCellElement) it.next();
            w.addCellElement(c);
        }
        if (StringUtils.isNotBlank(getTitle())) {
            w.setRowHeight(0, crossedADHOCStyle.getRowTitleHeight());
        }
        // For example, 2 column fields and 3 row fields give 6 columns, each set to the style's
        // column width.
        int columnNum = totalWidth();
        for (int i = 0; i < columnNum; i++) {
            w.setColumnWidth(i, crossedADHOCStyle.getColumnWidth());
        }
        // Runs only after every cell has been added, so it sees the complete layout.
        SheetUtils.calculateDefaultParent(w);
        wb.addReport(w);
        return wb;
    }

    public int totalWidth() {

        // One position per column field, one per row field, plus one for the summary. The title
        // and subtitle spans use the same sum.
        return columnColumns.length + rowColumns.length + 1;
    }

    /**
     * 转换成cpt需要的格式
     *
     * @return
     */
    private List cacuCells() {
        // Order of the list: title and subtitle, column header cells, row header cells, the main
        // summary cell, then the other summary cells.
        List list = new ArrayList();
        //标题
        if (generateTitleCell(0, 0) != null) {
            // The subtitle is added whenever a title exists, even if its own generator returns
            // null for a blank subtitle.
            list.add(generateTitleCell(0, 0));
            list.add(generateSubTitleCell(0, 1));
        }
        //交叉列表头
        list.addAll(generateColumnCells());
        //交叉行表头
        list.addAll(generateRowCells());
        //主汇总
        list.add(generateSummaryCell());
        //其他汇总
        list.addAll(generateOtherSummaryCells());
        return list;
    }

    /**
     * 生成标题
     *
     * @param row
     * @param column
     * @return
     */
    private CellElement generateTitleCell(int row, int column) {
        // A blank title yields null, and cacuCells then skips both title cells.
        if (StringUtils.isBlank(getTitle())) {
            return null;
        }
        CellElement cell = new DefaultCellElement(row, column);
        cell.setColumnSpan(columnColumns.length + rowColumns.length + 1);
        cell.setValue(getTitle());
        cell.setStyle(crossedADHOCStyle.getTitleStyle());
        return cell;
    }

    /**
     * 生成子标题
     *
     * @param row
     * @param column
     * @return
     */
    private CellElement generateSubTitleCell(int row, int column) {
        if (StringUtils.isBlank(getSubtitle())) {
            return null;
        }
        CellElement cell = new DefaultCellElement(row, column);
        cell.setColumnSpan(columnColumns.length + rowColumns.length + 1);
        cell.setValue(getSubtitle());
        cell.setStyle(crossedADHOCStyle.getTitleStyle());
        return cell;
    }

    /**
     * For each column field i, creates a header cell holding a grouped DSColumn whose span shrinks
     * by one per level. For i > 0 it also creates a localized "Summary" subtotal cell.
     */
    private List generateColumnCells() {
        //交叉列数据从第 rowColumns.length 列开始显示
        int startRow = rowColumns.length;
        //第 titleAppend() 行开始
        int startColumn = titleAppend();
        List list = new ArrayList();
        //设置交叉内容Cell
        int columnSize = columnColumns.length;
        for (int i = 0; i < columnSize; i++) {
            // For example, with 2 column fields, 3 row fields and a title (titleAppend = 1), i = 0
            // gives (3, 1) with span 2, and i = 1 gives (3, 2) with span 1.
            CellElement cellElement = new DefaultCellElement(startRow, startColumn + i);
            cellElement.setStyle(crossedADHOCStyle.getReportCotentStyle());
            //设置交叉扩展属性
            CellExpandAttr cellExpandAttr = new CellExpandAttr();
            cellExpandAttr.setDirection((byte) 1);
            cellElement.setCellExpandAttr(cellExpandAttr);
            //扩展值
            cellElement.setColumnSpan(columnSize - i);
            DSColumn ds = new DSColumn();
            ds.setColumnName(columnColumns[i].getColumnName());
            ds.setDSName(getViewName());
            ds.setOrder(columnColumns[i].getSort());
            //筛选条件只在第一个中设置
            if (i == 0) {
                ds.setCondition(getCondition());
            }
            //分组相关设置
            FunctionGrouper fg = new FunctionGrouper();
            fg.setDivideMode(0);
            fg.setCustom(false);
            ds.setGrouper(fg);
            cellElement.setValue(ds);
            list.add(cellElement);

            //交叉小计
            if (i > 0) {
                //生成小计
                CellElement cell = new DefaultCellElement(startRow + columnSize - i, startColumn + i);
                cell.setStyle(crossedADHOCStyle.getSummaryStyle());
                cell.setValue(Inter.getLocText("Summary"));
                cell.setRowSpan(columnSize - i);
                list.add(cell);
            }
        }
        return list;
    }

    /**
     * 组装行数据
     *
     * @return
     */
    private List generateRowCells() {
        //交叉行数据从第0列开始
        int startRow = 0;
        //startColumn 从第 titleAppend() + columnColumns.length 行开始显示
        int startColumn = titleAppend() + columnColumns.length;
        List list = new ArrayList();
        //设置Cell的值
        int columnNum = columnColumns.length;
        int rowNum = rowColumns.length;
        for (int i = 0; i < rowNum; i++) {
            // With 3 row fields, i runs from 0 to 2 and gives cells (0,3), (1,3), (2,3) with row
            // spans 3, 2, 1.
            CellElement cellElement = new DefaultCellElement(startRow + i, startColumn);
            //设置交叉扩展属性
            cellElement.setStyle(crossedADHOCStyle.getReportCotentStyle());
            CellExpandAttr cellExpandAttr = new CellExpandAttr();
            cellExpandAttr.setDirection((byte) 0);
            cellElement.setCellExpandAttr(cellExpandAttr);
            //扩展值
            cellElement.setRowSpan(rowNum - i);
            DSColumn ds = new DSColumn();
            ds.setColumnName(rowColumns[i].getColumnName());
            ds.setDSName(getViewName());
            ds.setOrder(rowColumns[i].getSort());
            //筛选条件只在第一个中设置
            if (i == 0) {
                ds.setCondition(getCondition());
            }
            //分组相关设置
            FunctionGrouper fg = new FunctionGrouper();
            fg.setDivideMode(0);
            fg.setCustom(false);
            ds.setGrouper(fg);
            cellElement.setValue(ds);
            list.add(cellElement);

            //交叉小计
            if (i > 0) {
                //生成小计
                CellElement cell = new DefaultCellElement(startRow + i, startColumn + rowNum - i);
                cell.setStyle(crossedADHOCStyle.getSummaryStyle());
                cell.setValue(Inter.getLocText("Summary"));
                cell.setColumnSpan(rowNum - i);
                list.add(cell);
            }
        }
        return list;
    }

    /**
     * 父cell
     *
     * @return
     */
    private CellElement generateSummaryCell() {
        // Places the aggregated value at summaryCellPosition. It is a DSColumn on the summary
        // column grouped by a SummaryGrouper with that column's function.
        CellElement cell = new DefaultCellElement(summaryCellPosition()[0], summaryCellPosition()[1]);
        cell.setStyle(crossedADHOCStyle.getReportCotentStyle());
        //设置交叉扩展属性
        CellExpandAttr cellExpandAttr = new CellExpandAttr();
        // Expand direction 2, unlike the 1 used for column headers and the 0 used for row headers.
        cellExpandAttr.setDirection((byte) 2);
        cell.setCellExpandAttr(cellExpandAttr);
        DSColumn ds = new DSColumn();
        ds.setColumnName(getSummaryColumn().getColumnName());
        ds.setDSName(getViewName());
        SummaryGrouper sg = new SummaryGrouper();
        sg.setFunction(getSummaryColumn().getFunction());
        ds.setGrouper(sg);
        cell.setValue(ds);
        return cell;
    }

    /**
     * 其他汇总
     */
    private List generateOtherSummaryCells() {
        List list = new ArrayList();
        //交叉汇总
        int downSummaryRow = columnColumns.length + rowColumns.length;
        CellElement downSummary = new DefaultCellElement(downSummaryRow, titleAppend());
        downSummary.setStyle(crossedADHOCStyle.getSummaryStyle());
        downSummary.setValue(Inter.getLocText("Summary"));
        downSummary.setRowSpan(columnColumns.length);
        list.add(downSummary);
        // The second coordinate adds titleAppend, so with the example values this label sits at
        // (0, 6).
        CellElement rightSummary = new DefaultCellElement(0, downSummaryRow + titleAppend());
        rightSummary.setStyle(crossedADHOCStyle.getSummaryStyle());
        rightSummary.setValue(Inter.getLocText("Summary"));
        rightSummary.setColumnSpan(rowColumns.length);
        list.add(rightSummary);

        //其余汇总格, 以公式引用主汇总格
        for (int row = summaryCellPosition()[0]; row < downSummaryRow + 1; row++) {
            for (int column = summaryCellPosition()[1]; column < downSummaryRow + 1 + titleAppend(); column++) {
                if (row == summaryCellPosition()[0] && column == summaryCellPosition()[1]) {
                    continue;
                }
                CellElement cellElement = new DefaultCellElement(row, column);
                cellElement.setStyle(crossedADHOCStyle.getSummaryStyle());
                // The text is the function's formula name wrapped around the main summary cell
                // reference. Each filler cell therefore aggregates the expanded main cell.
                cellElement.setValue(new Formula(new StringBuffer().append(getSummaryColumn().getFunction().getFormula()).append("(").append(getSummaryCellPlace()).append(")").toString()));
                list.add(cellElement);
            }
        }
        return list;
    }

    private String getSummaryCellPlace() {
        // Converts the summary position into the ColumnRow text that the formulas embed.
        return ColumnRow.valueOf(summaryCellPosition()[0], summaryCellPosition()[1]).toString();
    }

    /**
     * 主交叉cell的位置
     *
     * @return
     */
    private int[] summaryCellPosition() {
        // For 3 row fields, 2 column fields and a title, this gives {3, 3}.
        return new int[]{rowColumns.length, columnColumns.length + titleAppend()};
    }

    private int titleAppend() {
        // Counts a non-empty title and a non-empty subtitle, so the offset ranges from 0 to 2.
        int append = 0;
        if (StringUtils.isNotEmpty(getTitle())) {
            append++;
        }
        if (StringUtils.isNotEmpty(getSubtitle())) {
            append++;
        }
        return append;
    }

    public JSONObject createJSON() throws Exception {
        return null;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // The superclass reads the title, subtitle, view name, summary column and condition first.
        super.parseJSON(jo);
        // Entries become ADHOCColumn objects in array order. A missing key leaves the previous
        // array in place.
        if (jo.has("columns")) {
            JSONArray jsonArray = jo.getJSONArray("columns");
            int length = jsonArray.length();
            ADHOCColumn[] adhocColumns = new ADHOCColumn[length];
            for (int i = 0; i < length; i++) {
                ADHOCColumn adhocColumn = new ADHOCColumn();
                adhocColumn.parseJSON(jsonArray.getJSONObject(i));
                adhocColumns[i] = adhocColumn;
            }
            setColumnColumns(adhocColumns);
        }
        if (jo.has("rows")) {
            JSONArray jsonArray = jo.getJSONArray("rows");
            int length = jsonArray.length();
            ADHOCColumn[] adhocColumns = new ADHOCColumn[length];
            for (int i = 0; i < length; i++) {
                ADHOCColumn adhocColumn = new ADHOCColumn();
                adhocColumn.parseJSON(jsonArray.getJSONObject(i));
                adhocColumns[i] = adhocColumn;
            }
            setRowColumns(adhocColumns);
        }
        if (jo.has("crossedstyle")) {
            // The style is chosen by an integer id through ADHOCReportStyleUtils.
            setCrossedADHOCStyle(ADHOCReportStyleUtils.getCrossedStyle(jo.getInt("crossedstyle")));
        }
    }
}
