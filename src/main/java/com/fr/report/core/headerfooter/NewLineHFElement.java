package com.fr.report.core.headerfooter;

/**
 * Starts a new line in its list; shows nothing itself.
 */
public class NewLineHFElement extends TextHFElement {
    private static final long serialVersionUID = 4426710382937564001L;

    public String getDisplayText(int pageNumber, int totalPages) {
        return "";
    }
}
