package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.ReportParameterAttr;
import com.fr.report.TemplateReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractWizardRpt
    implements WizardRpt {

  /**
   * These two lists run in parallel: the name at index i belongs to the TableData at index i.
   * Every add, remove or clear must change both lists together.
   */
  private List tableDataNameList = new ArrayList(); // Table name List
  private List tableDataList = new ArrayList(); //TableData List

  private boolean showParameterWindow = true;
  private int parameterWindowPosition = 1;
  public AbstractWizardRpt() {
  }

  public void setShowParameterWindow(final boolean show) {
    this.showParameterWindow = show;
  }

  public boolean isShowParameterWindow() {
    return showParameterWindow;
  }

  public int getParameterWindowPosition() {
    return parameterWindowPosition;
  }

  public void setParameterWindowPosition(final int pos) {
    this.parameterWindowPosition = pos;
  }

  /**
   * @return WorkBook 一个WorkBook
   */
  public WorkBook generateWorkBook() {
    WorkBook wb = new WorkBook();
    WorkSheet ws = new WorkSheet();
    wb.addReport(ws);

    ws.getReportSettings().setShrinkToFitMode(1);

    Iterator tableDataNameIterator = this.getTableDataNameIterator();
    while (tableDataNameIterator.hasNext()) {
      String name = (String) tableDataNameIterator.next();
      // The table data is copied into the workbook before the cells are inserted, in the order the
      // names were added.
      wb.putTableData(name, this.getTableData(name));
    }

    // 写入向导式的每一个单元格元素
    this.insertIntoReport(ws, ColumnRow.valueOf(0, 0));

    // An existing parameter attribute is reused, so parameters added while inserting cells are
    // kept.
    ReportParameterAttr att = wb.getReportParameterAttr();
    if (att == null) {
      att = new ReportParameterAttr();
      wb.setReportParameterAttr(att);
    }
    att.setShowWindow(this.isShowParameterWindow());
    att.setWindowPosition(this.getParameterWindowPosition());

    return wb;
  }

  /**
   * 把向导式生成的每个单元格插入到报表模板中
   * @param rpt TemplateReport
   * @param startCR ColumnRow 开始位置
   */
  public abstract void insertIntoReport(TemplateReport rpt,
                                        ColumnRow startCR);

  /**
   *   <p>Description: TableData管理方法</p>
   *   @return Iterator 返回用一个Iterator保存了所有TableData key
   */
  public Iterator getTableDataNameIterator() {
    return tableDataNameList.iterator();
  }

  /**
   * 获取对应的TableData
   * @param key 对应TableData的key
   * @return TableData An one object of TableData
   */
  public TableData getTableData(String key) {
    int index = this.tableDataNameList.indexOf(key);
    if (index == -1) {
      return null;
    } else {
      return (TableData) tableDataList.get(index);
    }
  }

  /**
   * 添加TableData
   * @param key TableData的key
   * @param tableData An one object TableData
   */
  public void putTableData(String key, TableData tableData) {
    // A null key is ignored, so data read without a "name" attribute is dropped.
    if (key == null) {
      return;
    }
    int idx = this.tableDataNameList.indexOf(key);
    // Passing null data works as a remove. Non-null data replaces the entry at its old position or
    // is appended at the end.
    if (tableData == null) {
      if (idx != -1) {
        this.tableDataNameList.remove(idx);
        this.tableDataList.remove(idx);
      }
    } else {
      if (idx != -1) {
        this.tableDataList.set(idx, tableData);
      } else {
        this.tableDataNameList.add(key);
        this.tableDataList.add(tableData);
      }
    }
  }

  /**
   * 重命名tabledata的key
   * @param oldkey 原有key值
   * @param newkey 新的key值
   * @return boolean  是否更名成功
   */
  public boolean renameTableData(String oldkey, String newkey) {
    if (newkey == null || oldkey == null) {
      return false;
    }

    // Renaming to the same key reports false even though the key exists.
    if (ComparatorUtils.equals(oldkey, newkey)) {
      return false;
    }

    int idx = this.tableDataNameList.indexOf(oldkey);
    if (idx != -1) {
      // Only the name changes; the TableData and its position stay the same.
      this.tableDataNameList.set(idx, newkey);
      return true;
    }

    return false;
  }

  /**
   * 删除 一个TableData
   * @param key TableData的key
   */
  public void removeTableData(String key) {
    if (key == null) {
      return;
    }

    int idx = this.tableDataNameList.indexOf(key);
    if (idx != -1) {
      this.tableDataNameList.remove(idx);
      this.tableDataList.remove(idx);
    }
  }

  /**
   * 删除 所有TableData
   */
  public void clearAllTableData() {
    this.tableDataNameList.clear();
    this.tableDataList.clear();
  }

  public void readXML(final XMLableReader reader) {
    if (reader.isChildNode()) {
      String tagName = reader.getTagName();
      if ("TableDataMap".equals(tagName)) {
        reader.readXMLObject(new XMLReadable() {
          public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
              // The attributes of TableDataMap arrive before its children, so the old entries are
              // cleared before the new ones are read.
              clearAllTableData();
            }
            if (reader.isChildNode()) {
              String tagName = reader.getTagName();
              // 处理报表中已命名的TableData
              if (tagName.equals("NameTableData")) {
                String key = null;
                String str = null;
                if ((str = reader.getAttr("name")) != null) {
                  key = str;
                }

                XMLObject tableData = new XMLObject(null) {
                  public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                      String tagName = reader.getTagName();
                      if ("TableData".equals(tagName)) {
                        // obj stays null unless a TableData child is present. putTableData then
                        // treats the entry as a removal.
                        obj = DataXMLUtils.readXMLTableData(reader);
                      }
                    }
                  }
                };
                // 读出TableData
                reader.readXMLObject(tableData);
                // 放入TableData
                putTableData(key, (TableData) tableData.getObject());
              }
            }
          }
        });

      } else if ("ParameterAttributes".equals(tagName)) {
        String str = null;
        if ((str = reader.getAttr("showParameterWindow")) != null) {
          this.setShowParameterWindow(Boolean.valueOf(str).booleanValue());
        }
        if ((str = reader.getAttr("parameterWindowPosition")) != null) {
          this.setParameterWindowPosition(Integer.parseInt(str));
        }
      }
    }
  }

  //由WizardCellElement产生的，会出现在参数界面上的条件
  protected void addWCelllElementCondition(TemplateReport rpt, WizardCellElement wce) {
    if (wce == null) {
      return;
    }
    Condition con = wce.getCondition();
    if (con != null) {
      List paraList = new ArrayList();
      LiteConditionUtils.getAllParameters(con, paraList);

      ReportParameterAttr att =
          (rpt.getTemplateWorkBook() == null ?
           null : rpt.getTemplateWorkBook().getReportParameterAttr());
      if (att == null) {
        att = new ReportParameterAttr();
        rpt.getTemplateWorkBook().setReportParameterAttr(att);
      }

      // Parameters are added in the order the condition yields them.
      for (int i = 0, size = paraList.size(); i < size; i++) {
        att.addParameter( (Parameter) paraList.get(i));
      }
    }
  }

  public void writeXML(XMLPrintWriter writer) {
    // Pairs are written in list order. A null TableData gives an empty NameTableData, which
    // putTableData drops when it is read back.
    if (tableDataNameList != null && tableDataNameList.size() > 0) {
      writer.startTAG("TableDataMap");
      for (int i = 0; i < tableDataNameList.size(); i++) {
        String key = (String) tableDataNameList.get(i);
        TableData tableData = (TableData) tableDataList.get(i);
        writer.startTAG("NameTableData").attr("name", key);
        if (tableData != null) {
          DataXMLUtils.writeXMLTableData(writer, tableData);
        }
        writer.end();
      }
      writer.end();
    }

    // ParameterAttributes is always written, even when there is no table data.
    writer.startTAG("ParameterAttributes").
        attr("showParameterWindow", this.showParameterWindow).
        attr("parameterWindowPosition", this.parameterWindowPosition).
        end();

  }

  public Object clone() throws CloneNotSupportedException {
    AbstractWizardRpt abWZRpt = null;
    // Object.clone is shallow, so the copy shares both table data lists with the original.
    abWZRpt = (AbstractWizardRpt) super.clone();

    return abWZRpt;
  }
}
