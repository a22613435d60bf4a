package com.fr.report.core.headerfooter;

import java.text.DateFormat;
import java.util.Date;

/**
 * The current time.
 */
public class TimeHFElement extends TextHFElement {
    private static final long serialVersionUID = -3781958264719250312L;

    public String getDisplayText(int pageNumber, int totalPages) {
        return DateFormat.getTimeInstance().format(new Date());
    }
}
