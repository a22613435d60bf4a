/*
 * Exports a rectangle of report pages, chosen by xArea and yArea, as one Excel sheet of plain
 * data. The constructor fetches the pages into a grid, renumbers them with pageInfo, and creates
 * the width and height lists. The cell iterator then walks the grid page row by page row, taking
 * each row index across all pages, shifting cells and floats by running offsets and setting
 * page-break flags on each page's bottom-right cell. Floats are gathered during cell iteration,
 * and no workbook is held: getResultWorkBook and getBook return null and setResultWorkBook throws.
 */
package com.fr.report.io.core;

import com.fr.base.FRContext;
import com.fr.base.core.FT;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FineBook;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

/**
 * 表示将页面Excel以纯数据方式导出为Excel
 */
public class PageExcelExporterReport extends ExcelReport {
    private Report sourceReport;
    private PageSet pageSet;
    /**
     * xArea and yArea are half-open page ranges, from included and to excluded, in page-grid
     * coordinates; the -1 in init's index arithmetic maps coordinate 1 to index 0 in pageSet.
     */
    private FT xArea;
    private FT yArea;
    /**
     * Page-grid size as used by init: maxXY[0] pages across, maxXY[1] pages down.
     */
    private int[] maxXY;
    /**
     * to becomes every fetched page's total page count; from is added to each page's current page
     * number.
     */
    private FT pageInfo;
    /**
     * 0 numbers pages down each column first; any other value numbers across each row first.
     */
    private int pageOrder;
    private List floatList = null;
    
    /**
     * Fetched pages indexed [y][x] relative to the area origins.
     */
    private ReportPage[][] page_array;
    
    public PageExcelExporterReport(Report report, PageSet pageSet, FT xArea, FT yArea, FT pageInfo, int[] maxXY, int pageOrder) {
        super();
        this.sourceReport = report;
        this.pageSet = pageSet;
        this.xArea = xArea;
        this.yArea = yArea;
        this.maxXY = maxXY;
        this.pageOrder = pageOrder;
        this.pageInfo = pageInfo;
        init();
    }
    
    private void init() {
    	
        // Precondition: both areas are non-empty and pageSet returns a page for every computed
        // index, since page_array[0] and each fetched page are used without checks.
        page_array = new ReportPage[yArea.to - yArea.from][xArea.to - xArea.from]; //第一维为y方向，第二维为x方向。
        if(pageOrder == 0) {
        	for(int i = xArea.from; i < xArea.to; i++) {
        		for(int j = yArea.from; j < yArea.to; j++) {
        			// Column-first order: index = (y - 1) + (x - 1) * pages down. Example with
        			// maxXY {3, 4}: x 2, y 3 gives 2 + 1 * 4 = 6.
        			page_array[j - yArea.from][i - xArea.from] = pageSet.getPage(j - 1 + (i -1) * maxXY[1]);
                    page_array[j - yArea.from][i - xArea.from].getPageInfo().setTotalPages(pageInfo.to);
                    page_array[j - yArea.from][i - xArea.from].setCurrentPageNumber(page_array[j - yArea.from][i - xArea.from].getCurrentPageNumber() + pageInfo.from); 

        		}
        	}
        } else {
            for(int j = yArea.from; j < yArea.to; j++) {
            	for(int i = xArea.from; i < xArea.to; i++) {
            		// Row-first order: index = (x - 1) + (y - 1) * pages across. Example with
            		// maxXY {3, 4}: x 2, y 3 gives 1 + 2 * 3 = 7.
            		page_array[j - yArea.from][i - xArea.from] = pageSet.getPage(i - 1 + (j -1) * maxXY[0]);
                    page_array[j - yArea.from][i - xArea.from].getPageInfo().setTotalPages(pageInfo.to);
                    page_array[j - yArea.from][i - xArea.from].setCurrentPageNumber(page_array[j - yArea.from][i - xArea.from].getCurrentPageNumber() + pageInfo.from); 	
            	}
            }
        }
        
        //初始化rowHeightList和ColumnWidthList
        int totalRowCount = 0, totalColumnCount = 0;
        // Rows are summed over the first page of each page row and columns over the top page row,
        // the same pages the iterator uses for row counts and column widths.
        for(int i = 0; i < page_array.length; i++) {
        	totalRowCount += page_array[i][0].getRowCount();
        }
        for(int i = 0; i < page_array[0].length; i++) {
        	totalColumnCount += page_array[0][i].getColumnCount(); 
        }
        this.columnWidthList = new DynamicValueList(19, totalRowCount);
        this.rowHeightList = new DynamicValueList(19, totalColumnCount);
    }
    
