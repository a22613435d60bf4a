package com.fr.report.core.headerfooter;

/**
 * The number of pages; "?" while it is not known yet.
 */
public class NumberOfPageHFElement extends TextHFElement {
    private static final long serialVersionUID = -1063849286402957713L;

    public String getDisplayText(int pageNumber, int totalPages) {
        return totalPages < 0 ? "?" : String.valueOf(totalPages);
    }
}
