package com.fr.report.core.headerfooter;

/**
 * The number of the page.
 */
public class PageNumberHFElement extends TextHFElement {
    private static final long serialVersionUID = 8937186262940582631L;

    public String getDisplayText(int pageNumber, int totalPages) {
        return String.valueOf(pageNumber);
    }
}
