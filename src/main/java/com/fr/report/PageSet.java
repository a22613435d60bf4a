package com.fr.report;

/**
 * A sequence of report pages, which may still be growing while it is read.
 */
public abstract class PageSet {

    /**
     * The number of pages; Integer.MAX_VALUE while it cannot be told yet.
     */
    public abstract int size();

    /**
     * Whether size() is final.
     */
    public abstract boolean sizePredictable();

    /**
     * The page at the index (from 0), or null past the end.
     */
    public abstract ReportPage getPage(int index);

    /**
     * Whether the pages are held, so that reading one twice gives the same page; by default not.
     */
    public boolean pageCached() {
        return false;
    }

    /**
     * A set to walk the pages once from first to last (exporters use it); by default this set.
     */
    public PageSet getTraversingCase() {
        return this;
    }

    /**
     * Lets go of the pages and whatever produces them.
     */
    public abstract void release();
}
