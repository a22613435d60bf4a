/*
 * Acts as a workbook that lives at a template path: it stores only that path and loads the real
 * workbook the first time any read or execute method runs. Each such call goes through
 * createWorkBookTemplate, which caches the loaded workbook and forwards the call to it. Every
 * method that would change tables, reports or attributes throws UnsupportedOperationException, so
 * the workbook can only be read or run through this class. XML reading and writing touch nothing
 * but a single Path element, so the loaded workbook is never part of what gets saved.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.parameter.Parameter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class LinkWorkBookTemplate implements TemplateWorkBook {
    /**
     * Path handed to the current environment's readTemplate; it is the only state this class reads
     * from and writes to XML.
     */
    private String tplPath;

    /**
     * Null until the first load. Being transient, Java serialization skips it, so a deserialized
     * copy loads the template again on first use.
     */
    private transient TemplateWorkBook realTemplate;


    public LinkWorkBookTemplate() {
    }

    public String getTemplatePath() {
        return this.tplPath;
    }

    /**
     * Only replaces the stored path. A workbook that is already cached stays in use, because
     * nothing here resets realTemplate.
     */
    public void setTemplatePath(String tplPath) {
        this.tplPath = tplPath;
    }


    /**
     * Lazy loader behind every forwarding method. If the read fails, the error is logged and an
     * empty new WorkBook is cached in its place, so later calls work on that empty book instead of
     * throwing and the read is not tried again.
     */
    private TemplateWorkBook createWorkBookTemplate() {
        if (realTemplate == null) {
            // 读取模板
            try {
                this.realTemplate = FRContext.getCurrentEnv().readTemplate(this.tplPath);
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                this.realTemplate = new WorkBook();
            }
        }
        return this.realTemplate;
    }

    /**
     * 执行
     * @param parameterMap 参数
     * @return resultWorkBook
     */
    public ResultWorkBook execute(Map parameterMap) {
        // The first call to any forwarding method like this one triggers the template load.
        return createWorkBookTemplate().execute(parameterMap);
    }

    /**
     * 执行 for write.
     */
    public ResultWorkBook execute4Write(Map parameterMap) {
        return createWorkBookTemplate().execute4Write(parameterMap);
    }


    /**
     * 执行 for form.
     * @param parameterMap 参数
     * @return resultWorkBook
     */
    public ResultWorkBook execute4Form(Map parameterMap) {
        return createWorkBookTemplate().execute4Form(parameterMap);
    }

    /**
     * 生成报表集.
     * @param fileNameList 列表
     * @return 页集
     */
    public PageSetChain generateReportPageSet(List fileNameList) {
        return createWorkBookTemplate().generateReportPageSet(fileNameList);
    }

    /**
     * 所有的参数
     * @return 参数
     */
    public Parameter[] getParameters() {
        return createWorkBookTemplate().getParameters();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled: a Path child sets the path, and any other tag is ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Path".equals(tag)) {
                this.setTemplatePath(reader.getElementValue());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null or blank path writes no element at all, so reading the XML back leaves the path
        // null.
        if (StringUtils.isNotBlank(this.tplPath)) {
            writer.startTAG("Path")
                    .textNode(this.tplPath)
                    .end();
        }
    }

    @Override
    public void clearAllTableData() {
        // This is the first of the mutators that throw: table data, reports and attributes of the
        // linked workbook cannot be changed through this class.
        throw new UnsupportedOperationException();
    }

    @Override
    public ReportParameterAttr getReportParameterAttr() {
        return createWorkBookTemplate().getReportParameterAttr();
    }

    @Override
    public ReportWebAttr getReportWebAttr() {
        return createWorkBookTemplate().getReportWebAttr();
    }

    @Override
    public TableData getTableData(String name) {
        return createWorkBookTemplate().getTableData(name);
    }

    @Override
    public Iterator getTableDataNameIterator() {
        return createWorkBookTemplate().getTableDataNameIterator();
    }

    @Override
    public void putTableData(String name, TableData data) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeTableData(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean renameTableData(String name, String name1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportParameterAttr(ReportParameterAttr rp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportWebAttr(ReportWebAttr ra) {
        throw new UnsupportedOperationException();
    }

    /**
     * Uses a field-by-field copy, so a successful clone keeps the same path and shares any
     * workbook already cached.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void addReport(TemplateReport tr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addReport(String reportName, TemplateReport tr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Report getReport(int index) {
        return createWorkBookTemplate().getReport(index);
    }

    @Override
    public int getReportCount() {
        return createWorkBookTemplate().getReportCount();
    }

    @Override
    public int getReportIndex(TemplateReport tr) {
        return createWorkBookTemplate().getReportIndex(tr);
    }

    @Override
    public String getReportName(int index) {
        return createWorkBookTemplate().getReportName(index);
    }

    @Override
    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeReport(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReport(int index, TemplateReport tr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReport(int index, String reportName, TemplateReport tr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportName(int index, String reportName) {
        throw new UnsupportedOperationException();
    }
    
    @Override
	public ReportExportAttr getReportExportAttr() {
		return createWorkBookTemplate().getReportExportAttr();
	}

    @Override
	public void setReportExportAttr(ReportExportAttr ea) {
        throw new UnsupportedOperationException();
	}
	
    @Override
    public TemplateReport getTemplateReport(int reportIndex) {
    	return createWorkBookTemplate().getTemplateReport(reportIndex);
    }

    @Override
    public void apply4Parameters(Map parameterMap) {
        // Parameters are applied to the cached workbook, which every later forwarded call also
        // uses.
        createWorkBookTemplate().apply4Parameters(parameterMap);
    }

}
