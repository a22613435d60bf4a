/*
 * Keeps a report template sheet with two optional attribute objects, a WorkSheetAttr and a
 * LayerReportAttr, on top of the cell, float, column-width and row-height data kept by
 * AbstractTemplateReport. It can grow a single column or row to fit its cells' content. Execution
 * clones the sheet and hands the copy to a layered result report or to SE, depending on the call
 * mode and on whether layer attributes are set. XML reading takes both current and older tag
 * layouts for these attributes, while writing emits only the two attribute objects after the
 * inherited content.
 */
package com.fr.report;

import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.cal.LayerPageReport;
import com.fr.report.core.cal.LayerReport;
import com.fr.report.core.cal.SE;

import java.awt.FontMetrics;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * WorkSheet. 
 */
public class WorkSheet extends AbstractTemplateReport {
	private static final long serialVersionUID = -8922304295595224713L;

	
	/**
	 * 重置
	 *
	 */
	public void reset() {
		// Clears cells, floats and both size lists but keeps workSheetAttr and layerReportAttr.
		removeAllCellElements();
		removeAllFloatElements();
		columnWidthList_DEC.reset();
		rowHeightList_DEC.reset();
	}
	
	/**
	 * Stays null until set or read from XML; clone copies it so the copy and the original do not
	 * share it.
	 */
	private WorkSheetAttr workSheetAttr = null;
	
	/**
	 * When non-null, a plain execute builds a layered result instead of going through SE.
	 */
	private LayerReportAttr layerReportAttr = null;

	/**
	 * 获取工作簿属性
	 * @return 工作簿属性
	 */
	public WorkSheetAttr getWorkSheetAttr() {
		return workSheetAttr;
	}

