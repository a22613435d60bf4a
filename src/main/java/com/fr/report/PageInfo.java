package com.fr.report;

import java.io.Serializable;

/**
 * The page count known for a page set, -1 while unknown.
 */
public class PageInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = -7718935036012375384L;

    private int totalPages;

    public PageInfo() {
        this(-1);
    }

    public PageInfo(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
