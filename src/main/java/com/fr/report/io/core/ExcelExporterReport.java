/*
 * Presents a rectangular window of a result report as a read-only report, starting at packee
 * column `column` and row `row` and spanning `width` columns by `height` rows. cellIterator asks
 * the wrapped report for the cells intersecting the window. It wraps each one in a
 * CoverCellElement whose position is relative to the window and whose spans are clipped to it.
 * Column widths and row heights are read from the wrapped report with the window offset added.
 * Floats are filtered by their anchor cell, and almost every mutating or whole-report call throws
 * UnsupportedOperationException.
 */
package com.fr.report.io.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.ResultReport;
import com.fr.report.cellElement.CoverCellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.io.ExcelExporter;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ExcelExporterReport extends PackedReport{

    /**
     * First packee row of the window; subtracted from cell rows and added to row-height lookups.
     */
    private int row;

    /**
     * First packee column of the window; subtracted from cell columns and added to column-width
     * lookups.
     */
    private int column;

    /**
     * Number of columns in the window; returned by getColumnCount and used to clip column spans.
     */
    private int width;

    /**
     * Number of rows in the window; returned by getRowCount and used to clip row spans.
     */
    private int height;

    /**
     * The arguments come in column, row, width, height order and are stored without checks, so a
     * zero or negative size is kept as given.
     */
    public ExcelExporterReport(ResultReport report, int column, int row, int width, int height){
        super(report);
        this.row = row;
        this.column = column;
        this.width = width;
        this.height = height;
    }

    @Override
    public Iterator cellIterator(){
        return new ExcelCellIterator();
    }

    /**
     * Look-ahead iterator: `next` holds the element the next call returns, and null marks the end,
     * so hasNext is a plain null test.
     */
    private class ExcelCellIterator implements Iterator{

        private Iterator cell_it;

        private CellElement next;

        private ExcelCellIterator(){
            next = null;
            // The packee is queried once per iterator, and findNext runs here so that the first
            // hasNext call already knows whether a cell exists.
            cell_it = packee.intersect(column, row, width, height);
            findNext();
        }

        @Override
        public boolean hasNext(){
            return next != null;
        }

        @Override
        public Object next(){
            if(!hasNext())
                throw new NoSuchElementException("At last element");
            // The pending element is saved in a local before findNext overwrites the field with
            // the following one.
            CellElement next = this.next;
            findNext();
            return next;
        }

        private void findNext(){
            if(cell_it.hasNext()){
                CellElement ce = (CellElement)cell_it.next();
                int cw = ce.getColumnSpan();
                int rh = ce.getRowSpan();
                // Converts to window coordinates; a cell that starts left of or above the window
                // gets a negative offset.
                int cl = ce.getColumn()  - column;
                int rw = ce.getRow() - row;

                // Trims the part left of the window, e.g. with column 5 a cell at column 3
                // spanning 4 gives cl -2, then cw 2 and cl 0, covering packee columns 5 and 6.
                if(cl < 0){
                    cw += cl;
                    cl = 0;
                }
                if(rw < 0){
                    rh += rw;
                    rw = 0;
                }
                // Trims the part right of the window, e.g. with width 10 a cell at window column 8
                // spanning 5 is cut to span 2.
                if(cl + cw > width)
                    cw = width - cl;
                // Trims the part below the window in the same way, e.g. with height 20 a cell at
                // window row 18 spanning 4 is cut to span 2.
                if(rw + rh > height)
                    rh = height - rw;

                // A new wrapper is built for every cell; the packee cell is passed in rather than
                // changed here.
                CoverCellElement cce = new CoverCellElement(ce, cl, rw, cw, rh);
                next = cce;
            }else{
                next = null;
            }
        }

        @Override
        public void remove(){
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Window index 0 maps to packee column `column`, e.g. column 5 and colIndex 2 read the width
     * of packee column 7.
     */
    @Override
    public int getColumnWidth(int colIndex){
        return packee.getColumnWidth(colIndex + column);
    }

    @Override
    public Iterator getRow(int rowIndex){
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator floatIterator(){
        return new ExcelFloatIteraotr();
    }


    /**
     * Uses the same look-ahead scheme as the cell iterator, but loops past floats that fall
     * outside the range.
     */
    private class ExcelFloatIteraotr implements Iterator{

        private FloatElement next;

        private Iterator float_it;

        private ExcelFloatIteraotr(){
            next = null;
            float_it = packee.floatIterator();
            findNext();
        }

        public boolean hasNext(){
            return next != null;
        }

        public Object next(){
            if(!hasNext())
                throw new NoSuchElementException("At last element");
            FloatElement current = next;
            findNext();
            return current;
        }

        private void findNext(){
            while(float_it.hasNext()){
                FloatElement e = (FloatElement)float_it.next();
                // Only the float's anchor column and row are tested, against
                // ExcelExporter.EXCELCOLS and EXCELROWS counted from the window origin rather than
                // width and height. Matching floats are returned as they are, without translating
                // their position.
                if(e.getColumn() >= column && e.getColumn() < (column + ExcelExporter.EXCELCOLS) && 
                   e.getRow() >= row && e.getRow() < (row + ExcelExporter.EXCELROWS))
                {
                    next = e;
                    return;
                }
            }
            next = null;
        }

        public void remove(){
            throw new UnsupportedOperationException();
        }
    }

    /**
     * This and the following structural, editing and XML methods all throw, so the window can only
     * be read through cellIterator, floatIterator, sizes and counts.
     */
    @Override
    public void addCellElement(CellElement cellElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(CellElement cellElement, boolean allowOverFlow){
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement getCellElement(int column, int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCellValue(int column, int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getColumn(int column){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int column){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator intersect(int firstColumn, int firstRow, int width, int height){
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int column, int row, int columnSpan, int rowSpan){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements(){
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(CellElement cellElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int column, int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int column){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCellValue(int column, int row, Object value){
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement getFloatElement(String name){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements(){
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String name){
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatElement){
        throw new UnsupportedOperationException();
    }

    @Override
    public void readXML(XMLableReader reader){
        throw new UnsupportedOperationException();

    }

    @Override
    public PageSet generateReportPageSet(PaperSetting ps){
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer){
        throw new UnsupportedOperationException();
    }

    /**
     * The column count is the window width, not the packee's column count.
     */
    @Override
    public int getColumnCount(){
        return width;
    }

    /**
     * Row indices are window-relative, e.g. row 100 and index 0 read packee row 100.
     */
    @Override
    public int getRowHeight(int index){
       return packee.getRowHeight(index + row);
    }

    @Override
    public int getRowCount(){
       return height;
    }
}