    /**
     * 获取指定索引的列宽
     */
    public int getColumnWidth(int index) {
        return columnWidthList.get(index);
    }

    /**
     * 获取指定索引的行高
     */
    public int getRowHeight(int index) {
        return rowHeightList.get(index);
    }

    /**
     * 单元格迭代器
     */
    public Iterator cellIterator() {
        // Each call replaces floatList and starts again from the top-left page.
        return new PageExcelCellIterator();
    }

    public Iterator floatIterator() {
        // Null before cellIterator is called, and complete only after that iterator is exhausted.
        return this.floatList == null ? null : this.floatList.iterator();
    }

    @Override
    public ReportHF getFooter(int footerIndex) {
        return this.sourceReport.getFooter(footerIndex);
    }

    @Override
    public ReportHF getHeader(int headerIndex) {
        return this.sourceReport.getHeader(headerIndex);
    }

    @Override
    public ReportPageAttr getReportPageAttr() {
        return this.sourceReport.getReportPageAttr();
    }

    @Override
    public ReportSettings getReportSettings() {
    	return ReportUtils.getReportSettings(this.sourceReport);
    }

    @Override
    public ResultWorkBook getResultWorkBook() {
       return null;
    }

    @Override
    public void setResultWorkBook(ResultWorkBook book) {
    	throw new UnsupportedOperationException();
    }
	
	/**
	 * 获得Excel Book
	 * @return FineBook
	 */
	public FineBook getBook(){
		return null;
	}

    /**
     * Lookahead iterator over the page grid: findNext stores the following cell in next, and the
     * indexes below let each call resume where the previous one stopped.
     */
    private class PageExcelCellIterator implements Iterator {

        private CellElement next;
        private Iterator current_it;
        private int current_page_y, current_page_x;
        private int current_row;
        private Point current_offset;
        /**
         * Per page column of the current page row: true once that page has produced its
         * bottom-right cell, which stops a second, synthetic one being added; cleared after each
         * page row.
         */
        private boolean[] x_checklast;
        
        private PageExcelCellIterator() {
        	floatList = new ArrayList();
            current_offset = new Point(0, 0);
            x_checklast = new boolean[page_array[0].length];
            // No placeholder cell is added, so hasNext can be false straight away.
            findNext();
        }

        public boolean hasNext() {
            return (next != null);
        }

