/*
 * Lays out a grouped report from a list of wizard cell elements (the fields) and a list of index
 * groups that pick which fields become grouping columns and which summaries each group gets.
 * insertIntoReport first merges each field's filter conditions per table data. It then places the
 * group columns in list order, with a header row above and summary rows below, and places the
 * other fields after them. Finally it borders every cell and passes each field to
 * addWCelllElementCondition. Index groups refer to fields by their position in the field list, so
 * both lists must be filled before inserting. Both lists are saved to XML, rebuilt from it and
 * copied on clone.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.ListMap;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.FunctionGrouper;
import com.fr.report.core.AnDSColumn;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupWizardRpt extends AbstractWizardRpt {
	
	/**
	 * Groups ordered outer to inner; an entry's list position is the column offset its field gets,
	 * and its getIndex is a position in wizardCellElementList.
	 */
	private List indexGroupList = new ArrayList();
	/**
	 * Report fields in their chosen order; positions in this list are what IndexGroup and
	 * IndexSummary indices refer to.
	 */
	private List wizardCellElementList = new ArrayList();
	
	public void addWizardCellElement(WizardCellElement wizardCellElement){
		wizardCellElementList.add(wizardCellElement);
	}
	
	public int getWizardCellElementSize(){
		return wizardCellElementList.size();
	}
	
	public WizardCellElement getWizardCellElement(int index){
		return (WizardCellElement)wizardCellElementList.get(index);
	}
	
	public int indexOfWizardCellElement(Object o){
		return wizardCellElementList.indexOf(o);
	}
	
	public void clearWizardCellElements(){
		wizardCellElementList.clear();
	}
	
	public void addIndexGroup(IndexGroup indexGroup) {
		indexGroupList.add(indexGroup);
	}
	
	public int getIndexGroupCount() {
		return indexGroupList.size();
	}
	
	public IndexGroup getIndexGroup(int index) {
		return (IndexGroup) indexGroupList.get(index);
	}
	
	public void clearIndexGroups(){
		indexGroupList.clear();
	}
	
	/**
	 * Maps a field position to the column offset it gets: a grouped field gets its group's list
	 * position, any other field gets its own position plus the number of groups whose field index
	 * is larger. Example with groups on fields [2, 0] and four fields: field 2 gives 0, field 0
	 * gives 1, field 1 gives 1 + 1 = 2, field 3 gives 3 + 0 = 3.
	 */
	public int indexOfGroupList(int index){
		for(int i=0; i<indexGroupList.size(); i++){
			if(((IndexGroup)indexGroupList.get(i)).getIndex() == index){
				return i;
			} 
		}
		int count = 0;
		for(int j=0; j<indexGroupList.size(); j++){
			if(((IndexGroup)indexGroupList.get(j)).getIndex() > index){
				count++;
			}
		}
		return index + count;		
	}
	
	/**
	 * cr is the top-left cell: the header row goes on cr's row, the data row one below, summary
	 * rows below that; the fields' conditions are changed in place.
	 */
	public void insertIntoReport(TemplateReport report, ColumnRow cr){
		// Per table data name, collects the conditions of every field reading that data.
		ListMap tabelDataNameMap = new ListMap();
		// Per referenced table data name, collects join conditions that pointed at another table
		// data's column, after they are flipped to filter that other data.
		Map conditionCurrentMap = new HashMap();
		for(int i=0; i<wizardCellElementList.size(); i++){
			WizardCellElement wizardCellElement = (WizardCellElement)wizardCellElementList.get(i);
			String tableDataName = wizardCellElement.getTableDataName();
			ListCondition listCondition = (ListCondition)tabelDataNameMap.get(tableDataName);
			if(listCondition == null){
				listCondition = new ListCondition();
				tabelDataNameMap.put(tableDataName, listCondition);
			}
			Condition condition = wizardCellElement.getCondition();
			
			if(condition != null){
				if(condition instanceof ListCondition){
					ListCondition lc = (ListCondition)condition;
					// Walks backwards so removeJoinCondition(j) does not shift join conditions
					// still to be visited.
					for(int j = lc.getJoinConditionCount() - 1; j >= 0; j--){
						Condition condition1 = lc.getJoinCondition(j).getCondition();
						if(condition1 instanceof CommonCondition){
							CommonCondition commonCondition = (CommonCondition)condition1;
							String dataName = wizardCellElement.getTableDataName();
							String tableColumnName = commonCondition.getColumnName();
							Object obj = commonCondition.getCompare().getValue();
							// A compare value of AnDSColumn references a column of another table
							// data, so the condition is flipped: a condition on column A of data X
							// compared to column B of data Y becomes column B compared to X.A and
							// is stored under Y.
							if(obj instanceof AnDSColumn){
								AnDSColumn anDSColumn = (AnDSColumn)obj;
								String tableName = anDSColumn.getDsName();
								commonCondition.setColumnName(TableDataColumn.getColumnName(anDSColumn.getColumn()));
								anDSColumn.setDsName(dataName);
								anDSColumn.setColumn(TableDataColumn.createColumn(tableColumnName));
								ListCondition currentListCondition = (ListCondition)conditionCurrentMap.get(tableName);
								if(currentListCondition == null){
									currentListCondition = new ListCondition();
									conditionCurrentMap.put(tableName, currentListCondition);
								}
								currentListCondition.addCondition(commonCondition);
								lc.removeJoinCondition(j);
							}
						}
					}
				}
				// Whatever remains, possibly an emptied ListCondition, is inserted at the front of
				// this data's merged condition, so later fields of the same data end up ahead of
				// earlier ones.
				listCondition.addJoinCondition(0, condition);
			}
			// Cleared so that only the one field chosen below carries the merged condition for its
			// data.
			wizardCellElement.setCondition(null);
		}	
		
		for(int i=0; i<wizardCellElementList.size(); i++){
			WizardCellElement wizardCellElement = (WizardCellElement)wizardCellElementList.get(i);
			String tableDataName = wizardCellElement.getTableDataName();
			ListCondition listCondition = (ListCondition)tabelDataNameMap.get(tableDataName);
			// Only the first field of each table data finds an entry, because the entry is removed
			// right after; later fields of that data keep a null condition.
			if(listCondition != null){
				wizardCellElement.setCondition(listCondition);
				// Reference conditions flipped onto this data are appended to its merged
				// condition.
				if(conditionCurrentMap.get(tableDataName) != null){
					listCondition.addCondition((Condition)conditionCurrentMap.get(tableDataName));
				}
				tabelDataNameMap.remove(tableDataName);
			}
		}
		
		int startColumn = cr.getColumn(); 
		int startRow = cr.getRow();	
		
		// Number of summary rows already laid out by inner groups; it makes outer groups span more
		// rows and pushes their summary rows lower.
		int sumPlus = 0;
		// Inner (later) groups go first. Example with two groups that both have summaries: group 1
		// gets sumPlus 0, a fourth toCellElement argument of 1 and its summary row at startRow +
		// 2; group 0 then gets sumPlus 1, an argument of 2 and startRow + 3.
		for(int i = indexGroupList.size() - 1; i >= 0; i--){
			WizardCellElement wizardCellElement = (WizardCellElement)
				wizardCellElementList.get(((IndexGroup)indexGroupList.get(i)).getIndex());
			if(wizardCellElement != null){
				CellElement dce =  wizardCellElement.toCellElement(i+startColumn, startRow + 1, 
						1, sumPlus + 1, (byte) 0);
				// Each field bound to a DSColumn gets a header cell with the bound column's name
				// in the row above.
				if(dce != null && dce.getValue() instanceof DSColumn){
					String columnName = TableDataColumn.getColumnName(((DSColumn)dce.getValue()).getColumn());
					DefaultCellElement columnNameCell = new DefaultCellElement(i + startColumn, startRow, 1, 1, columnName);
					report.addCellElement(columnNameCell);
				}
				report.addCellElement(dce);
				int colWidth = wizardCellElement.getColumnWidth();			
				report.setColumnWidth(dce.getColumn(), colWidth);
			
				// Row height only grows, so the tallest field on a row wins.
				int rowHeight = Math.max(report.getRowHeight(dce.getRow()), wizardCellElement.getRowHeight());	
				report.setRowHeight(dce.getRow(), rowHeight);
				
				IndexGroup indexGroup = (IndexGroup)indexGroupList.get(i);
				for(int j = 0; j < indexGroup.getIndexSummaryCount(); j++){
					IndexSummary indexSummary = indexGroup.getIndexSummary(j);
					
					// The summarized field's column is found the same way fields are placed, so
					// the formula sits under that field's data cell.
					int index = this.indexOfGroupList(indexSummary.getIndex());
					int s = index + startColumn;
					// f is this group's summary row.
					int f = 2 + startRow + sumPlus;
					CellElement dce1 = null;
					// 1 = sum, 2 = count, 3 = average, 4 = max, 5 = min
					switch(indexSummary.getFunctionIndex()){
						case 1:
							// convertIntToABC gets a 1-based column and startRow + 2 is the
							// 1-based number of the data row, so with startColumn 0, startRow 0
							// and s = 3 the cell holds =SUM(D2). A function index outside 1 to 5
							// leaves dce1 null and adds nothing.
							dce1 = new DefaultCellElement(s, f, 
									new Formula("=SUM(" + BaseCoreUtils.convertIntToABC(s + 1) + (startRow + 2) + ")"));
							break;
						case 2:
							dce1 = new DefaultCellElement(s, f, 
									new Formula("=COUNT(" + BaseCoreUtils.convertIntToABC(s + 1) + (startRow + 2) + ")"));
							break;
						case 3:
							dce1 = new DefaultCellElement(s, f, 
									new Formula("=AVERAGE(" + BaseCoreUtils.convertIntToABC(s + 1) + (startRow + 2) + ")"));
							break;
						case 4:
							dce1 = new DefaultCellElement(s, f, 
									new Formula("=MAX(" + BaseCoreUtils.convertIntToABC(s + 1) + (startRow + 2) + ")"));
							break;
						case 5:
							dce1 = new DefaultCellElement(s, f, 
									new Formula("=MIN(" + BaseCoreUtils.convertIntToABC(s + 1) + (startRow + 2) + ")"));
							break;
					}
					if(dce1 != null){
						CellExpandAttr cellAttr = dce1.getCellExpandAttr();
						if(cellAttr == null){
							cellAttr = new CellExpandAttr();
							dce1.setCellExpandAttr(cellAttr);
						}
						// The group's data cell becomes the left parent, so the summary follows
						// that group cell's expansion.
						cellAttr.setLeftParentColumnRow(ColumnRow.valueOf(i + startColumn, 1 + startRow));
						cellAttr.setLeftParentDefault(false);
						report.addCellElement(dce1);						
					}
				}
				if(indexGroup.getIndexSummaryCount() > 0){
					int s = i + startColumn;
					int f = 2 + startRow + sumPlus;
					// Label cell in the group's own column of the summary row: its formula joins
					// the group's data cell value with the localized Summary text.
					CellElement dce1 = new DefaultCellElement(s, f, 
							new Formula("=" + BaseCoreUtils.convertIntToABC(i+startColumn+1)+(startRow+2) +" + " + "\"" + Inter.getLocText("Summary") + "\""));
					CellExpandAttr cellAttr = dce1.getCellExpandAttr();
					if(cellAttr == null){
						cellAttr = new CellExpandAttr();
						dce1.setCellExpandAttr(cellAttr);
					}
					cellAttr.setLeftParentColumnRow(ColumnRow.valueOf(i + startColumn, 1 + startRow));
					cellAttr.setLeftParentDefault(false);
					report.addCellElement(dce1);

					// Fills the rest of the summary row, up to the last field column, with empty
					// cells under the same left parent so the row expands as a whole and gets
					// borders later; cells already holding a summary are left alone.
					for(int m = s + 1; m < this.getWizardCellElementSize() + startColumn; m++){
						if(report.getCellElement(m, f) == null){
							CellElement dce2 = new DefaultCellElement(m, f);
							CellExpandAttr cellAttr2 = dce2.getCellExpandAttr();
							if(cellAttr2 == null){
								cellAttr2 = new CellExpandAttr();
								dce2.setCellExpandAttr(cellAttr2);
							}
							cellAttr2.setLeftParentColumnRow(ColumnRow.valueOf(i + startColumn, 1 + startRow));
							cellAttr2.setLeftParentDefault(false);							
							report.addCellElement(dce2);
						}
					}
					sumPlus += 1;
				}
			}
		}	
		
		for(int i=0; i< wizardCellElementList.size(); i++){
			int index = this.indexOfGroupList(i);
			// Grouped fields were placed above; a grouped field's offset is its group position,
			// which lies between 0 and the group count.
			if(-1 < index && index < indexGroupList.size()){
				continue;
			}
			WizardCellElement wizardCellElement = (WizardCellElement)wizardCellElementList.get(i);
			CellElement dce =  wizardCellElement.toCellElement(index + startColumn, startRow + 1, (byte) 0);
			if(dce != null && dce.getValue() instanceof DSColumn){
				DSColumn dSColumn = (DSColumn)dce.getValue();
				// Ungrouped data columns get a FunctionGrouper with divide mode 1, replacing
				// whatever grouper toCellElement set.
				FunctionGrouper fg = new FunctionGrouper();
				fg.setDivideMode(1);
				dSColumn.setGrouper(fg);				
				String colName = TableDataColumn.getColumnName(dSColumn.getColumn());
				DefaultCellElement colDce = new DefaultCellElement(index + startColumn, startRow,1,1, colName);
				report.addCellElement(colDce);
			}
			report.addCellElement(dce);
			
			int colWidth = wizardCellElement.getColumnWidth();			
			report.setColumnWidth(dce.getColumn(), colWidth);
		
			int rowHeight = Math.max(report.getRowHeight(dce.getRow()), wizardCellElement.getRowHeight());	
			report.setRowHeight(dce.getRow(), rowHeight);		
		}	
		
		// Borders every cell of the report, including cells that were there before this insert,
		// with a 1-wide black line on all four sides.
		Iterator cellIt = report.cellIterator();
		while(cellIt.hasNext()){
			CellElement cellElement = (CellElement)cellIt.next();
			if(cellElement != null){
				cellElement.setStyle(cellElement.getStyle().deriveBorder(
						1, Color.black,
						1, Color.black,
						1, Color.black,
						1, Color.black
				));
			}
		}
		// Runs only after every field has its cell placed in the report.
		for(int i=0; i< wizardCellElementList.size(); i++){
			WizardCellElement wizardCellElement = (WizardCellElement)wizardCellElementList.get(i);
			addWCelllElementCondition(report, wizardCellElement);
		}
	}

	/**
	 * An attribute node marks the start of this object's data, so both lists are emptied before
	 * children are appended; other child tags are left to super.readXML.
	 */
	public void readXML(XMLableReader reader) {
			
		super.readXML(reader);
		if(reader.isAttr()){
			indexGroupList.clear();
			this.clearWizardCellElements();
		}
		if(reader.isChildNode()) {
			String tmpName = reader.getTagName();
			if ("IndexGroup".equals(tmpName)) {
				IndexGroup indexGroup = new IndexGroup();
				reader.readXMLObject(indexGroup);
				addIndexGroup(indexGroup);	
			}else if ("WizardCellElement".equals(tmpName)) {
				WizardCellElement wizardCellElement = new WizardCellElement();
				reader.readXMLObject(wizardCellElement);
				addWizardCellElement(wizardCellElement);
			}
		}
	}
	
	/**
	 * Written inside a GroupWizardRpt tag after the parent's content, groups first and then
	 * fields, each in list order, so positions and the indices that refer to them survive a round
	 * trip.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("GroupWizardRpt");
		
		for(int i = 0; i < getIndexGroupCount(); i++){
			IndexGroup indexGroup = (IndexGroup)(getIndexGroup(i));
			writer.startTAG("IndexGroup");
			indexGroup.writeXML(writer);
			writer.end();
		}
		
		for(int i = 0; i<this.getWizardCellElementSize(); i++){
			WizardCellElement wizardCellElement = (WizardCellElement)(this.getWizardCellElement(i));
			writer.startTAG("WizardCellElement");
			wizardCellElement.writeXML(writer);
			writer.end();			
		}	
		
		writer.end();
	}
	
	/**
	 * The clone gets its own lists filled from cloneObject copies of the arrays, so adding or
	 * removing entries in the clone leaves the original's lists untouched.
	 */
	public Object clone() throws CloneNotSupportedException {
		GroupWizardRpt cloned = (GroupWizardRpt) super.clone();
		cloned.indexGroupList = new ArrayList(Arrays.asList((Object[]) BaseCoreUtils.cloneObject(indexGroupList.toArray())));
		cloned.wizardCellElementList = new ArrayList(Arrays.asList((Object[]) BaseCoreUtils.cloneObject(wizardCellElementList.toArray())));
		return cloned;
	}
}
