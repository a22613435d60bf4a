/*
 * Builds a one-sheet workbook from the parsed display, group, sort and summary columns, storing
 * the query data in the workbook under the view name. createWorkBook collects cells in order:
 * title rows, a header row, one content row of data-bound columns, then summary labels and formula
 * cells. The helper methods share one width and row layout computed from totalWidth, titleHeight
 * and getDetailColumns. parseJSON must run first, because it fills the column arrays and the style
 * that every layout method reads. The detail column list is computed on first use and then cached,
 * so later changes to the arrays are not reflected in it.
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
import java.util.List;

public class SimpleADHOCReport extends NormalADHOCReport {
	
	/**
	 * Public, non-final static field, so any assignment changes it for every instance.
	 */
	public static int TYPE = 0;
	
	// 最终确定展示的列
	private SimpleADHOCColumn[] displayColumns;
	
	// 分组的列
	private ADHOCColumn[] groupColumns;

	// 排序列
	private ADHOCColumn sortColumn;
	
	// 常用样式	
    private SimpleADHOCStyle simpleADHOCStyle;
    
    /**
     * Filled once by getDetailColumns and never reset.
     */
    private List detailColumns;

    
	/**
	 * 构造.
	 */
	public SimpleADHOCReport() {
		super();
	}
    
	/**
	 * 获取样式.
	 *
	 * @return the ADHOC report style
	 */
	public SimpleADHOCStyle getSimpleADHOCStyle() {
		return simpleADHOCStyle;
	}

	/**
	 * 设置样式.
	 *
	 * @param simpleADHOCStyle the new ADHOC report style
	 */
	public void setSimpleADHOCStyle(SimpleADHOCStyle simpleADHOCStyle) {
		this.simpleADHOCStyle = simpleADHOCStyle;
	}
	
	/**
	 * 显示列.
	 *
	 * @return the columns.
	 */
	public SimpleADHOCColumn[] getDisplayColumns() {
		return displayColumns;
	}


	/**
	 * 设置显示列
	 *
	 * @param columns the new display columns
	 */
	public void setDisplayColumns(SimpleADHOCColumn[] columns) {
		this.displayColumns = columns;
	}
	
	/**
	 * 列分组
	 *
	 * @return the group columns.
	 */
	public ADHOCColumn[] getGroupColumns() {
		return groupColumns;
	}


	/**
	 * 设置分组列
	 *
	 * @param groupColumns the new group columns
	 */
	public void setGroupColumns(ADHOCColumn[] groupColumns) {
		this.groupColumns = groupColumns;
	}
	
	/**
	 * 排序列.
	 *
	 * @return the sort columns.
	 */
	public ADHOCColumn getSortColumns() {
		return sortColumn;
	}


	/**
	 * 设置排序列
	 *
	 * @param sortColumn the new sort columns
	 */
	public void setSortColumns(ADHOCColumn sortColumn) {
		this.sortColumn = sortColumn;
	}
	
	
	/**
	 * Keeps the display columns that are not group, summary or sort columns, in their display
	 * order. For example, displays A,B,C with group A and sort C give [B]. If displayColumns is
	 * null the cached list is empty.
	 */
	private List getDetailColumns() {
		if(detailColumns == null) {
			detailColumns = new ArrayList();
			if(displayColumns != null) {
				int length = displayColumns.length;
				for(int i = 0; i < length; i++) {
					if(!isGroupOrSortColumn(displayColumns[i])) {
						detailColumns.add(displayColumns[i]);
					}
				}
			}
		}
		return detailColumns;
	}
	
	/**
	 * Matches by column name only. The sort check comes last, so its comparison is returned
	 * directly.
	 */
	private boolean isGroupOrSortColumn(SimpleADHOCColumn column) {
		
		if(groupColumns != null) {
			int length = groupColumns.length;
			for(int i = 0; i < length; i++) {
				if(groupColumns[i].getColumnName().equals(column.getColumnName())) {
					return true;
				}
			}
		}
		
		if(getSummaryColumn() != null) {
			if(getSummaryColumn().getColumnName().equals(column.getColumnName())) {
				return true;
			}
		}
		
		if(sortColumn != null) {
			return sortColumn.getColumnName().equals(column.getColumnName());
		}
		
		return false;
	}
	
	
	@Override
	public WorkBook createWorkBook() {
		// The data is stored under getViewName because every DSColumn built below refers to that
		// same name as its data set.
		WorkBook workbook = new WorkBook();
		// 保存数据集
		workbook.putTableData(getViewName(), getADHOCData());
		
		WorkSheet sheet = new WorkSheet();
		workbook.addReport(sheet);
		
		// The order of these calls only fixes the order in which cells are added; each cell
		// carries its own column and row position.
		List<CellElement> elemList = new ArrayList<>();
		elemList.addAll(titleCells());
		elemList.addAll(headerColumns());
		elemList.addAll(generateContentColumns());
		
		elemList.addAll(generateOtherColumns());

		for (CellElement elem : elemList) {
			sheet.addCellElement(elem);
		}
		
		// Runs after every cell is on the sheet, so parent links are worked out from the finished
		// layout.
		SheetUtils.calculateDefaultParent(sheet);
		
		if (StringUtils.isNotBlank(getTitle())) {
			sheet.setRowHeight(0, simpleADHOCStyle.getRowTitleHeight());
			
		}
		
		// Only columns 0 to totalWidth-1 get the style width; columns outside the report keep
		// their default.
		int totalWidth = totalWidth();
		for (int i = 0; i < totalWidth; i++) {
			sheet.setColumnWidth(i, simpleADHOCStyle.getColumnWidth());
		}
		
		return workbook;
	}
	
	/**
	 * 表格总宽度
	 * @return
	 */
	private int totalWidth(){
		// Counts detail, group, summary and sort columns. For example, 2 groups, 3 details, a sort
		// and a summary give 7.
		return getDetailColumns().size() + (this.groupColumns == null ? 0 : this.groupColumns.length) + (this.getSummaryColumn() == null?0:1)
				+ (this.sortColumn == null ? 0 : 1);
	}
	
	/**
	 * The title goes in row 0 and the subtitle in row 1, both spanning the full report width. A
	 * subtitle without a title is dropped.
	 */
	private List titleCells() {
		List list = new ArrayList();
		if(StringUtils.isNotEmpty(getTitle())) {
			DefaultCellElement titleCell = new DefaultCellElement(0, 0);
			titleCell.setColumnSpan(totalWidth());
			titleCell.setValue(getTitle());
			titleCell.setStyle(simpleADHOCStyle.getTitleStyle());
			list.add(titleCell);
			
			if(StringUtils.isNotEmpty(getSubtitle())) {
				DefaultCellElement subtitleCell = new DefaultCellElement(0, 1);
				subtitleCell.setColumnSpan(totalWidth());
				subtitleCell.setValue(getSubtitle());
				subtitleCell.setStyle(simpleADHOCStyle.getSubTitleStyle());
				list.add(subtitleCell);
			}
		}
		
		return list;
	}
	
	
	/**
	 * Gives 0, 1 or 2 header rows, matching what titleCells emits, so the column-header row sits
	 * directly below the titles.
	 */
	private int titleHeight() {
		int start = 0;
		
		if(StringUtils.isNotEmpty(getTitle())) {
			start++;
						
			if(StringUtils.isNotEmpty(getSubtitle())) {
				start++;
			}
		}
		return start;
		
	}
	
	
	/**
	 * Header columns run in the order group columns, then detail columns, then sort, then summary.
	 * With 2 groups and 3 details, the sort header goes at column 5 and the summary at column 6.
	 */
	private List headerColumns() {
		List list = new ArrayList();
		int groupEnd = 0;
		
		if(groupColumns != null) {
			groupEnd = groupColumns.length;
			// 分组列处理
			for(int i = 0; i < groupEnd; i++) {
				DefaultCellElement cellElement = new DefaultCellElement(i, titleHeight());
				cellElement.setValue(groupColumns[i].getColumnName());
				cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
				list.add(cellElement);
			}
		}
		
		int end = getDetailColumns().size();
		for(int i = 0; i < end; i++) {
			DefaultCellElement cellElement = new DefaultCellElement(groupEnd + i, titleHeight());
			cellElement.setValue(((SimpleADHOCColumn) getDetailColumns().get(i)).getColumnName());
			cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			list.add(cellElement);
		}
		
		if(this.sortColumn != null) {
			DefaultCellElement cellElement = new DefaultCellElement(groupEnd + end, titleHeight());
			cellElement.setValue(sortColumn.getColumnName());
			cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			list.add(cellElement);
		}
		
		if(getSummaryColumn()!= null) {
			DefaultCellElement cellElement = new DefaultCellElement(
					groupEnd + end + (this.sortColumn == null ? 0 : 1), titleHeight());
			cellElement.setValue(getSummaryColumn().getColumnName());
			cellElement.setStyle(simpleADHOCStyle.getReportHeaderStyle());
			list.add(cellElement);
		}
		
		return list;
	}

	private List generateContentColumns() {
		List list = new ArrayList();
		// The content row sits one row below the header row.
		int start = titleHeight() + 1;
		int endGroup = 0;
		int endDetail = 0;
		// headWidth counts the non-group, non-summary columns. summaryH is 1 when there is at
		// least one of these, which adds room for the extra summary row under them.
		int headWidth = (getDetailColumns().size() + (this.sortColumn == null ? 0 : 1));
		int summaryH  = headWidth == 0 ? 0 : 1;

		if(groupColumns != null) {

			endGroup = groupColumns.length;
			// 分组列处理
			for(int i = 0; i < endGroup; i++) {
				DefaultCellElement cellElement = new DefaultCellElement(i, start);
				cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
				CellExpandAttr exp = new CellExpandAttr(); 
				exp.setDirection((byte) 0);
				cellElement.setCellExpandAttr(exp);
				
				// The row span grows for outer groups so each group cell covers the subtotal rows
				// of the inner groups. For example, endGroup=2 and summaryH=1 give a span of 3 for
				// i=0 and 2 for i=1.
				if(getSummaryColumn() != null) {
					// 纵向合并
					cellElement.setRowSpan(endGroup - i + summaryH);
				}
				
				DSColumn dsColumn = new DSColumn();
				dsColumn.setColumnName(groupColumns[i].getColumnName());
				dsColumn.setDSName(getViewName());
				
				dsColumn.setOrder(groupColumns[i].getSort());
				
				// Across this and the three later branches, the filter condition goes only on the
				// leftmost data cell: group 0, else detail 0, else sort, else summary.
				if(i == 0) {
					dsColumn.setCondition(getCondition());
				}
				
				FunctionGrouper grouper = new FunctionGrouper();
				grouper.setDivideMode(0);
				grouper.setCustom(false);
				dsColumn.setGrouper(grouper);
				cellElement.setValue(dsColumn);
				
				list.add(cellElement);
				
				// 需要处理小计
				if(getSummaryColumn() != null) {
					// A subtotal label is placed under each inner group. For example, start=2,
					// endGroup=2, summaryH=1 and i=1 put it at column 1, row 4. It spans from that
					// group to the column before the summary.
					if(i > 0) {
						// 添加一个小计
						DefaultCellElement subtotalCellElement = new DefaultCellElement(i, start + endGroup - i + summaryH);
						subtotalCellElement.setStyle(simpleADHOCStyle.getSummaryStyle());
						subtotalCellElement.setValue(Inter.getLocText("Summary"));
						subtotalCellElement.setColumnSpan(endGroup - i + headWidth);
						list.add(subtotalCellElement);
					}
				}
				
			}
		}
		
		// Detail columns follow the group columns on the same content row.
		endDetail = getDetailColumns().size();
		for(int i = 0; i < endDetail; i++) {
			DefaultCellElement cellElement = new DefaultCellElement(endGroup + i, start);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr exp = new CellExpandAttr(); 
			exp.setDirection((byte) 0);
			cellElement.setCellExpandAttr(exp);
			
			
			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(((SimpleADHOCColumn) getDetailColumns().get(i)).getColumnName());
			dsColumn.setDSName(getViewName());
			// This detail cell gets the condition only when there are no group columns.
			if(i == 0 && endGroup == 0) {
				dsColumn.setCondition(getCondition());
			}
			FunctionGrouper grouper = new FunctionGrouper();
			grouper.setDivideMode(1);
			grouper.setCustom(false);
			dsColumn.setGrouper(grouper);
			cellElement.setValue(dsColumn);
			list.add(cellElement);
		}
		
		if(this.sortColumn != null) {
			// The sort column sits right after the details, matching its header position.
			DefaultCellElement cellElement = new DefaultCellElement(endGroup + getDetailColumns().size(), start);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr exp = new CellExpandAttr(); 
			exp.setDirection((byte) 0);
			cellElement.setCellExpandAttr(exp);
			
			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(sortColumn.getColumnName());
			dsColumn.setDSName(getViewName());
			
			dsColumn.setOrder(sortColumn.getSort());
			// The sort cell gets the condition only when no group or detail cell exists.
			if(endGroup == 0 && getDetailColumns().size() == 0) {
				dsColumn.setCondition(getCondition());
			}
			FunctionGrouper grouper = new FunctionGrouper();
			grouper.setDivideMode(1);
			grouper.setCustom(false);
			dsColumn.setGrouper(grouper);
			cellElement.setValue(dsColumn);
			list.add(cellElement);
		}
		
		// The summary cell's column, endGroup+headWidth, equals totalWidth-1, the same position
		// that summaryCellPosition reports.
		if(getSummaryColumn() != null) {
			// 处理汇总列
			DefaultCellElement cellElement = new DefaultCellElement(endGroup + headWidth, start);
			cellElement.setStyle(simpleADHOCStyle.getReportCotentStyle());
			CellExpandAttr exp = new CellExpandAttr(); 
			exp.setDirection((byte) 2);
			cellElement.setCellExpandAttr(exp);

			DSColumn dsColumn = new DSColumn();
			dsColumn.setColumnName(getSummaryColumn().getColumnName());
			dsColumn.setDSName(getViewName());
			// The summary cell gets the condition only when it is the sole data cell.
			if(endGroup == 0 && getDetailColumns().size() == 0 && sortColumn == null) {
				dsColumn.setCondition(getCondition());
			}
			// A SummaryGrouper that applies the summary column's function replaces the grouping
			// used by the other cells.
			SummaryGrouper summary = new SummaryGrouper();
			summary.setFunction(getSummaryColumn().getFunction());
			dsColumn.setGrouper(summary);
			cellElement.setValue(dsColumn);
			list.add(cellElement);
		}
		
		return list;
		
	}
	
	/**
	 * 生成其他合计等列
	 * @return
	 */
	private List generateOtherColumns() {
		// Recomputes headWidth and summaryH exactly as generateContentColumns does, so the label
		// rows line up with the rowspans set there.
		int headWidth = (getDetailColumns().size() + (this.sortColumn == null ? 0 : 1));
		int summaryH  = headWidth == 0 ? 0 : 1;
		List list = new ArrayList();
		// The grand-total label is in column 0, at row titleHeight + groups + 1 + summaryH. With 1
		// title row, 2 groups and summaryH 1, that is row 5. It spans every column except the
		// summary column.
		if (getSummaryColumn() != null)  {
			// 处理整体报表的总计
			
			// 合计
			DefaultCellElement total = new DefaultCellElement(0, 
					titleHeight() + (groupColumns == null ? 0 : groupColumns.length) + 1 + summaryH);
			total.setValue(Inter.getLocText("Summary"));
			total.setColumnSpan(totalWidth() - 1);
			total.setStyle(simpleADHOCStyle.getSummaryStyle());
			list.add(total);
			
			// 分组汇总
			if(headWidth > 0) {
				total = new DefaultCellElement((groupColumns == null ? 0 : groupColumns.length),
						titleHeight() + 2);
				// The summary label at row titleHeight+2 starts after the group columns and stops
				// before the summary column.
				total.setValue(Inter.getLocText("Summary"));
				total.setColumnSpan(totalWidth() - 1 - (groupColumns == null ? 0 : groupColumns.length));
				total.setStyle(simpleADHOCStyle.getSummaryStyle());
				list.add(total);
			}
			
			// The formula text is the summary function's getFormula name followed by the summary
			// cell's reference in parentheses.
			String total_str = new StringBuffer().append(getSummaryColumn().getFunction().getFormula())
					.append("(").append(getSummaryCell()).append(")").toString();
			// One formula cell is added per row below the summary content cell, groups + summaryH
			// of them. With 2 groups and summaryH 1, that is 3 cells in the summary column.
			for(int i = 0, len = (groupColumns == null ? 0 : groupColumns.length) + summaryH; i < len; i++) {
				total = new DefaultCellElement(summaryCellPosition()[0], summaryCellPosition()[1] + i + 1);
				total.setValue(new Formula(total_str));
				total.setStyle(simpleADHOCStyle.getSummaryStyle());
				list.add(total);
			}
		}
		return list;
	}
	
	
	private String getSummaryCell() {
		// The reference is built from the same column and row that generateContentColumns used for
		// the summary cell.
		return ColumnRow.valueOf(summaryCellPosition()[0], summaryCellPosition()[1]).toString();
	}
	
	private int[] summaryCellPosition() {
		// Returns {column, row}: the last column when a summary exists, on the content row
		// titleHeight+1.
		return new int[] {totalWidth() - ((getSummaryColumn() == null) ? 0 : 1), titleHeight() + 1};
	}

	@Override
	public JSONObject createJSON() throws Exception {
		return null;
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// The superclass parses first. Each key below is optional, and an absent key leaves the
		// current field unchanged.
		super.parseJSON(jo);
		
		// 显示列
		if(jo.has("displaycolumns")) {
			// Every array element becomes its own SimpleADHOCColumn, parsed from the matching JSON
			// object.
			JSONArray ja = jo.getJSONArray("displaycolumns");
			int len = ja.length();
			SimpleADHOCColumn[] columns = new SimpleADHOCColumn[len];
			for(int i = 0; i < len; i++) {
				SimpleADHOCColumn column = new SimpleADHOCColumn();
				columns[i] = column;
				column.parseJSON(ja.getJSONObject(i));
			}
			// Replaces the whole array. If getDetailColumns has already run, its cached list still
			// holds the old columns.
			this.setDisplayColumns(columns);
		}
		
		// 分组列
		if(jo.has("groupcolumns")) {
			// Group columns are parsed as plain ADHOCColumn objects, in the array's order, which
			// becomes their left-to-right order.
			JSONArray ja = jo.getJSONArray("groupcolumns");
			int len = ja.length();
			ADHOCColumn[] columns = new ADHOCColumn[len];
			for(int i = 0; i < len; i++) {
				ADHOCColumn column = new ADHOCColumn();
				columns[i] = column;
				column.parseJSON(ja.getJSONObject(i));
			}
			this.setGroupColumns(columns);
		}
		
		// 排序列
		if(jo.has("sortcolumn")) {
			// Only one sort column is read, from a single object rather than an array.
			ADHOCColumn column = new ADHOCColumn();
			column.parseJSON(jo.getJSONObject("sortcolumn"));
			this.setSortColumns(column);
		}
		
		// 解析样式
		if(jo.has("simplestyle")) {
			// 读取样式
			setSimpleADHOCStyle(ADHOCReportStyleUtils.getSimpleStyle(jo.getInt("simplestyle")));
		}
	}
	
	
}