        public Object next() {
            if (! hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            CellElement ne = next;
            findNext();
            return ne;
        }

        @SuppressWarnings("deprecation")
		private void findNext() {
        	// Page rows go top to bottom; within one, each row index up to the first page's row
        	// count is taken across all pages left to right, so sheet rows come out in order.
        	while(current_page_y < page_array.length) {
        		while(current_row < page_array[current_page_y][0].getRowCount()) {
            		while(current_page_x < page_array[0].length) {
                		if(current_it == null) {
                			current_it = page_array[current_page_y][current_page_x].getRow(current_row);
                			
                			// Widths are set only from the top page row; lower page rows reuse
                			// them.
                			if(current_page_y == 0 && current_row == 0) { // setup columeWidth
                				for(int i = 0; i < page_array[current_page_y][current_page_x].getColumnCount(); i++) {
                					columnWidthList.set(current_offset.x + i, page_array[current_page_y][current_page_x].getColumnWidth(i));
                				}
                			}
                			
                            // Heights come from the leftmost page of each page row, at the current
                            // y offset.
                            if(current_page_x == 0 && current_row == 0) { // setup row height
                            	for(int i = 0; i < page_array[current_page_y][current_page_x].getRowCount(); i++) {
                            		rowHeightList.set(current_offset.y + i, page_array[current_page_y][current_page_x].getRowHeight(i));
                				}
                            }
                            
                         //如果是第一次进入每一页，那么将浮动元素从report中提出
                            if(current_row == 0){
    	                	    Iterator it = page_array[current_page_y][current_page_x].floatIterator();
    	                    	while(it.hasNext()){
    	                    		FloatElement u = (FloatElement)it.next();
    	                    		// The page's own float objects are moved into sheet
    	                    		// coordinates and collected.
    	                    		u.setRow(u.getRow() + current_offset.y);
    	                    		u.setColumn(u.getColumn() + current_offset.x);
    	                    		floatList.add(u);
    	                    	}
                            }
                		}
                		if(current_it.hasNext()) {
                			CellElement ne = (CellElement)current_it.next();
                			// The cell ending at the page's last row and column carries the break;
                			// its CellPageAttr is cloned so the flags change a copy, and if
                			// cloning fails the error is logged and the original is used.
                			if(ne.getRow() + ne.getRowSpan() == page_array[current_page_y][current_page_x].getRowCount()
                					&& ne.getColumn() + ne.getColumnSpan() == page_array[current_page_y][current_page_x].getColumnCount()) {
                				if (ne.getCellPageAttr() != null) {
                		    		try {
										ne.setCellPageAttr((CellPageAttr) ne.getCellPageAttr().clone());
									} catch (CloneNotSupportedException ex) {
										FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
									}
                		    	} else {
                		    		ne.setCellPageAttr(new CellPageAttr());
                		    	}
                				// Break rules: none on the grid's bottom-right page, after-row on
                				// the last page column, after-column on the bottom page row, both
                				// elsewhere. Example on a 2 by 2 grid: top-left gets both,
                				// top-right after-row, bottom-left after-column, bottom-right
                				// none.
                				if(!(current_page_x == page_array[0].length - 1 && current_page_y == page_array.length - 1)) {
                					if(current_page_x == page_array[0].length - 1) {
                						ne.getCellPageAttr().setPageAfterRow(true);
                					} else if(current_page_y == page_array.length - 1) {
                						ne.getCellPageAttr().setPageAfterColumn(true);
                					} else {
                						ne.getCellPageAttr().setPageAfterRow(true);
                						ne.getCellPageAttr().setPageAfterColumn(true);
                					}
                				}
                				x_checklast[current_page_x] = true;
                			}
                			ne.setRow(ne.getRow() + current_offset.y);
                    		ne.setColumn(ne.getColumn() + current_offset.x);
                			next = ne;
                			return;
                		} else if(current_row == page_array[current_page_y][0].getRowCount() - 1 && x_checklast[current_page_x] == false) {
                			//页面右下角没有单元格时补一个空单元格，用来承载分页符
                			CellElement ne = new DefaultCellElement();
                			// Created only on the last row index once this page's cells are used
                			// up and no corner cell was seen, and placed on the page's
                			// bottom-right corner in sheet coordinates.
                			ne.setRow(current_offset.y + (page_array[current_page_y][current_page_x].getRowCount() -1));
                			ne.setColumn(current_offset.x + (page_array[current_page_y][current_page_x].getColumnCount() -1));
                			ne.setCellPageAttr(new CellPageAttr());
                			//如果是最后一页，不加分页符
                			if(!(current_page_x == page_array[0].length - 1 && current_page_y == page_array.length - 1)) {
            					if(current_page_x == page_array[0].length - 1) {
            						ne.getCellPageAttr().setPageAfterRow(true);
            					} else if(current_page_y == page_array.length - 1) {
            						ne.getCellPageAttr().setPageAfterColumn(true);
            					} else {
            						ne.getCellPageAttr().setPageAfterRow(true);
            						ne.getCellPageAttr().setPageAfterColumn(true);
            					}
                			}
                			x_checklast[current_page_x] = true;
                			next = ne;
                			return;
                		}
                		current_it = null;
                		// The next page starts after this page's columns.
                		current_offset.x += page_array[current_page_y][current_page_x].getColumnCount();
                		current_page_x++;
                	}
            		current_page_x = 0;
            		current_offset.x = 0;
            		current_row++;
            	}
        		// Page row finished: clear the marks, move y down by the rows walked, and go on
        		// with the next page row.
        		for(int i =0; i < x_checklast.length; i++) {
        			x_checklast[i] = false;
        		}
        		current_offset.y += current_row;
        		current_row = 0;
            	current_page_y++;
        	}
            // Grid exhausted, so hasNext now returns false.
            next = null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
