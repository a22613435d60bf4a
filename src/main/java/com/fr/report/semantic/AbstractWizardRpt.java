/*
 * Base for wizard-built reports: it holds table data through AbstractTableDataSource plus two
 * parameter-window settings, and turns them into a WorkBook. generateWorkBook creates one sheet,
 * copies in every named table data and lets the subclass place its cells through insertIntoReport.
 * It then writes the window settings onto the workbook's ReportParameterAttr. Subclasses call
 * addWCelllElementCondition while placing cells, so that parameters found in a cell's condition
 * are added to a parameter attribute. readXML and writeXML round-trip the window settings under a
 * ParameterAttributes tag next to the table data the superclass handles.
 */
package com.fr.report.semantic;

import com.fr.base.ColumnRow;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.AbstractTableDataSource;
import com.fr.report.ReportParameterAttr;
import com.fr.report.TemplateReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractWizardRpt extends AbstractTableDataSource
    implements WizardRpt {

  /**
   * Both window fields are copied onto ReportParameterAttr by generateWorkBook and saved as
   * ParameterAttributes attributes by writeXML; by default the window is shown, at position 1.
   */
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

    // Shrink-to-fit mode 1 is set on the new sheet before any cells are inserted.
    ws.getReportSettings().setShrinkToFitMode(1);

    // Table data is registered under the same names this source uses, before insertIntoReport
    // runs.
    Iterator tableDataNameIterator = this.getTableDataNameIterator();
    while (tableDataNameIterator.hasNext()) {
      String name = (String) tableDataNameIterator.next();
      wb.putTableData(name, this.getTableData(name));
    }

    // 写入向导式的每一个单元格元素
    this.insertIntoReport(ws, ColumnRow.valueOf(0, 0));

    // An attribute object already on the workbook is reused rather than replaced, so only the
    // window flag and position are overwritten here.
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

  public void readXML(final XMLableReader reader) {
    // Only child nodes are handled. Both ParameterAttributes attributes are optional, and a
    // non-numeric parameterWindowPosition makes Integer.parseInt throw NumberFormatException.
    if (reader.isChildNode()) {
      String tagName = reader.getTagName();
      if ("TableDataMap".equals(tagName)) {
        // the table data map is read by AbstractTableDataSource
        super.readXML(reader);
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
    // A cell without a condition adds nothing; otherwise LiteConditionUtils.getAllParameters fills
    // paraList with the condition's parameters.
    if (con != null) {
      List paraList = new ArrayList();
      LiteConditionUtils.getAllParameters(con, paraList);

      ReportParameterAttr att =
          (rpt.getTemplateWorkBook() == null ?
           null : rpt.getTemplateWorkBook().getReportParameterAttr());
      // The attribute is created on the template workbook only when absent, so parameters from
      // several cells build up on one object.
      if (att == null) {
        att = new ReportParameterAttr();
        rpt.getTemplateWorkBook().setReportParameterAttr(att);
      }

      for (int i = 0, size = paraList.size(); i < size; i++) {
        att.addParameter( (Parameter) paraList.get(i));
      }
    }
  }

  public void writeXML(XMLPrintWriter writer) {
    super.writeXML(writer);

    // The tag and attribute names must match those readXML looks for, or the settings are lost on
    // reload.
    writer.startTAG("ParameterAttributes").
        attr("showParameterWindow", this.showParameterWindow).
        attr("parameterWindowPosition", this.parameterWindowPosition).
        end();

  }

  public Object clone() throws CloneNotSupportedException {
    AbstractWizardRpt abWZRpt = null;
    // The copy gets table data lists of its own, holding the same TableData objects. The
    // subclasses copy their cell lists.
    abWZRpt = (AbstractWizardRpt) super.clone();

    return abWZRpt;
  }
}
