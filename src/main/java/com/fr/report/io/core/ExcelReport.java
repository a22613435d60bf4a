/*
 * An abstract ResultReport base whose every method here fails, either with
 * UnsupportedOperationException or, for clone, with CloneNotSupportedException. This rules out
 * editing, recalculation, page setup, XML input and output, and row or size queries. Anything not
 * defined here, such as reading cells, is left to subclasses. The two public size lists start as
 * null, and no method in this class reads or writes them afterwards.
 */
package com.fr.report.io.core;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.ReportHF;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWriteAttr;
import com.fr.report.ResultReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;

import java.util.Iterator;
import java.util.Map;

public abstract class ExcelReport implements ResultReport{

    /**
     * Public and null until a subclass or caller assigns it; readers must expect null.
     */
    public DynamicValueList columnWidthList;
    public DynamicValueList rowHeightList;

    /**
     * Both lists are set to null explicitly; nothing here fills them later.
     */
    public ExcelReport(){
        columnWidthList = null;
        rowHeightList = null;
    }

    public NameSpace getNameSpace(){
        throw new UnsupportedOperationException();
    }

    public ReportWriteAttr getReportWriteAttr(){
        throw new UnsupportedOperationException();
    }

    public void reset(){
        throw new UnsupportedOperationException();
    }

    /**
     * Widths and heights cannot be changed through the setters, even though the public lists
     * exist; only assigning a list directly changes them.
     */
    @Override
    public void setColumnWidth(int columnIndex, int columnWidth){
        throw new UnsupportedOperationException();
    }

    public void setNameSpace(NameSpace nameSpace){
        throw new UnsupportedOperationException();

    }

    public void setReportWriteAttr(ReportWriteAttr rwAttr){
        throw new UnsupportedOperationException();

    }

    @Override
    public void setRowHeight(int rowIndex, int rowHeight){
        throw new UnsupportedOperationException();

    }

    /**
     * All cell access and editing below throws, including reading a single cell or value.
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

    /**
     * Column, intersect and merge queries throw as well, so subclasses that need them must
     * override them.
     */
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

    /**
     * Float element editing and lookup by name all throw.
     */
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

    /**
     * Instances cannot be loaded from XML; writeXML below throws as well.
     */
    @Override
    public void readXML(XMLableReader reader){
        throw new UnsupportedOperationException();

    }

    /**
     * Cloning throws the checked CloneNotSupportedException, which a caller of clone must already
     * catch, instead of an unchecked exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        throw new CloneNotSupportedException();
    }

    @Override
    public PageSet generateReportPageSet(PaperSetting pp){
        throw new UnsupportedOperationException();
    }

    /**
     * Preparing for and running recalculation both throw, so a result held here is never
     * recomputed.
     */
    public Calculator prepare4Recalculate(Map params){
        throw new UnsupportedOperationException();
    }

    public void recalculate(Calculator calculator){
        throw new UnsupportedOperationException();
    }

    /**
     * Header, footer, page attribute and settings setters all throw.
     */
    @Override
    public void setFooter(int scope, ReportHF footer){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHeader(int scope, ReportHF header){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportPageAttr(ReportPageAttr pageAttr){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportSettings(ReportSettings rs){
        throw new UnsupportedOperationException();
    }

    /**
     * The parameter-map recalculation throws too, like the Calculator overload above.
     */
    @Override
    public void recalculate(Map parameterMap){
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer){
        throw new UnsupportedOperationException();

    }

    /**
     * Column and row counts and row iteration throw, so a subclass that is sized or walked by rows
     * must override these.
     */
    @Override
    public int getColumnCount(){
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getRow(int row){
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRowCount(){
        throw new UnsupportedOperationException();
    }
}