	/**
	 * 设置工作簿属性
	 * @param workSheetAttr 工作簿属性
	 */
	public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
		this.workSheetAttr = workSheetAttr;
	}

	/**
	 * 获取分层报表属性
	 * @return 分层报表属性
	 */
	public LayerReportAttr getLayerReportAttr() {
		return layerReportAttr;
	}

	/**
	 * 设置分层报表属性
	 * @param layerReportAttr 分层报表属性
	 */
	public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
		this.layerReportAttr = layerReportAttr;
	}

	/**
	 * 对参数col所指的列的宽度进行自动调整，使其适合元素内容
	 * 
	 * @param col 想要自动调整的列
	 */
	public void adjustColumnPreferredWidth(int col) {
		//遍历所有单元格元素
		//如果元素所在列与参数相同，取其对应的属性
		Iterator iterator = cellIterator();
		// Widths only grow: with a current width of 60 and a string measuring 85 in the cell's
		// font, the column becomes 85, but a 40-wide string leaves it at 60. Values that are not
		// Strings are ignored.
		while (iterator.hasNext()) {
			CellElement cellElement = (CellElement)iterator.next();
			if (cellElement.getColumn() == col) {
				Style s = cellElement.getStyle();
				Object value = cellElement.getValue();
				if ((value instanceof String)) {
					FontMetrics fm = GraphHelper.getFontMetrics(s.getFRFont());
					columnWidthList_DEC.set(col, Math.max(columnWidthList_DEC.get(col),
							fm.stringWidth((String)value)));
				} 
			}
		}
	}
	
	/**
	 * 把某一行调整到最合适的行高,以适应格子内的内容
	 * @param row 需要调整的行号
	 */
	public void adjustRowPreferredHeight(int row) {
		Iterator iterator = this.cellIterator();
		while(iterator.hasNext()) {
			CellElement cellElement = (CellElement)iterator.next();
			if(cellElement.getRow() == row) {
				int col = cellElement.getColumn();
				int r = cellElement.getRow();
				//所占列的范围为 col 到 (col + colspan)
				int preferHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement,
						columnWidthList_DEC.getRangeValue(col, col + cellElement.getColumnSpan()));
				// Rows only grow here; a row that is already taller than every cell's preferred
				// height keeps its height.
				if(preferHeight > getRowHeight(r)) {
					setRowHeight(row,preferHeight);
				}
			}
		}
	}
	
	
	/**
	 * 使用Map中的值替换对模板中的变量.
	 * @param parameters 参数
	 */
	public ResultReport execute(Map parameters) {
		return _execute(parameters, 0);
	}

	/**
	 * 使用Map中的值替换对模板中的变量.
	 * @param parameters 参数
	 */
	public ResultReport execute4Write(Map parameters) {
		return _execute(parameters, 1);
	}	
	
	
	/**
	 * 使用Map中的值替换对模板中的变量.
	 * @param parameters 参数
	 */
	public ResultReport execute4Form(Map parameters) {
		return _execute(parameters, 2);
	}	
	
	
	/**
	 * The sign selects the mode passed to SE: 0 from execute, 1 from execute4Write, 2 from
	 * execute4Form. Both branches work on a clone, so the result is built from a copy of this
	 * template.
	 */
	private ResultReport _execute(Map parameters, int sign) {
		WorkSheet rep = null;
		
		try {
			rep = (WorkSheet)this.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		
		// A null map becomes the immutable empty map, so downstream code never sees null
		// parameters.
		if (parameters == null) {
			parameters = Collections.EMPTY_MAP;
		}
		
		// Layered output is chosen only in mode 0; write and form modes always go to SE, even when
		// layer attributes are set.
		if (sign == 0 && layerReportAttr != null) {
			if (layerReportAttr.isPageQuery()) {
				return new LayerPageReport(rep, 
						parameters, layerReportAttr.getCountPerPage());
			} else {
				return new LayerReport(rep, parameters);
			}
		}
		
		SE se = new SE(rep, parameters);
		return se.execute(sign);
	}
	
	/**
	 * Read template from xml.
	 * @param reader xml reader
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Only child nodes carry these attribute tags; other nodes are left to the superclass call
		// above.
		if (!reader.isChildNode()) return;
				
		String tagName = reader.getTagName();
		// Three tag names are all read into the same WorkSheetAttr, and an existing instance is
		// reused instead of replaced.
		if ("WorkSheetAttr".equals(tagName) 
				|| "LinearReportAttr".equals(tagName)
				|| "ComplexSheetAttr".equals(tagName)) {
			if (this.workSheetAttr == null) 
				this.workSheetAttr = new WorkSheetAttr();
			reader.readXMLObject(this.workSheetAttr);	
		} else if ("LayerAttr".equals(tagName)) {
			// This form holds only a boolean; true creates a default LayerReportAttr, and false
			// leaves any existing one in place.
			if (Boolean.valueOf(reader.getElementValue()).booleanValue()) {
				this.setLayerReportAttr(new LayerReportAttr());
			}
		} else if ("LayerReportAttr".equals(tagName)) {
			if (getLayerReportAttr() == null) {
				this.setLayerReportAttr(new LayerReportAttr());
			}
			reader.readXMLObject(getLayerReportAttr());
		} else if (tagName.equals("SheetRegion")) {
			// Each attribute present overwrites one repeat boundary; an absent attribute leaves
			// that boundary as it was, and an unparsable one becomes -1.
			ReportPageAttr rpa = getReportPageAttr();
			if (rpa == null) {
				rpa = new ReportPageAttr();
				setReportPageAttr(rpa);
			}
			String tmp = null;
			
			if ((tmp = reader.getAttr("prhf")) != null) {
				rpa.setRepeatHeaderRowFrom(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("drf")) != null) {
				rpa.setRepeatHeaderRowTo(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("prff")) != null) {
				rpa.setRepeatFooterRowFrom(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("frff")) != null) {
				rpa.setRepeatFooterRowTo(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("pcht")) != null) {
				// pcht carries only an end column, so the header column range is fixed to start at
				// 0.
				rpa.setRepeatHeaderColumnFrom(0);
				rpa.setRepeatHeaderColumnTo(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("pcff")) != null) {
				rpa.setRepeatFooterColumnFrom(parseIntWithoutException(tmp));
			}
		} else if (tagName.equals("SpreadSheetAttributes")) {
			ReportPageAttr pa = getReportPageAttr();
			if (pa == null) {
				pa = new ReportPageAttr();
				setReportPageAttr(pa);
			}
			
			String tmp = null;
			
			if ((tmp = reader.getAttr("startRepeatRow")) != null) {
				pa.setRepeatHeaderRowFrom(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("endRepeatRow")) != null) {
				pa.setRepeatHeaderRowTo(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("startRepeatColumn")) != null) {
				pa.setRepeatHeaderColumnFrom(parseIntWithoutException(tmp));
			}
			
			if ((tmp = reader.getAttr("endRepeatColumn")) != null) {
				pa.setRepeatHeaderColumnTo(parseIntWithoutException(tmp));
			}
		} 
	}
	
	/**
	 * Returns -1 for any text Integer.parseInt rejects, for example "abc" or "", instead of
	 * throwing.
	 */
	private int parseIntWithoutException(String tmp) {
		try {
			return Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			return -1;
		}		
	}

	/**
	 * Write template to xml.
	 * @param writer XMLPrintWriter.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		if (this.workSheetAttr != null) {
			this.workSheetAttr.writeXML(writer);
		}
		if (this.layerReportAttr != null) {
			this.layerReportAttr.writeXML(writer);
		}
	}

	/**
	 * 获取不带单元格元素的副本
	 * 
	 * @return 副本
	 * @throws CloneNotSupportedException 抛出异常
	 */
	public WorkSheet cloneWithoutCell() throws CloneNotSupportedException {
		WorkSheet newRep = (WorkSheet)super.cloneWithoutCellCase();
		
		// When the direction is 2, neither the attribute nor reportPageAttr is touched here and
		// both stay as super.cloneWithoutCellCase left them.
		if (workSheetAttr != null && this.workSheetAttr.getDirection() != 2) {
			newRep.workSheetAttr = (WorkSheetAttr)this.workSheetAttr.clone();
			//非复杂表方向时复制属性，并清除分页属性
			newRep.reportPageAttr = null;
		}
		if (this.layerReportAttr != null) {
			newRep.layerReportAttr = (LayerReportAttr)this.layerReportAttr.clone();
		}
		return newRep;	
	}	

	/**
	 * 将WorkSheet不带单元格的部分复制到结果报表
	 *
	 * @param rwk 目标
	 * @throws CloneNotSupportedException 抛出异常
	 */
	public void convertWithoutCellCaseToResultReport(RWorkSheet rwk) throws CloneNotSupportedException {
		super.cloneWithoutCellCase4Report(rwk);
	}
	
	/**
	 * Clone
	 * @return Clone的对象
	 * @throws CloneNotSupportedException 异常.
	 */    
	public Object clone() throws CloneNotSupportedException {
		// Replaces the two attribute references from super.clone with their own clones, so
		// changing them on the copy leaves the original unchanged.
		WorkSheet report = (WorkSheet)super.clone();
		
        if (this.workSheetAttr != null) {
        	report.workSheetAttr = (WorkSheetAttr)this.workSheetAttr.clone();			
		} 
		if (this.layerReportAttr != null) {
			report.layerReportAttr = (LayerReportAttr)this.layerReportAttr.clone();
		}
        return report;
	}
	
	/**
	 * Clone
	 * 返回的是一个空worksheet
	 * @return Clone的对象
	 * @throws CloneNotSupportedException 异常.
	 */    
	public Object deriveClearReportWithReadOnlyAttr() throws CloneNotSupportedException {
	    return super.deriveClearReportWithReadOnlyAttr();
	}

	/**
	 * 建立默认的单元格元素
	 * @return　CellElement.
	 */
	protected CellElement createDefaultCellElementCase() {
		return new DefaultCellElement();
	}
}
