package com.fr.report.cellElement;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "text" format: a value shows as its plain text and text parses as itself.
 */
public class TextFormat extends Format {
    private static final long serialVersionUID = 1873027356298547012L;

    private static final TextFormat INSTANCE = new TextFormat();

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    private TextFormat() {
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            toAppendTo.append(obj.toString());
        }
        return toAppendTo;
    }

    public Object parseObject(String source, ParsePosition pos) {
        if (source == null) {
            return null;
        }
        String result = source.substring(pos.getIndex());
        pos.setIndex(source.length());
        return result;
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public boolean equals(Object obj) {
        return obj instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }
}
