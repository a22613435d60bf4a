/*
 * Joins several page sets end to end into one page sequence addressed by a single global index.
 * Each part is wrapped in a ChainInfo that holds the first and last global index the part covers;
 * initPageCount derives these ranges by adding part sizes. A part whose size is not yet
 * predictable is left open-ended up to Integer.MAX_VALUE, which also makes the total unknown.
 * getPage and getChainPageInfo recompute the ranges under the object lock once such a part becomes
 * predictable. getTraversingCase builds one parallel chain from each part's own traversing case,
 * and release frees that chain together with the parts.
 */
package com.fr.report;

import com.fr.base.core.list.IntList;

public class PageSetChain extends PageSet {

    /**
     * One entry per part, in chain order; the order decides the global numbering.
     */
    private ChainInfo[] chainInfos;

    /**
     * Holds -1 until initPageCount runs. After that it is the summed size, or Integer.MAX_VALUE
     * while some part's size is unknown.
     */
    private int pageCount = -1;


    /**
     * Built at most once, under traversing_lock, and released along with this chain.
     */
    private PageSetChain case4traversing = null;

    private Object traversing_lock = new Object();

    public PageSetChain(PageSet[] pageSets) {
        this.chainInfos = new ChainInfo[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            this.chainInfos[i] = new ChainInfo(pageSets[i]);
        }
        initPageCount();
    }

    private PageSetChain(ChainInfo[] chainInfos) {
        this.chainInfos = chainInfos;
        initPageCount();
    }

    /**
     * Example: parts of size 3 and 5 get ranges 0..2 and 3..7, for a total of 8. If the second
     * part were unpredictable, it would get 3..MAX_VALUE and the total would be MAX_VALUE. The
     * loop stops at that part, so parts after it are not assigned ranges here.
     */
    private void initPageCount() {
        this.pageCount = 0;
        for (int i = 0; i < chainInfos.length; i++) {
            chainInfos[i].startIndex = this.pageCount;

            if (!chainInfos[i].pageSet.sizePredictable()) {
                chainInfos[i].endIndex = Integer.MAX_VALUE;
                this.pageCount = Integer.MAX_VALUE;
                break;
            }
            this.pageCount += chainInfos[i].pageSet.size();
            chainInfos[i].endIndex = pageCount - 1;
        }
    }

    /**
     * 获取集合的size.
     */
    public int size() {
        return pageCount;
    }

    public boolean sizePredictable() {
        // True only when every part is predictable; an empty chain counts as predictable.
        for (int i = 0; i < chainInfos.length; i++) {
            if (!chainInfos[i].pageSet.sizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public boolean pageCached() {
        for (int i = 0; i < chainInfos.length; i++) {
            if (!chainInfos[i].pageSet.pageCached()) {
                return false;
            }
        }
        return true;
    }

    public PageSet getTraversingCase() {
        // 加锁保证 case4traversing 只会创建一个
        synchronized (traversing_lock) {
            if (case4traversing == null) {
                ChainInfo[] chainInfosCase = new ChainInfo[chainInfos.length];
                for (int i = 0; i < chainInfosCase.length; i++) {
                    // Each part contributes its own traversing case, so the new chain mirrors this
                    // one part for part.
                    chainInfosCase[i] = new ChainInfo(chainInfos[i].pageSet.getTraversingCase());
                    chainInfosCase[i].startIndex = chainInfos[i].startIndex;
                    chainInfosCase[i].endIndex = chainInfos[i].endIndex;
                }
                case4traversing = new PageSetChain(chainInfosCase);
            }
        }
        return case4traversing;
    }

    /**
     * Maps a global index to its part and local index; a negative index gives null. If an
     * open-ended part runs out of pages and its own size has become predictable, the ranges are
     * recomputed and the lookup retried. An index past the new total, or a page not yet known,
     * returns null.
     */
    public ReportPage getPage(int i) {
        if (i < 0) {
            return null;
        }
        // Linear scan for the part whose range holds i; the global index minus the part's start
        // gives the local index.
        for (int pageSetIndex = 0; pageSetIndex < chainInfos.length; pageSetIndex++) {
            if (chainInfos[pageSetIndex].startIndex <= i &&
            i <= chainInfos[pageSetIndex].endIndex) {
                ReportPage page = chainInfos[pageSetIndex].getReportPage(i - chainInfos[pageSetIndex].startIndex);
                // 这里刚好到达边界了
                if (page == null && chainInfos[pageSetIndex].endIndex == Integer.MAX_VALUE) {
                    // The check is repeated under the lock because another thread may already have
                    // recomputed the ranges.
                    synchronized (this) {
                        if (chainInfos[pageSetIndex].endIndex == Integer.MAX_VALUE
                                && chainInfos[pageSetIndex].pageSet.sizePredictable()) {
                            initPageCount();
                            if (i > this.pageCount - 1) {
                                return null;
                            }
                            // After the recompute the part has a finite range, so the retry takes
                            // the normal path. Example: a part starting at 3 that turns out to
                            // hold 4 pages now ends at 6.
                            return getPage(i);
                        }
                    }
                }
                if (page == null) {
                    return null;
                }
                // Total pages is reported as -1 while the size is unknown; the page number is the
                // 1-based global index.
                page.getPageInfo().setTotalPages(pageCount == Integer.MAX_VALUE ? -1 : pageCount);
                page.setCurrentPageNumber(i + 1);
                return page;
            }
        }
        return null;
    }

    public IntList getChainPageInfo() {
        // Start indexes are returned only when every part is cached and predictable; otherwise the
        // result is null.
        if (!pageCached() || !sizePredictable()) {
            return null;
        }
        for (int i = 0; i < chainInfos.length; i++) {
            // A part may still carry an open range from before its size became known, so one
            // recompute brings all ranges up to date.
            if (chainInfos[i].endIndex == Integer.MAX_VALUE) {
                synchronized (this) {
                    if (chainInfos[i].endIndex == Integer.MAX_VALUE) {
                        initPageCount();
                        break;
                    }
                }
            }
        }
        IntList list = new IntList(chainInfos.length);
        for (int i = 0; i < chainInfos.length; i++) {
            list.add(chainInfos[i].startIndex);
        }
        return list;
    }

    public PageSet getReportPageSet(int pageSetIndex) {
        // An index at or past the part count yields null.
        if (chainInfos == null || chainInfos.length <= pageSetIndex) {
            return null;
        }
        return chainInfos[pageSetIndex].pageSet;
    }

    public void release() {
        for (int i = 0; i < chainInfos.length; i++) {
            // Each part is released first, then the traversing chain, if one was built.
            chainInfos[i].pageSet.release();
        }
        if (case4traversing != null) {
            case4traversing.release();
        }
    }

    /**
     * Global index range of one part; endIndex stays MAX_VALUE while the part's size is unknown.
     */
    private class ChainInfo {
        private int startIndex;
        private int endIndex;
        private PageSet pageSet;

        private ChainInfo(PageSet pageSet) {
            this.pageSet = pageSet;
        }

        private ReportPage getReportPage(int index) {
            return pageSet.getPage(index);
        }
    }

}
