/*
 * Builds a cross-tab layout from three ordered lists of WizardCellElement: column headers, row
 * headers and summary cells. insertIntoReport places each list's cells relative to a start
 * position and grows column widths and row heights to fit. It adds each cell's condition
 * parameters through addWCelllElementCondition and draws a diagonal header in the top-left corner
 * naming the column and row fields. Finally it borders every cell in the report. List order
 * decides the layout, and readXML, writeXML and clone keep that order.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.TemplateReport;
import com.fr.report.painter.BiasTextPainter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CrossWizardRpt extends AbstractWizardRpt {

  /**
   * Each list's index is a layout position: column cells stack downward, row cells run rightward,
   * and summary cells stack downward below the column cells.
   */
  private List columnWizardCellList = new ArrayList(); // WizardCellElement组成的List
  private List rowWizardCellList = new ArrayList(); // WizardCellElement组成的List
  private List summaryWizardCellList = new ArrayList(); // WizardCellElement组成的List

  public CrossWizardRpt() {
  }

  /**
   * 把向导式生成的每个单元格插入到报表模板中
   * @param rpt TemplateReport
   * @param startCR ColumnRow 开始位置
   */
  public void insertIntoReport(TemplateReport rpt, ColumnRow startCR) {
    if (rpt == null) {
      return;
    }

    // Worked layout with start (0,0), two row cells, one column cell and two summary cells,
    // written as (column,row): the corner is at (0,0) and the column cell at (2,0). The row cells
    // are at (0,1) and (1,1), and the summary cells at (2,1) and (2,2).
    int c = startCR.getColumn();
    int r = startCR.getRow();

    // cellName collects column names, then row names, joined by '|' for the corner text; summary
    // cell names are not added.
    StringBuffer cellName = new StringBuffer();
    //写入列条件
    for (int i = 0; i < columnWizardCellList.size(); i++) {
      WizardCellElement wce = (WizardCellElement) columnWizardCellList.get(i);

      if (cellName.length() != 0) {
        cellName.append("|");
      }
      cellName.append(wce.getColumnName());

      this.addWCelllElementCondition(rpt, wce);

      // Column cells go in the column just right of the row-header area, one row each, starting at
      // the top.
      CellElement cpe = wce.toCellElement(c + rowWizardCellList.size(), r + i,
                                          (byte) 1);

      rpt.addCellElement(cpe);
      //列宽、行高取较大值
      int w = Math.max(rpt.getColumnWidth(cpe.getColumn()), wce.getColumnWidth());
      // Because only the larger value is kept, a column or row is never shrunk, and a later cell
      // sharing it can only widen or heighten it.
      rpt.setColumnWidth(cpe.getColumn(), w);
      int h = Math.max(rpt.getRowHeight(cpe.getRow()), wce.getRowHeight());
      rpt.setRowHeight(cpe.getRow(), h);
    }

    //写入行条件
    for (int i = 0; i < rowWizardCellList.size(); i++) {
      WizardCellElement wce = (WizardCellElement) rowWizardCellList.get(i);

      if (cellName.length() != 0) {
        cellName.append("|");
      }
      cellName.append(wce.getColumnName());

      this.addWCelllElementCondition(rpt, wce);

      // Row cells share the row just below the column headers, one column each; the extra
      // arguments passed are 1 and the number of summary cells.
      CellElement cpe = wce.toCellElement(c + i, r + columnWizardCellList.size(),
                                          1, summaryWizardCellList.size(),
                                          (byte) 0);
      rpt.addCellElement(cpe);
      //列宽、行高取较大值
      int w = Math.max(rpt.getColumnWidth(cpe.getColumn()), wce.getColumnWidth());
      rpt.setColumnWidth(cpe.getColumn(), w);
      int h = Math.max(rpt.getRowHeight(cpe.getRow()), wce.getRowHeight());
      rpt.setRowHeight(cpe.getRow(), h);
    }

    //写入汇总列
    for (int i = 0; i < summaryWizardCellList.size(); i++) {
      WizardCellElement wce = (WizardCellElement) summaryWizardCellList.get(i);

      this.addWCelllElementCondition(rpt, wce);

      // Summary cells sit in the same column as the column headers, stacked downward from the
      // row-header row.
      CellElement cpe = wce.toCellElement(c + rowWizardCellList.size(),
                                          r + columnWizardCellList.size() + i,
                                          (byte) 2);
      rpt.addCellElement(cpe);
      //列宽、行高取较大值
      int w = Math.max(rpt.getColumnWidth(cpe.getColumn()), wce.getColumnWidth());
      rpt.setColumnWidth(cpe.getColumn(), w);
      int h = Math.max(rpt.getRowHeight(cpe.getRow()), wce.getRowHeight());
      rpt.setRowHeight(cpe.getRow(), h);
    }

    //写入左上角斜线表头
    BiasTextPainter p = new BiasTextPainter(cellName.toString());
    p.setIsBackSlash(false); //不使用反向斜杠

    // The corner cell is given the row-cell count and column-cell count along with the painter;
    // minimums of 100 for its width and 30 for its height are applied next.
    CellElement cpe = new DefaultCellElement(c, r, rowWizardCellList.size(),
                                             columnWizardCellList.size(), p);
    rpt.addCellElement(cpe);
    //列宽、行高取较大值
    int w = Math.max(rpt.getColumnWidth(cpe.getColumn()), 100);
    rpt.setColumnWidth(cpe.getColumn(), w);
    int h = Math.max(rpt.getRowHeight(cpe.getRow()), 30);
    rpt.setRowHeight(cpe.getRow(), h);

    //把所有单元格加边框
    Iterator it = rpt.cellIterator();
    while (it.hasNext()) {
      CellElement tempce = (CellElement) it.next();
      // The border loop covers every cell the report iterator returns, including cells that were
      // in the report before this call.
      if (tempce != null) {
        tempce.setStyle(tempce.getStyle().deriveBorder(1, Color.black,
                                                       1, Color.black,
                                                       1, Color.black,
                                                       1, Color.black));
      }
    }
  }

  //对列的操作

  /**
   * 添加一个WizardCellElement
   * @param wce WizardCellElement
   */
  public void addColumnWizardCell(WizardCellElement wce) {
    // Each add appends, so the order of calls sets layout position; null and duplicate entries are
    // not checked.
    columnWizardCellList.add(wce);
  }

  /**
   * 获取列对应的WizardCellElement个数
   * @return int  WizardCellElement的个数
   */
  public int getColumnWizardCellCount() {
    return columnWizardCellList.size();
  }

  /**
   * 获取列对应WizardCellElement
   * @param index int 索引号
   * @return WizardCellElement WizardCellElement
   */
  public WizardCellElement getColumnWizaredCell(int index) {
    // Access goes through ArrayList.get, so an out-of-range index throws
    // IndexOutOfBoundsException; the row and summary getters behave the same way.
    return (WizardCellElement) columnWizardCellList.get(index);
  }

  /**
   * 清除所有列对应的WizardCellElement
   */
  public void clearColumnWizardCell() {
    columnWizardCellList.clear();
  }

  //对行的操作

  /**
   * 添加一个WizardCellElement
   * @param wce WizardCellElement
   */
  public void addRowWizardCell(WizardCellElement wce) {
    rowWizardCellList.add(wce);
  }

  /**
   * 获取行对应的WizardCellElement个数
   * @return int  WizardCellElement的个数
   */
  public int getRowWizardCellCount() {
    return rowWizardCellList.size();
  }

  /**
   * 获取行对应WizardCellElement
   * @param index int 索引号
   * @return WizardCellElement WizardCellElement
   */
  public WizardCellElement getRowWizaredCell(int index) {
    return (WizardCellElement) rowWizardCellList.get(index);
  }

  /**
   * 清除所有行对应的WizardCellElement
   */
  public void clearRowWizardCell() {
    rowWizardCellList.clear();
  }

  //对汇总列的操作

  /**
   * 添加一个WizardCellElement
   * @param wce WizardCellElement
   */
  public void addSummaryWizardCell(WizardCellElement wce) {
    summaryWizardCellList.add(wce);
  }

  /**
   * 获取汇总列对应的WizardCellElement个数
   * @return int  WizardCellElement的个数
   */
  public int getSummaryWizardCellCount() {
    return summaryWizardCellList.size();
  }

  /**
   * 获取汇总列对应WizardCellElement
   * @param index int 索引号
   * @return WizardCellElement WizardCellElement
   */
  public WizardCellElement getSummaryWizaredCell(int index) {
    return (WizardCellElement) summaryWizardCellList.get(index);
  }

  /**
   * 清除所有汇总列对应的WizardCellElement
   */
  public void clearSummaryWizardCell() {
    summaryWizardCellList.clear();

  }

  public void readXML(final XMLableReader reader) {
    super.readXML(reader);
    // When the reader is at attributes, the three lists are emptied, so reading into an existing
    // object replaces its cells instead of appending.
    if (reader.isAttr()) {
      this.clearColumnWizardCell();
      this.clearRowWizardCell();
      this.clearSummaryWizardCell();
    }
    if (reader.isChildNode()) {
      String tagName = reader.getTagName();
      // Each child element becomes a new WizardCellElement appended in document order, which keeps
      // the order writeXML emitted.
      if ("RowWizardCellElement".equals(tagName)) {
        WizardCellElement rce = new WizardCellElement();
        reader.readXMLObject(rce);
        this.rowWizardCellList.add(rce);
      } else if ("ColumnWizardCellElement".equals(tagName)) {
        WizardCellElement ce = new WizardCellElement();
        reader.readXMLObject(ce);
        this.columnWizardCellList.add(ce);
      } else if ("SummaryWizardCellElement".equals(tagName)) {
        WizardCellElement scce = new WizardCellElement();
        reader.readXMLObject(scce);
        this.summaryWizardCellList.add(scce);
      }
    }
  }

  public void writeXML(XMLPrintWriter writer) {
    super.writeXML(writer);

    // Row cells are written first, then column and summary cells, each in its own tag inside
    // CrossWizardRpt; readXML sorts them back into lists by these tag names.
    writer.startTAG("CrossWizardRpt");
    //将各字段写入XML格式的文件
    int rowWCount = rowWizardCellList.size();
    for (int i = 0; i < rowWCount; i++) {
      WizardCellElement rce = (WizardCellElement) rowWizardCellList.get(i);
      writer.startTAG("RowWizardCellElement");
      rce.writeXML(writer);
      writer.end();
    }
    int colWCount = columnWizardCellList.size();
    for (int i = 0; i < colWCount; i++) {
      WizardCellElement ce = (WizardCellElement) columnWizardCellList.get(i);
      writer.startTAG("ColumnWizardCellElement");
      ce.writeXML(writer);
      writer.end();
    }
    int summWCount = summaryWizardCellList.size();
    for (int i = 0; i < summWCount; i++) {
      WizardCellElement scce = (WizardCellElement) summaryWizardCellList.get(
          i);
      writer.startTAG("SummaryWizardCellElement");
      scce.writeXML(writer);
      writer.end();
    }

    writer.end();
  }

  public Object clone() throws CloneNotSupportedException {
    // The three lists are replaced by new ArrayLists built from BaseCoreUtils.cloneObject applied
    // to each list's array, so adding to or clearing the copy's lists leaves the original's
    // untouched.
    CrossWizardRpt cloned = (CrossWizardRpt) super.clone();
    cloned.columnWizardCellList = new ArrayList(Arrays.asList((Object[]) BaseCoreUtils.cloneObject(columnWizardCellList.toArray())));
    cloned.rowWizardCellList = new ArrayList(Arrays.asList((Object[]) BaseCoreUtils.cloneObject(rowWizardCellList.toArray())));
    cloned.summaryWizardCellList = new ArrayList(Arrays.asList((Object[]) BaseCoreUtils.cloneObject(summaryWizardCellList.toArray())));
    return cloned;
  }
}
