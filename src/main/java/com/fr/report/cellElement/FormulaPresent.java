package com.fr.report.cellElement;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.CurrentValueNameSpace;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Shows the result of a formula in which $$$ is the cell's value, e.g. "=$$$ * 100".
 */
public class FormulaPresent implements Present, Cloneable, Serializable {
    private static final long serialVersionUID = -2573620489127150734L;

    private String formulaContent;

    public FormulaPresent() {
    }

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The formula's result, or the value itself when there is no formula or it fails.
     */
    public Object present(Object value, Calculator calculator) {
        if (formulaContent == null || formulaContent.trim().length() == 0) {
            return value;
        }
        if (calculator == null) {
            calculator = Calculator.createCalculator();
        }
        CurrentValueNameSpace ns = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(ns);
        try {
            return calculator.eval(formulaContent);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return value;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public String[] dependence() {
        if (formulaContent == null) {
            return new String[0];
        }
        return ScriptUtils.getDependenceByFormula(formulaContent);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            formulaContent = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formulaContent != null) {
            writer.startTAG("Content").textNode(formulaContent).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
