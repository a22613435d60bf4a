package com.fr.report.core.headerfooter;

import java.text.DateFormat;
import java.util.Date;

/**
 * Today's date.
 */
public class DateHFElement extends TextHFElement {
    private static final long serialVersionUID = 5071391826127461384L;

    public String getDisplayText(int pageNumber, int totalPages) {
        return DateFormat.getDateInstance().format(new Date());
    }
}
