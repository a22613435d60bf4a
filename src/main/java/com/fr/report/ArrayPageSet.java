package com.fr.report;

/**
 * A page set over pages all made beforehand and held in an array.
 */
public class ArrayPageSet extends PageSet {
    private ReportPage[] pages;
    private boolean releasable;

    /**
     * @param pages the pages
     * @param releasable whether release() may drop the pages; otherwise they stay for later use
     */
    public ArrayPageSet(ReportPage[] pages, boolean releasable) {
        this.pages = pages == null ? new ReportPage[0] : pages;
        this.releasable = releasable;
    }

    public int size() {
        return pages.length;
    }

    public boolean sizePredictable() {
        return true;
    }

    public ReportPage getPage(int index) {
        if (index < 0 || index >= pages.length) {
            return null;
        }
        return pages[index];
    }

    /**
     * Every page is held in the array.
     */
    public boolean pageCached() {
        return true;
    }

    /**
     * The pages are held, so the set can be walked as it is.
     */
    public PageSet getTraversingCase() {
        return this;
    }

    public void release() {
        if (releasable) {
            pages = new ReportPage[0];
        }
    }
}
