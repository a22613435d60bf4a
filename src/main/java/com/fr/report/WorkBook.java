package com.fr.report;

import com.fr.base.core.antlr.ANTLRException;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The template book: sheets (TemplateReports), table data and the parameter, web and export
 * attributes. Executing it executes every sheet into a result book.
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {
    private static final long serialVersionUID = 2376193581209413524L;

    private ReportParameterAttr reportParameterAttr;

    public WorkBook() {
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public void addReport(TemplateReport templateReport) {
        super.addReport(null, templateReport);
    }

    public void addReport(String reportName, TemplateReport templateReport) {
        super.addReport(reportName, templateReport);
    }

    public void setReport(int index, TemplateReport templateReport) {
        super.setReport(index, templateReport);
    }

    public void setReport(int index, String reportName, TemplateReport templateReport) {
        super.setReport(index, reportName, templateReport);
    }

    public int getReportIndex(TemplateReport templateReport) {
        return super.getReportIndex(templateReport);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) getReport(index);
    }

    protected void setWorkBook(Report report, FineBook fbook) {
        ((TemplateReport) report).setTemplateWorkBook((TemplateWorkBook) fbook);
    }

    public ResultWorkBook execute(Map parameterMap) {
        return execute(parameterMap, 0);
    }

    public ResultWorkBook execute4Write(Map parameterMap) {
        return execute(parameterMap, 1);
    }

    public ResultWorkBook execute4Form(Map parameterMap) {
        return execute(parameterMap, 2);
    }

    /**
     * Executes every sheet (sign 0 page, 1 write, 2 form) with the given values over the default
     * values of the book's parameters, into a result book that shares this book's table data and
     * attributes.
     */
    private ResultWorkBook execute(Map parameterMap, int sign) {
        Map map = new HashMap();
        Parameter[] parameters = getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getName() != null && parameters[i].getValue() != null) {
                map.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        if (parameterMap != null) {
            map.putAll(parameterMap);
        }

        RWorkBook result = new RWorkBook();
        for (Iterator it = getTableDataNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            result.putTableData(name, getTableData(name));
        }
        result.setReportWebAttr(getReportWebAttr());
        result.setReportExportAttr(getReportExportAttr());

        for (int i = 0, count = getReportCount(); i < count; i++) {
            TemplateReport report = getTemplateReport(i);
            ResultReport rr;
            if (sign == 1) {
                rr = report.execute4Write(map);
            } else if (sign == 2) {
                rr = report.execute4Form(map);
            } else {
                rr = report.execute(map);
            }
            result.addReport(getReportName(i), rr);
        }
        return result;
    }

    /**
     * The declared parameters, then those of the table data, then the $names the cell formulas
     * use; each name once, the first one found wins.
     */
    public Parameter[] getParameters() {
        List list = new ArrayList();
        List names = new ArrayList();
        if (reportParameterAttr != null) {
            addParameters(list, names, reportParameterAttr.getParameters());
        }
        for (Iterator it = getTableDataNameIterator(); it.hasNext();) {
            TableData tableData = getTableData((String) it.next());
            if (tableData != null) {
                addParameters(list, names, tableData.getParameters());
            }
        }
        for (int i = 0, count = getReportCount(); i < count; i++) {
            for (Iterator it = getReport(i).cellIterator(); it.hasNext();) {
                Object value = ((CellElement) it.next()).getValue();
                if (value instanceof Formula) {
                    String[] related;
                    try {
                        related = Calculator.relatedParameters(((Formula) value).getContent());
                    } catch (ANTLRException e) {
                        // a formula that does not parse names no parameter
                        continue;
                    }
                    for (int j = 0; related != null && j < related.length; j++) {
                        if (!names.contains(related[j].toUpperCase())) {
                            names.add(related[j].toUpperCase());
                            list.add(new Parameter(related[j]));
                        }
                    }
                }
            }
        }
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    private static void addParameters(List list, List names, Parameter[] parameters) {
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            String name = parameters[i].getName();
            if (name != null && !names.contains(name.toUpperCase())) {
                names.add(name.toUpperCase());
                list.add(parameters[i]);
            }
        }
    }

    /**
     * The values of the map become the default values of the declared and the table data
     * parameters of the same names.
     */
    public void apply4Parameters(Map parameterMap) {
        if (parameterMap == null) {
            return;
        }
        if (reportParameterAttr != null) {
            applyParameters(reportParameterAttr.getParameters(), parameterMap);
        }
        for (Iterator it = getTableDataNameIterator(); it.hasNext();) {
            TableData tableData = getTableData((String) it.next());
            if (tableData != null) {
                applyParameters(tableData.getParameters(), parameterMap);
            }
        }
    }

    private static void applyParameters(Parameter[] parameters, Map parameterMap) {
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i].getName() != null && parameterMap.containsKey(parameters[i].getName())) {
                parameters[i].setValue(parameterMap.get(parameters[i].getName()));
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ReportParameterAttr".equals(reader.getTagName())) {
            ReportParameterAttr rpa = new ReportParameterAttr();
            reader.readXMLObject(rpa);
            setReportParameterAttr(rpa);
        }
    }

    protected void writeBookAttributes(XMLPrintWriter writer) {
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WorkBook book = (WorkBook) super.clone();
        if (reportParameterAttr != null) {
            book.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        return book;
    }
}
