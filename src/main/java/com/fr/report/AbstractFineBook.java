package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.ReportExportAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedStyleList;
import com.fr.report.io.xml.SynchronizedVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * A book as an ordered list of (name, report) pairs, with its table data, web and export
 * attributes. Subclasses tell each added report which book holds it.
 */
public abstract class AbstractFineBook extends AbstractTableDataSource implements FineBook {

    // parallel lists: the name at index i belongs to the report at index i
    private List reportNameList = new ArrayList();
    private List reportList = new ArrayList();

    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;

    /**
     * Tells the report that it belongs to the book (null when it leaves it).
     */
    protected abstract void setWorkBook(Report report, FineBook fbook);

    public int getReportCount() {
        return reportList.size();
    }

    public Report getReport(int index) {
        if (index < 0 || index >= reportList.size()) {
            return null;
        }
        return (Report) reportList.get(index);
    }

    /**
     * A report added without a name is called "sheet" + its position from 1.
     */
    public String getReportName(int index) {
        if (index < 0 || index >= reportNameList.size()) {
            return null;
        }
        String name = (String) reportNameList.get(index);
        return name != null ? name : "sheet" + (index + 1);
    }

    public void setReportName(int index, String reportName) {
        if (index >= 0 && index < reportNameList.size()) {
            reportNameList.set(index, reportName);
        }
    }

