package com.fr.report.core.headerfooter;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.script.Calculator;

import java.util.logging.Level;

/**
 * A formula evaluated for each page; $$page_number and $$totalPage_number are known to it.
 */
public class FormulaHFElement extends HFElement {
    private static final long serialVersionUID = -7046937052372095862L;

    private String formulaContent;

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getDisplayText(int pageNumber, int totalPages) {
        if (formulaContent == null || formulaContent.length() == 0) {
            return "";
        }
        String statement = formulaContent.startsWith("=") ? formulaContent : "=" + formulaContent;
        try {
            Calculator calculator = Calculator.createCalculator();
            calculator.set("$$page_number", new Integer(pageNumber));
            calculator.set("$$totalPage_number", new Integer(totalPages));
            Object value = calculator.eval(statement);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return "";
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            this.formulaContent = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (formulaContent != null) {
            writer.startTAG("Formula").textNode(formulaContent).end();
        }
    }
}
