package com.fr.report.cellElement;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * Shows what a dictionary maps the value to (the value itself when it maps to nothing).
 */
public class DictPresent implements Present, Cloneable, Serializable {
    private static final long serialVersionUID = 3086204726129854602L;

    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object present(Object value, Calculator calculator) {
        if (dictionary == null) {
            return value;
        }
        Object view = dictionary.get(value, calculator == null ? Calculator.createCalculator() : calculator);
        return view == null ? value : view;
    }

    public String[] dependence() {
        if (dictionary == null || dictionary.getDependence() == null) {
            return new String[0];
        }
        return dictionary.getDependence();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Dictionary".equals(tagName) || "Dict".equals(tagName)) {
                dictionary = DataXMLUtils.readXMLDictionary(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (dictionary != null) {
            DataXMLUtils.writeXMLDictionary(writer, dictionary);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent cloned = (DictPresent) super.clone();
        if (dictionary != null) {
            cloned.dictionary = (Dictionary) dictionary.clone();
        }
        return cloned;
    }
}