    /**
     * The position of this very report object, or -1.
     */
    public int getReportIndex(Report report) {
        for (int i = 0; i < reportList.size(); i++) {
            if (reportList.get(i) == report) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position of the first report of that name, or -1.
     */
    public int getReportIndex(String reportName) {
        for (int i = 0; i < reportList.size(); i++) {
            if (reportName != null && reportName.equals(getReportName(i))) {
                return i;
            }
        }
        return -1;
    }

    public void addReport(String reportName, Report report) {
        addReport(reportList.size(), reportName, report);
    }

    public void addReport(int index, String reportName, Report report) {
        if (report == null) {
            return;
        }
        index = Math.max(0, Math.min(index, reportList.size()));
        reportNameList.add(index, reportName);
        reportList.add(index, report);
        setWorkBook(report, this);
    }

    /**
     * Replaces the report at index, keeping its name.
     */
    public void setReport(int index, Report report) {
        setReport(index, (String) reportNameList.get(index), report);
    }

    public void setReport(int index, String reportName, Report report) {
        Report old = (Report) reportList.get(index);
        reportNameList.set(index, reportName);
        reportList.set(index, report);
        if (old != null && old != report) {
            setWorkBook(old, null);
        }
        if (report != null) {
            setWorkBook(report, this);
        }
    }

    public void removeReport(int index) {
        if (index < 0 || index >= reportList.size()) {
            return;
        }
        reportNameList.remove(index);
        Report old = (Report) reportList.remove(index);
        if (old != null) {
            setWorkBook(old, null);
        }
    }

    public void removeReport(String reportName) {
        int index = getReportIndex(reportName);
        if (index != -1) {
            removeReport(index);
        }
    }

    public void removeReports() {
        for (int i = reportList.size() - 1; i >= 0; i--) {
            removeReport(i);
        }
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * One PageSet per report, the report at index i cut by the paper setting at index i of the
     * list (null list or entry: the report's own settings).
     */
    public PageSetChain generateReportPageSet(List paperSettingList) {
        PageSet[] pageSets = new PageSet[getReportCount()];
        for (int i = 0; i < pageSets.length; i++) {
            PaperSetting paperSetting = null;
            if (paperSettingList != null && i < paperSettingList.size()) {
                paperSetting = (PaperSetting) paperSettingList.get(i);
            }
            pageSets[i] = getReport(i).generateReportPageSet(paperSetting);
        }
        return new PageSetChain(pageSets);
    }

    /**
     * Reads the book-level tags: versions, table data, web and export attributes, the reports and
     * the style list that their cells' style indices point into.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        String tmp;
        if ("Version".equals(tagName)) {
            if ((tmp = reader.getElementValue()) != null) {
                SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setVersion(Double.parseDouble(tmp));
            }
        } else if ("XMLVersion".equals(tagName)) {
            if ((tmp = reader.getElementValue()) != null) {
                SynchronizedVersion.getSynchronizedVersion(Thread.currentThread()).setXmlVersionByString(tmp);
            }
        } else if ("ReportWebAttr".equals(tagName)) {
            ReportWebAttr rwa = new ReportWebAttr();
            reader.readXMLObject(rwa);
            setReportWebAttr(rwa);
        } else if ("ReportExportAttr".equals(tagName)) {
            ReportExportAttr rea = new ReportExportAttr();
            reader.readXMLObject(rea);
            setReportExportAttr(rea);
        } else if ("Report".equals(tagName)) {
            readReport(reader);
        } else if ("StyleList".equals(tagName) || "CellStyleList".equals(tagName)) {
            final SynchronizedStyleList ssc = SynchronizedStyleList.getSynchronizedStyleList(Thread.currentThread());
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        String tn = reader.getTagName();
                        if ("Style".equals(tn) || "CellStyle".equals(tn)) {
                            ssc.addStyle(ReportXMLUtils.readFullStyle(reader));
                        }
                    }
                }
            });
        }
    }

    /**
     * The report is added to the book before its content is read, so that it can reach the book
     * while reading.
     */
    private void readReport(XMLableReader reader) {
        String className = reader.getAttr("class");
        Report report;
        if (className != null) {
            report = ReportXMLUtils.readReportFromClassName(className);
        } else {
            report = this instanceof ResultWorkBook ? (Report) new RWorkSheet() : new WorkSheet();
        }
        if (report == null) {
            return;
        }
        // a template sheet cannot live in a result book, nor a result sheet in a template book
        if (this instanceof ResultWorkBook && !(report instanceof ResultReport)) {
            return;
        }
        if (this instanceof TemplateWorkBook && !(report instanceof TemplateReport)) {
            return;
        }
        addReport(reader.getAttr("name"), report);
        reader.readXMLObject(report);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Version").textNode(String.valueOf(SynchronizedVersion.CURRENT_VERSION)).end();
        writer.startTAG("XMLVersion").textNode(SynchronizedVersion.CURRENT_XML_VERSION).end();

        super.writeXML(writer);

        writeBookAttributes(writer);

        if (reportWebAttr != null) {
            writer.startTAG("ReportWebAttr");
            reportWebAttr.writeXML(writer);
            writer.end();
        }
        if (reportExportAttr != null) {
            writer.startTAG("ReportExportAttr");
            reportExportAttr.writeXML(writer);
            writer.end();
        }

        for (int i = 0; i < reportList.size(); i++) {
            Report report = (Report) reportList.get(i);
            writer.startTAG("Report").attr("class", report.getClass().getName());
            if (reportNameList.get(i) != null) {
                writer.attr("name", (String) reportNameList.get(i));
            }
            report.writeXML(writer);
            writer.end();
        }
    }

    /**
     * Book attributes of subclasses, written after the table data and before the web attributes.
     */
    protected void writeBookAttributes(XMLPrintWriter writer) {
    }

    /**
     * Every report is cloned into the copy, and so are the attributes.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractFineBook book = (AbstractFineBook) super.clone();
        book.reportNameList = new ArrayList(reportNameList);
        book.reportList = new ArrayList();
        for (int i = 0; i < reportList.size(); i++) {
            Report report = cloneReport((Report) reportList.get(i));
            book.reportList.add(report);
            book.setWorkBook(report, book);
        }
        if (reportWebAttr != null) {
            book.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            book.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        return book;
    }

    private static Report cloneReport(Report report) throws CloneNotSupportedException {
        if (report instanceof TemplateReport) {
            return (Report) ((TemplateReport) report).clone();
        } else if (report instanceof ResultReport) {
            return (Report) ((ResultReport) report).clone();
        }
        return report;
    }
}
