package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.FormException;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.write.Submiter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The submitters that write a filled-in sheet back.
 */
public class ReportWriteAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = -1781745326532563245L;

    public static final String XML_TAG = "ReportWriteAttr";

    private List submiterList = new ArrayList();

    public ReportWriteAttr() {
    }

    public int getSubmiterCount() {
        return submiterList.size();
    }

    public Submiter getSubmiter(int index) {
        return (Submiter) submiterList.get(index);
    }

    public void addSubmiter(Submiter submiter) {
        if (submiter != null) {
            submiterList.add(submiter);
        }
    }

    public void removeSubmiter(int index) {
        submiterList.remove(index);
    }

    public void clearSubmiters() {
        submiterList.clear();
    }

    /**
     * Runs every submitter in order on the result sheet, with the template book as table data
     * source; the first failure stops the submission.
     */
    public void submit(ResultReport resultReport, TemplateWorkBook templateWorkBook, Map parameters) throws FormException {
        for (int i = 0; i < submiterList.size(); i++) {
            try {
                getSubmiter(i).execute(resultReport, templateWorkBook, parameters);
            } catch (FormException e) {
                throw e;
            } catch (Exception e) {
                throw new FormException(e.getMessage(), e);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            Object obj = ReportXMLUtils.readXMLable(reader);
            if (obj instanceof Submiter) {
                addSubmiter((Submiter) obj);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < submiterList.size(); i++) {
            ReportXMLUtils.writeXMLable(writer, submiterList.get(i), "Submiter");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.submiterList = new ArrayList();
        for (int i = 0; i < submiterList.size(); i++) {
            cloned.submiterList.add(getSubmiter(i).clone());
        }
        return cloned;
    }
}
