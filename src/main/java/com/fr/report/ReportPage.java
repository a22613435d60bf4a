/*
 * Presents one printed page of a report as a report of its own. The page is built from column
 * ranges and row ranges (FT from/to pairs) cut out of the source report and laid side by side, so
 * page column and row indexes run through the ranges in order. The constructor caches the source
 * widths and heights of those ranges. The size, margin, header/footer and page-format getters feed
 * print and toImage, which both hand the page to PagePainter. The three inner iterators walk
 * source cells or float elements, clip each one to the page areas, shift it to page coordinates
 * and pass cell values through checkCellElementValue. Total pages come from the PageInfo and the
 * current number from setCurrentPageNumber, so both need to be set before painting for headers,
 * footers and page-number text to come out right.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.FT;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.CoverCellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * This class represents a page in a report.
 *
 */
public class ReportPage implements ReportGetter, Printable, Serializable {

    private static final long serialVersionUID = 4854581643677224811L;

    // this is the source report where page is from
    protected Report source_report; 
    // line array of rows
    private FT[] row_line_array; 
    // line array of columns
    private FT[] column_line_array; 
    /**
     * Compared with 1 and with the total page count to choose headers and footers, and written
     * into $$page_number text; it stays 0 until setCurrentPageNumber is called.
     */
    private int currentPageNumber;
    /**
     * Supplies getTotalPages; set by the constructor and replaceable through setPageInfo.
     */
    private PageInfo pageInfo;

    /**
     * Filled by getReportSettings on its first call through ReportUtils, then reused.
     */
    private ReportSettings reportSettings = null;
    /**
     * Height of each page row in page order: the source heights of every row of every range in
     * row_line_array, concatenated. Built once by initRowHeightArray, and its size is the page row
     * count.
     */
    private IntList row_height_list = null;
    /**
     * Width of each page column in page order, concatenated from the column ranges by
     * initColumnWidthArray; its size is the page column count.
     */
    private IntList column_width_list = null;
    /**
     * Source report column widths indexed by source column, used for all pixel arithmetic in
     * source coordinates: cell clipping, float positions and subreport images.
     */
    private DynamicValueList columnWidthList;
    /**
     * Source report row heights indexed by source row, the row counterpart of columnWidthList.
     */
    private DynamicValueList rowHeightList;
    /**
     * May be null; then page width and height fall back to the measured content size and every
     * margin is 0.
     */
    private PaperSetting paperSetting;

    // real pagesize
    private int contentWidth = -1;
    /**
     * Both content sizes use -1 to mean not yet measured; getContentWidth and getContentHeight
     * compute them once and keep the result.
     */
    private int contentHeight = -1;
    
    // x y -> position in this page
    private int x, y;
    
    /**
     * Creates new page.
     *
     * @param   source_report report where page is from
     * @param   pageInfo page info
     * @param   paperSetting report PaperSetting
     * @param   row_line_array line array of rows
     * @param   column_line_array line array of columns
     * @param   x position in this page
     * @param   y position in this page
     */
    public ReportPage(Report source_report, PageInfo pageInfo, PaperSetting paperSetting, FT[] row_line_array, FT[] column_line_array, int x, int y) {
        // source_report, the line arrays and paperSetting must be assigned before the size lists
        // are fetched and the init methods run, because those read them.
        setPageInfo(pageInfo);
        this.source_report = source_report;
        this.row_line_array = row_line_array;
        this.column_line_array = column_line_array;
        this.paperSetting = paperSetting;
        this.x = x;
        this.y = y;
        // These lists hold the whole source report's sizes by source index, unlike the page lists
        // built by the two init calls.
        columnWidthList = ReportHelper.getColumnWidthList(this.source_report);
        rowHeightList = ReportHelper.getRowHeightList(this.source_report);
        initRowHeightArray();
        initColumnWidthArray();
    }
    
    /**
     * Gets the report which is the source of this page.
     *
     * @return  the report of this page
     */
    public Report getSourceReport(){
        return source_report;
    }

    public int[] getXY() {
        // Returns a new array on each call, so a caller can't change the stored x and y through
        // it.
        return new int[]{x, y};
    }
    
    private void initColumnWidthArray() {
        // Builds the list at most once: if it already exists the method returns without adding, so
        // a second call can't double the entries.
        if (column_width_list == null) {
            column_width_list = new IntList();
        }else{
            return;
        }

        // Each FT covers source columns from 'from' up to but not including 'to'. For ranges [2,4)
        // and [7,8) the list becomes the widths of source columns 2, 3 and 7, so page column 2 is
        // source column 7.
        for (int i = 0 , len = column_line_array.length; i < len ; i++) {
            FT ft = column_line_array[i];
            for (int j = ft.from , len2 = ft.to; j < len2 ; j++) {
                column_width_list.add(source_report.getColumnWidth(j));
            }
        }
    }

    private void initRowHeightArray() {
        // Same once-only guard and range walk as initColumnWidthArray, applied to row heights.
        if (row_height_list == null) {
            row_height_list = new IntList();
        }else{
            return ;
        }

        for (int i = 0 , len = row_line_array.length; i < len ; i++) {
            FT ft = row_line_array[i];
            for (int j = ft.from , len2 = ft.to; j < len2 ; j++) {
                row_height_list.add(source_report.getRowHeight(j));
            }
        }
    }

    /**
     * Set the current page number.
     *
     * @param   i the current page number
     */
    public void setCurrentPageNumber(int i){
        currentPageNumber = i;
    }
     
    /**
     * Gets current page number .

     *
     * @return  the current page number
     */
    public int getCurrentPageNumber(){
        return currentPageNumber;
    }
    
    /**
     * Gets total page number of this page.
     *
     * @return  the total pages
     *
     */
    public int getTotalPages(){
        // Delegates to the PageInfo, so a null pageInfo makes this throw.
        return getPageInfo().getTotalPages();
    }

    /**
     * Sets the page info.
     *
     * @see PageInfo
     * @param   pageInfo the page info
     *
     */
    public void setPageInfo(PageInfo pageInfo){
        this.pageInfo = pageInfo;
    }

    /**
     * Gets the in-page info
     *
     * @return   the  PageInfo
     * @see PageInfo
     */
    public PageInfo getPageInfo(){
        return pageInfo;
    }

    /**
     * Gets the Header of current page.
     *
     * @return  ReportHF.
     *
     */
    public ReportHF getHeader(){
        // Tries the specific headers in turn and takes the first non-null one: slot 1 on page 1,
        // slot 2 on the last page, slot 3 on odd pages, slot 4 on even pages, and slot 0 if none
        // of those applies. On page 1 of 1 with slot 1 empty, slot 2 is used; an odd page without
        // slot 3 goes straight to slot 0, since slot 4 is only tried on even pages.
        ReportHF reportHF = null;
        if (this.currentPageNumber == 1){
            reportHF = getHeader(1);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber == this.getTotalPages()){
            reportHF = getHeader(2);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 != 0){
            reportHF = getHeader(3);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 == 0){
            reportHF = getHeader(4);
        }
        if (reportHF != null){
            return reportHF;
        }
        return getHeader(0);
    }

    /**
     * Gets the Fooster of current page.
     *
     * @return  the Footer of this page.
     *
     */
    public ReportHF getFooter(){
        // Same lookup order as getHeader, applied to the footer slots.
        ReportHF reportHF = null;
        if (this.currentPageNumber == 1){
            reportHF = getFooter(1);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber == this.getTotalPages()){
            reportHF = getFooter(2);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 != 0){
            reportHF = getFooter(3);
        }
        if (reportHF != null){
            return reportHF;
        }
        if (this.currentPageNumber % 2 == 0){
            reportHF = getFooter(4);
        }
        if (reportHF != null){
            return reportHF;
        }
        return getFooter(0);
    }

    /**
     * Prints this Page.
     *
     * @param   g the Graphics object.
     * @param   pageFormat the PageFormat object.
     * @param   pageIndex the pageIndex .
     * @return  the Result
     * @throws  PrinterException 如果打印中出错.
     *
     */
    public int print(Graphics g, java.awt.print.PageFormat pageFormat, int pageIndex) throws java.awt.print.PrinterException{
        
        // Works on a copy of the Graphics so the translate and scale calls below stay off the
        // caller's context. The origin is then moved to the top-left of the printable area.
        Graphics2D g2d = (Graphics2D)g.create();
        
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

        
        // With the lonely-page setting the page is shrunk to fit the whole source report. Column
        // widths and row heights are summed over every source column and row, margins are added,
        // and the result is divided into the page size. Example: page width 600, margins 40 and
        // 40, columns summing to 1000 give 600/1080 ≈ 0.56. Factors above 1 are capped at 1, and x
        // and y are scaled separately.
        if (source_report.getReportSettings().isLonelyPage()) {//仅显示元素所在的页面	
        	DynamicValueList cWidthList = ReportHelper.getColumnWidthList(source_report);
        	DynamicValueList rHeightList = ReportHelper.getRowHeightList(source_report);

        	int colCount = source_report.getColumnCount();
        	int rowCount = source_report.getRowCount();
        	
        	int columnContentWidth = 0;
        	int rowContentHeight = 0;
        	
        	for (int colIdx = 0; colIdx < colCount; colIdx++) {
        		columnContentWidth += cWidthList.get(colIdx);
        	}
        	
        	for (int rowIdx = 0; rowIdx < rowCount; rowIdx++) {
        		rowContentHeight += rHeightList.get(rowIdx);
        	}
        	
            double x1 = this.getPageWidth()/((double)(this.getMarginLeft() + this.getMarginRight()) + columnContentWidth);
            double y1 = this.getPageHeight()/((double)rowContentHeight + this.getMarginTop() + this.getMarginBottom());
                
            x1 = x1 < 1 ? x1 : 1;
            y1 = y1 < 1 ? y1 : 1;
            
            g2d.scale(x1, y1);                 
        }        
    
        // This scale maps report units to printer points: resolution/72 times the
        // printable-to-page size ratio, taking the smaller axis so the aspect ratio is kept.
        // Example: resolution 96 gives 1.333, and printable width 540 over page width 800 gives
        // 0.675, so 0.9 if the height works out larger. It is applied only below 1, and on top of
        // any lonely-page scale.
        double xx = source_report.getReportSettings().getResolution()/72.0;
        double scale = Math.min(xx * (pageFormat.getImageableWidth()/this.getPageWidth()),
                      xx * (pageFormat.getImageableHeight()/this.getPageHeight()));

        if (scale < 1) {
            g2d.scale(scale, scale);        
        }
        // Paints the page through PagePainter and returns PAGE_EXISTS on every call; pageIndex is
        // not looked at.
        new PagePainter(this, g2d, true).convert();
        return Printable.PAGE_EXISTS;
    }
    

    /**
     * Gets the Iterator, which iterates through cell elements in some rect.
     *
     *
     * @param   rectangle specify the rect
     * @return  the Iterator
     *
     */
    public Iterator cellIterator(Rectangle rectangle){
        // The rectangle is in source cell units (column, row, column count, row count), not page
        // units. Both cell iterators pass one-row slices of a page area here.
        return source_report.intersect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    /**
     * Gets the Iterator that enumerates through the float elements of the source report.
     * 
     * @param rectangle
     * @return Iterator that enumerates through the float elements
     */
    public Iterator floatIterator(Rectangle rectangle){
        // Returns every float element of the source report in source coordinates; the no-argument
        // floatIterator gives the page-clipped view instead.
        return source_report.floatIterator();
    }

    /**
     * Converts current page to Image.
     *
     * @return  the image
     *
     */
    public Image toImage(){
        return toImage(true);
    }

    /**
     * Converts current page to Image.

     * @param   flag paint flag
     * @return  image
     *
     */
    public Image toImage(boolean flag){

        // The image is getPageWidth by getPageHeight: the paper size when a PaperSetting exists,
        // otherwise the measured content size. The flag goes to PagePainter unchanged, and print
        // passes true as well.
        BufferedImage bi = GraphHelper.createBufferedImage(getPageWidth(), getPageHeight(), 2);
        Graphics2D bg = bi.createGraphics();

        new PagePainter(this, bg, flag).convert();

        return bi;
    }

    /**
     * Gets the width of some column.
     *
     * @param   col specify the column index
     * @return  the width of the column
     *
     */
    public int getColumnWidth(int col){
        // col is a page column index from 0 to getColumnCount()-1 into the concatenated range
        // widths, not a source column.
        return column_width_list.get(col);
    }

    /**
     * Gets the height of some row.
     *
     * @param   row specify the column index
     * @return  the height of the row
     *
     */
    public int getRowHeight(int row){
        // row is a page row index, mapped through the row ranges the same way as columns.
        return row_height_list.get(row);
    }
    
    /**
     * Gets the iterator, which iterates through cell elements.
     *
     * @return  the iterator
     *
     */
    public Iterator cellIterator(){
        // Each call makes a new iterator that starts at the first row range and yields
        // CoverCellElements in page coordinates with converted values.
        return new PageCellIterator();
    }
    
    /**
     * Gets the total column count of this page.
     *
     * @return  column count
     *
     */
    public int getColumnCount() {
        // Total length of all column ranges, for example 3 for [2,4) and [7,8).
        return column_width_list.size();
    }

    /**
     * Gets the row iterator, which iterate through component of some row .
     *
     * @return  row iterator
     *
     */
    public Iterator getRow(int rowIndex){
         // rowIndex is a page row; an index past the last page row gives an empty iterator.
         return new PageRowIterator(rowIndex);
    }
    
    /**
     * Gets total row count of this page.
     *
     * @return  row count
     *
     */
    public int getRowCount(){
        return row_height_list.size();
    }
    
    /**
     * Gets the iterator, which iterate through the float elements of this page.
     *
     * @return  the iterator
     *
     */
    public Iterator floatIterator(){
        // Yields page-clipped versions of the source float elements; getContentWidth and
        // getContentHeight use it to widen the content size.
        return new PageFloatIterator();
    }

    /**
     * Gets the Fooster display at some position .
     *
     * @param   i the footer display position.
     * @return  the specified Footer
     *
     */
    public ReportHF getFooter(int i){
       return source_report.getFooter(i);
    }
    /**
     * Gets the Header , display at some position.
     *
     * @param   i position
     * @return  the specified Header
     *
     */
    public ReportHF getHeader(int i){
        return source_report.getHeader(i);
    }

    /**
     * Gets the ReportPageAttr.
     *
     * @return  the ReportPageAttr
     *
     */
     public ReportPageAttr getReportPageAttr(){
        return source_report.getReportPageAttr();
     }

     /**
     * Gets ReportSettings of this Page.
     *
     * @return  the ReportSettings
     * @see ReportSettings
     */
     public ReportSettings getReportSettings(){
        // Looked up through ReportUtils on the first call and reused afterwards.
        if(reportSettings == null){
            reportSettings = ReportUtils.getReportSettings(source_report);
        }
        return reportSettings;
     }
     
    /**
     * Gets Page width.
     *
     * @return  the width
     *
     */
    public int getPageWidth() {
        // 如果纸张大小没有设定不考虑分页
        if (paperSetting != null) {
            // With a PaperSetting the full paper width comes from ReportUtils; without one the
            // page is exactly as wide as its measured content.
            return ReportUtils.getPaperWidth(paperSetting);
        } else {
            return getContentWidth();
        }
    }
    
    /**
     * Gets Page height.
     *
     * @return  the height
     *
     */
    public int getPageHeight() {
        if (paperSetting != null) {
            return ReportUtils.getPaperHeight(paperSetting);
        } else {
            return getContentHeight();
        }
    }
    
    
    /**
     * Gets the Margin of the top side  page.
     *
     * @return  the margion of top side
     *
     */
    public int getMarginTop() {
        // Margins are 0 without a PaperSetting, which matches the content-sized page that
        // getPageWidth and getPageHeight give in that case.
        if (paperSetting != null) {
            return ReportUtils.getMarginTop(paperSetting);
        } else{
            return 0;
        }
    }
    
    /**
     * Gets the margin of the left side of this page .
     *
     * @return  the margin of left side
     *
     */
    public int getMarginLeft() {
        if (paperSetting != null) {
            return ReportUtils.getMarginLeft(paperSetting);
        } else{
            return 0;
        }
    }
    
    /**
     * Gets the margin of the byttom side of this page.
     *
     * @return  the margin of byttom side
     *
     */
    public int getMarginBottom() {
        if (paperSetting != null) {
            return ReportUtils.getMarginBottom(paperSetting);
        } else{
            return 0;
        }
    }

    /**
     * Gets the margin of the right side of this page.
     *
     * @return  the margin of right side
     *
     */
    public int getMarginRight() {
        if (paperSetting != null) {
            return ReportUtils.getMarginRight(paperSetting);
        } else{
            return 0;
        }
    }

    /**
     * Gets content width of this page.
     *
     * @return  the width
     *
     */
    public synchronized int getContentWidth(){

        // Measured once from a width list built on this page, so indexes are page columns. The sum
        // over all page columns, at least 1, is then widened to reach each page float element's
        // right edge plus one pixel. Example: columns sum to 300; a float whose column range gives
        // 160, with left distance 20 and width 150, reaches 160+20+151 = 331. synchronized keeps
        // two threads from measuring at the same time.
        if (contentWidth == -1) {
            //计算一下
            DynamicValueList cWidthList = ReportHelper.createColumnWidthList(this);
            //遍历一下
            contentWidth = Math.max(cWidthList.getRangeValueFromZero(getColumnCount()), 1);
            Iterator it = floatIterator();
            while (it.hasNext()) {
                FloatElement fe = (FloatElement)it.next();
                int temp1 = cWidthList.getRangeValueFromZero(fe.getColumn()) + fe.getLeftDistance();
                int temp2 = fe.getSize().width + 1;
                contentWidth = Math.max(contentWidth, temp1 + temp2);
            }
        }

        return contentWidth;
    }

    /** 
     * Gets content height of this page.
     *
     * @return  the height
     *
     */
    public synchronized int getContentHeight(){
        // Same measurement as getContentWidth, taken down the rows using each page float element's
        // row, top distance and height.
        if (contentHeight == -1) {
            //计算一下
            DynamicValueList rHeightList = ReportHelper.createRowHeightList(this);
            
            //遍历一下
            contentHeight = Math.max(rHeightList.getRangeValueFromZero(getRowCount()), 1);
            Iterator it = floatIterator();
            while (it.hasNext()) {
                FloatElement fe = (FloatElement)it.next();
                int temp1 = rHeightList.getRangeValueFromZero(fe.getRow()) + fe.getTopDistance();
                
                int temp2 = fe.getSize().height + 1;
                
                contentHeight = Math.max(contentHeight, temp1 + temp2);
            }
        }
        return contentHeight;
    }
    
    /**
     * Gets the java.awt.print.PageFormat as described fr Page.
     * <p>
     *

     * @param   format the java.awt.print.PageFormat object
     * @return  the PageFormat
     * @see java.awt.print.PageFormat
     */
    public PageFormat getPageFormat(PageFormat format){
        
        // A given format is cloned so the caller's PageFormat is left unchanged; null starts from
        // a default PageFormat.
        PageFormat theFormat = null;
        if (format == null) {
            theFormat = new PageFormat();
        } else {
            theFormat = (PageFormat)format.clone();
        }
        
        ReportSettings settings = getReportSettings();
        
        
        //横向  or 纵向设置
        int orientation = settings.getOrientation();
        PaperSize pSize = settings.getPaperSize();
        
        Paper paper = theFormat.getPaper();
        
        
        // paper size is given in inches, the Paper wants points (72 per inch)
        paper.setSize(pSize.getWidth() * 72.0, 
                pSize.getHeight() * 72.0);
        
        // The imageable area is the whole sheet with no hardware margin; an 8.5 by 11 paper size
        // gives 612 by 792 points for both paper and imageable area.
        paper.setImageableArea(0, 0 , 
                pSize.getWidth() * 72.0, 
                pSize.getHeight() * 72.0);
        theFormat.setPaper(paper);
        
        // Orientation value 1 selects landscape; every other value gives portrait.
        if (orientation == 1) {
            theFormat.setOrientation(PageFormat.LANDSCAPE);
        } else {
            theFormat.setOrientation(PageFormat.PORTRAIT);
        }
     
        return theFormat;
    }

    
    // 将单元格的值转换为当前页中要显示的值
    private void checkCellElementValue(CellElement cellElement, CellElement originCE,
            Rectangle boundsOfArea, Rectangle originSize, 
            Rectangle renderingBounds, Rectangle renderingSize) {
        // cellElement is the page copy that receives the new value, and originCE is the source
        // cell that supplies attributes, style and GUI settings. The steps run in order, and each
        // may change what the next one sees: formula result, page-number tokens, present value,
        // image bytes or subreport image, then rendering of clipped text.
        Object value = cellElement.getValue();
        if (value instanceof Formula) {
            // The formula's stored result replaces the formula; no evaluation happens here.
            value = ((Formula)value).getResult();
            cellElement.setValue(value);
        }
        if (value instanceof String) {
            // 页面文本的替换
            Object new_value = applyPageNumber2String((String)value);
            // setValue is skipped when no token was replaced, because then the same String comes
            // back.
            if (!value.equals(new_value)) {
                value = new_value;
                cellElement.setValue(value);
            }
        }
        
        
        // present的处理
        if (originCE.getPresent() != null) {
            // Overwrites the value with the present value stored on the source cell. The local
            // value is not updated, so the byte[] and subreport tests below still see the value
            // from before this step; the text step re-reads it.
            cellElement.setValue(originCE.getAttribute(CellElementAttribute.PRESENT_VALUE));
        }
        
        if (value instanceof byte[]) {
            Object att_type = originCE.getAttribute(CellElementAttribute.ATT_TYPE);
            // Only bytes tagged with att type "image" are decoded. On a read failure the error is
            // logged and the raw bytes stay as the value; ImageIO.read returns null for data no
            // reader recognises, and that null then becomes the value.
            if (att_type != null && "image".equals((String)att_type)) {
                try {
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[])value));
                    cellElement.setValue(image);
                } catch (IOException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        } else if (value instanceof ResultSubReport) {
            // Subreports become an image. boundsOfArea here is the visible part of the cell passed
            // by the iterators, so simpleRect's size is that visible part in pixels and
            // originRect's size is the whole merged cell. Both are computed from the source size
            // lists.
            Rectangle originRect = new Rectangle(
                    columnWidthList.getRangeValue(boundsOfArea.x, originSize.x),
                    rowHeightList.getRangeValue(boundsOfArea.y, originSize.y),                
                    columnWidthList.getRangeValue(originCE.getColumn(), originCE.getColumn() +
                            originCE.getColumnSpan()),
                    rowHeightList.getRangeValue(originCE.getRow(), originCE.getRow() + originCE.getRowSpan()));
            
            Rectangle simpleRect = new Rectangle(
                    columnWidthList.getRangeValue(originSize.x, boundsOfArea.x),
                    rowHeightList.getRangeValue(originSize.y, boundsOfArea.y),                
                    columnWidthList.getRangeValue(boundsOfArea.x, boundsOfArea.x + boundsOfArea.width),
                    rowHeightList.getRangeValue(boundsOfArea.y, boundsOfArea.y + boundsOfArea.height));
            
            cellElement.setValue(CellUtils.value2Image(value, cellElement.getStyle(), originRect, simpleRect));
        }        
        // Re-read because any step above may have replaced the value.
        value = cellElement.getValue();
        // renderingBounds is non-null only for a cell cut by the area edge that is not set to
        // repeat. Its text is drawn into an image the size of the visible part, so only the slice
        // that belongs to this page ends up in the cover. Clob content is read into a String
        // first.
        if (renderingBounds != null && (value instanceof String || value instanceof Clob)) {
            if (value instanceof Clob) {
                value = Utils.clob2String((Clob)value);
            }
            
            boolean isHtml = originCE.getCellGUIAttr() != null ? originCE.getCellGUIAttr().isShowAsHTML() : false;
           
            BufferedImage image = GraphHelper.createBufferedImage(
                    renderingSize.width, renderingSize.height, 2);
            Graphics2D g = image.createGraphics();
            
            // 先搞个白底
            g.setPaint(Color.white);
            ColorBackground.getInstance(Color.white).paint(g, new Rectangle2D.Double(0.0, 0.0,
                    renderingSize.width , renderingSize.height));
            if (isHtml) {
                // HTML painting is used only when the source cell has a GUI attribute with
                // show-as-HTML on; value is a String here because a Clob was converted above.
                PaintUtils.paintHTMLContent(g, (String)value, originCE.getStyle(), renderingBounds, renderingSize);
            } else {
                PaintUtils.paintContent(g, value, originCE.getStyle(), renderingBounds, renderingSize);
            }
            
            image.flush();
            g.dispose();
            
            cellElement.setValue(image);
        }        
    }
    
    // 判断文本中是否包含$$page_number或者$$totalPage_number并替换
    private Object applyPageNumber2String(String value) {
        // Returns the same String object when neither token is present, which lets the caller skip
        // setValue. Otherwise both tokens are replaced everywhere: on page 3 of 10, "Page
        // $$page_number of $$totalPage_number" becomes "Page 3 of 10".
        if (value.indexOf("$$totalPage_number") <= -1 &&
                value.indexOf("$$page_number") <= -1) {
            return value;
        }
        
        value = Utils.replaceAllString(value, "$$totalPage_number", String.valueOf(this.getTotalPages()));
        
        value = Utils.replaceAllString(value, "$$page_number", String.valueOf(this.getCurrentPageNumber()));

        return value;
    }

    /**
     * PageCellIterator.
     *
     */
    private class PageCellIterator implements Iterator {
        
        /**
         * Resume state for findNext: current_ri is the row range index, current_row the row offset
         * inside that range, current_ci the column range index, and current_it the source iterator
         * for the current one-row slice. findNext restarts its loops from these values, so a call
         * that returned a cell carries on with the rest of the same slice next time.
         */
        private int current_ri = 0;
        private int current_row = 0;
        private int current_ci = 0;
        private Iterator current_it = null;
        private Cell next = null;
        /**
         * Page column and row where the current area starts: x grows by each finished column range
         * and returns to 0 for each source row, and y grows by each finished row range.
         */
        private Point offsetColumnRow = new Point(0,0);
        /**
         * Source cells already emitted as one cover spanning several areas; later areas that meet
         * the same cell skip it.
         */
        private List mergedCellList = new ArrayList();
        private PageCellIterator() {
            // Fetches the first cell up front so hasNext only has to test next.
            findNext();
        }
        
        /**
         * Returns true since there are more elements in this iterator.
         */
        public boolean hasNext() {
            return next != null;
        }

        /**
         * Returns the next element in the iterator.
         */
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            Cell result = next;
            
            findNext();
            
            return result;
        }
        
        /**
         * Removes this object from its parent.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        /*
         * Finds the next object in this iterator and stores it.
         */ 
        private void findNext() {
                       
            // Walks row ranges, then each source row of the range, then each column range, asking
            // the source for the cells in a one-row slice as wide as the range. Inner counters go
            // back to 0 only after their loop finishes, so a resumed call keeps its place. Once
            // every range is used up, next becomes null and hasNext turns false.
            for (int i = current_ri, len1 = row_line_array.length; i < len1; i++) {
                FT ft = row_line_array[i];
                this.current_ri = i;
                
                for (int j = this.current_row, len2 = ft.to - ft.from; j < len2; j++) {
                    this.current_row = j;
                    for (int m = this.current_ci, len3 = column_line_array.length; m < len3; m ++) {
                        this.current_ci = m;
                        FT ft2 = column_line_array[m];
                        // ci, ri 是当前区域的左上角坐标
                        Rectangle boundsOfArea = new Rectangle(ft2.from, ft.from,
                                ft2.to - ft2.from, ft.to - ft.from);
                        // A new slice iterator is made only when none is pending; a pending one
                        // comes from an earlier call that returned partway through the slice.
                        if (current_it == null) {
                            Rectangle originSizeOfArea = new Rectangle(ft2.from, ft.from + j,
                                    ft2.to - ft2.from, 1);
                            current_it = cellIterator(originSizeOfArea);
                        }

                        while (current_it.hasNext()) {
                            CellElement ce = (CellElement)current_it.next();
                            
                            // A slice returns a cell on every row the cell spans, so a cell that
                            // starts in an earlier row of this range was already handled there and
                            // is skipped. At j == 0, cells hanging down from above the range still
                            // pass and are clipped at the top.
                            if (j > 0 && ce.getRow() < ft.from + j) {
                                continue;
                            }

                            Cell result = intersectCell(ce, boundsOfArea,
                                    offsetColumnRow, 
                                    column_line_array, row_line_array,
                                    columnWidthList, rowHeightList);
                            if (result != null) {
                                next = result;
                                return ;
                            }
                        }
                        // The slice is finished: drop its iterator and move the page column offset
                        // past this column range.
                        current_it = null;
                        offsetColumnRow.x += ft2.to - ft2.from;
                    }
                    // Every column range of this source row is done, so the next row starts again
                    // at the first column range and page column 0.
                    this.current_ci = 0;
                    offsetColumnRow.x = 0;
                }
                this.current_row = 0;
                // The range is finished; the next range's rows start below it on the page.
                offsetColumnRow.y += ft.to - ft.from;
            }
            next = null;
        }

        private Cell intersectCell(CellElement ce, Rectangle boundsOfArea, 
                Point offsetColumnRow, FT[] column_ft, FT[] row_ft,
                DynamicValueList colWidthList, DynamicValueList rowHeightList) {
            // The cell's position and span in source cell units, intersected with the current
            // area. A cell fully inside the area becomes a plain cover at offset + (cell start -
            // area start); with area columns [5,8), offset.x 3 and a cell in column 6, it lands on
            // page column 4.
            Rectangle originSize = new Rectangle(ce.getColumn(), ce.getRow(),
                                            ce.getColumnSpan(), ce.getRowSpan());
            
            Rectangle intersectBounds = originSize.intersection(boundsOfArea); 
            
            CoverCellElement coverCE = null;
            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if(cellPageAttr == null){
                cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }
            // Repeat cells get no clipping rectangles, and subreport values never count as repeat.
            boolean isRepeat = cellPageAttr.isRepeat();
            if ((ce.getValue() instanceof ResultSubReport)) {
                isRepeat = false;
            }
            
            Rectangle simpleRect = null;
            
            // 元素在原始大小中被截掉的x,y,width,height
            Rectangle tempRect1 = null;
            
            // 元素相对当前区域的偏移和原始大小
            Rectangle tempRect2 = null;
            
            // 元素在当前区域之前被截掉的距离和在当前页中的大小
            Rectangle tempRect3 = null;
            
            // Only cells cut by the area edge go through the work below.
            if (!intersectBounds.equals(originSize)) {
                if (!isRepeat) {
                    
                    // 这里计算的是整个元素显示的图像大小, 已经考虑了重复情况.
                    simpleRect = new Rectangle(
                            colWidthList.getRangeValue(intersectBounds.x, originSize.x), 
                            rowHeightList.getRangeValue(intersectBounds.y, originSize.y), 
                            colWidthList.getRangeValue(originSize.x, originSize.x + originSize.width),
                            rowHeightList.getRangeValue(originSize.y, originSize.y + originSize.height));
                    // tempRect1's size is the pixel size of the visible part, and its origin is
                    // the negative of simpleRect's x and y. checkCellElementValue receives
                    // simpleRect and tempRect1 to render clipped text.
                    tempRect1 = new Rectangle(-simpleRect.x, -simpleRect.y, 
                            colWidthList.getRangeValue(intersectBounds.x, intersectBounds.x + intersectBounds.width),
                            rowHeightList.getRangeValue(intersectBounds.y, intersectBounds.y + intersectBounds.height));
                    
                    // tempRect2 takes x and y from the range between the area start and the cell
                    // start, and its size is the cell's full pixel size; it is stored on the cover
                    // through setCellPaintInfo.
                    tempRect2 = new Rectangle(
                            colWidthList.getRangeValue(boundsOfArea.x, originSize.x), 
                            rowHeightList.getRangeValue(boundsOfArea.y, originSize.y), 
                            colWidthList.getRangeValue(originSize.x, originSize.x + originSize.width),
                            rowHeightList.getRangeValue(originSize.y, originSize.y + originSize.height));
                    
                    int x = 0, tempWidth; // 截取后前面图像的偏移
                    int y = 0, tempHeight;
                    // x and y are the pixels of the cell cut off before this area, and they are
                    // non-zero only when the area starts after the cell. Together with the visible
                    // width and height they form tempRect3. Example: cell from column 3, area from
                    // column 5, widths of 60 each give x = 120.
                    if (boundsOfArea.x > originSize.x) {
                        x = colWidthList.getRangeValue(originSize.x, boundsOfArea.x);
                    }
                    tempWidth = colWidthList.getRangeValue(intersectBounds.x, intersectBounds.x
                            + intersectBounds.width);
                    
                    if (boundsOfArea.y > originSize.y) {
                        y = rowHeightList.getRangeValue(originSize.y, boundsOfArea.y);
                    }
                    tempHeight = rowHeightList.getRangeValue(intersectBounds.y, intersectBounds.y
                            + intersectBounds.height);

                    tempRect3 = new Rectangle(x, y, tempWidth, tempHeight);
                    
                }
                
                // A cell already emitted as a multi-area cover yields null here, and findNext
                // moves on to the next source cell.
                if (mergedCellList.contains(ce)) {
                    return null;
                }
                
                // 为合并单元格的情况, 重复这个单元格时执行的代码
                int position = 0;
                int intesectWidth = 0, intesectHeight = 0;
                // Counts how many column ranges and row ranges the cell touches, and sums how many
                // of its columns and rows fall inside any range. Example: a cell on columns 3 to 6
                // with column ranges [0,4) and [5,10) touches both, giving width (4-3)+(7-5) = 3;
                // column 4, which the page leaves out, is not counted.
                for (int m = 0, n = column_ft.length; m < n; m++) {
                    FT ft = column_ft[m];
                    if (originSize.x < ft.to && ft.from < originSize.x + originSize.width) {
                        position ++;
                        intesectWidth += (Math.min(ft.to, originSize.x + originSize.width) - Math.max(originSize.x, ft.from));
                    }
                }
                
                for (int m = 0, n = row_ft.length; m < n; m++) {
                    FT ft = row_ft[m];
                    if (originSize.y < ft.to && ft.from < originSize.y + originSize.height) {
                        position ++;
                        intesectHeight += (Math.min(ft.to, originSize.y + originSize.height) - Math.max(originSize.y, ft.from));
                    }
                }
                
                // When position exceeds 1 the cover takes the summed size, so on the page it
                // reaches across every range it touches, and the cell is recorded so later areas
                // skip it. A sum of 0 falls back to the visible size.
                if (position > 1) {
                    mergedCellList.add(ce);
                    if (intesectWidth == 0) intesectWidth = intersectBounds.width;
                    if (intesectHeight == 0) intesectHeight = intersectBounds.height;
                    coverCE = new CoverCellElement(ce, offsetColumnRow.x + intersectBounds.x - boundsOfArea.x,
                                                            offsetColumnRow.y + intersectBounds.y - boundsOfArea.y,
                                                            intesectWidth, intesectHeight);
                }
            }

            // Cells lying inside the area, or with position no greater than 1, get a cover of just
            // the visible part.
            if (coverCE == null) {
                coverCE = new CoverCellElement(ce, offsetColumnRow.x + intersectBounds.x - boundsOfArea.x,
                                                        offsetColumnRow.y + intersectBounds.y - boundsOfArea.y,
                                                        intersectBounds.width, intersectBounds.height);
            }
            if(tempRect2 != null){
                // 被分页截断的单元格, 记录绘制所需的原始区域
                coverCE.setCellPaintInfo(tempRect2, tempRect3, ce.getValue());
            }

            // intersectBounds, not the area, is what checkCellElementValue receives as its
            // boundsOfArea parameter.
            checkCellElementValue(coverCE, ce, intersectBounds, originSize, simpleRect, tempRect1);

            return coverCE;
        }
    }
    
    /**
     * PageFloatIterator.
     * <p>
     * 取整个FloatElement的内容

     */
    private class PageFloatIterator implements Iterator {
        
        // float elements of the source report
        private Iterator current_it;
        /**
         * Next page float element to hand out; it is null once the source float elements are used
         * up.
         */
        private FloatElement next = null;
        
        private PageFloatIterator() {
            current_it = source_report.floatIterator();
            findNext();
        }
        
        /**
         * Returns true since there are more element in this iterator.
         */
        public boolean hasNext() {
            return next != null;
        }
        /**
         * Returns the next element in the iterator.
         */
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            FloatElement result = next;
            findNext();
            return result;
        }
        
        /**
         * remove
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        /*
         * Finds the next object in this iterator and stores it.
         */ 
        private void findNext() {
            // Each source float element is tested against the page areas, with column ranges outer
            // and row ranges inner. The first area it overlaps gives the result, and the remaining
            // areas are never checked, so each source element yields at most one page element
            // clipped to that area. An element that overlaps no area is dropped.
            while (current_it.hasNext()) {
                
                // Offsets restart for each float element because the area scan starts again from
                // the first area.
                Point offsetColumnRow = new Point(0, 0);
                FloatElement fe = (FloatElement)current_it.next();
                for (int i = 0; i < column_line_array.length; i++) {
                    FT ft = column_line_array[i];

                    for (int j = 0; j < row_line_array.length; j++) {
                        // 当前单元格在原始Report的矩形
                        FT ft2 = row_line_array[j];

                        Rectangle rectangle = new Rectangle(ft.from, ft2.from,
                                ft.to - ft.from, ft2.to - ft2.from);

                        // The area in source pixels: x and y from the sizes of all source columns
                        // and rows before the area's start, width and height from the area's own
                        // columns and rows.
                        Rectangle originSize = new Rectangle(columnWidthList.getRangeValueFromZero(rectangle.x), 
                                rowHeightList.getRangeValueFromZero(rectangle.y),
                                columnWidthList.getRangeValue(rectangle.x, rectangle.x + rectangle.width),
                                rowHeightList.getRangeValue(rectangle.y, rectangle.y + rectangle.height));
                        
                        FloatElement result = intersectFloatElement(fe, rectangle, originSize,
                                offsetColumnRow, columnWidthList, rowHeightList);
                        if (result != null) {
                            next = result;
                            return ;
                        }                        

                        // Step down one row range; y goes back to 0 when the next column range
                        // begins.
                        offsetColumnRow.y += (ft2.to - ft2.from);
                    }
                    offsetColumnRow.y = 0;
                    offsetColumnRow.x += (ft.to - ft.from);
                }
            }
            next = null;
        }

        private FloatElement intersectFloatElement(FloatElement fe, 
                Rectangle boundsOfArea, Rectangle originSize, 
                Point offsetColumnRow,
                DynamicValueList cWidthList, DynamicValueList rHeightList) {
            int leftCI = fe.getColumn();
            int leftRI = fe.getRow();
            // The float element in source pixels: its anchor column and row offset plus its left
            // and top distances.
            Rectangle fRect = new Rectangle(cWidthList.getRangeValueFromZero(leftCI) + fe.getLeftDistance(),
                    rHeightList.getRangeValueFromZero(leftRI) + fe.getTopDistance(),
                    fe.getSize().width, fe.getSize().height);
            // 和FloatElement有交集
            Rectangle intersectBounds = originSize.intersection(fRect);
            // No overlap, or only a shared edge, yields null so the caller tries the next area.
            if (intersectBounds.width <= 0 || intersectBounds.height <= 0) {
                return null;
            } 
            
            // fe 在当前页中的 column, row
            int leftCI2 = 0;
            int leftRI2 = 0;

            // 如果有交集, 更新fe
            int left = 0, top = 0;
            int currentColumnWidth;
            // Walks source columns from 0 to find the one holding the overlap's left edge, and
            // left ends as that column's start pixel. Example: widths of 80 each and an overlap
            // starting at pixel 490 stop at column 6 with left 480, giving page column offset.x +
            // 6 - area start and left distance 10.
            while (left + (currentColumnWidth = cWidthList.get(leftCI2)) <= intersectBounds.x) {
                left += currentColumnWidth;
                leftCI2++;
            }
            
            int currentRowHeight;
            // Same walk down source rows for the overlap's top edge.
            while (top + (currentRowHeight = rHeightList.get(leftRI2)) <= intersectBounds.y) {
                top += currentRowHeight;
                leftRI2++;
            }
            
            FloatElement result = null;
            try {
                // The anchor becomes a page column and row, and the distances and size describe
                // only the overlapping part.
                result = fe.deriveFloatElement(offsetColumnRow.x + leftCI2 - boundsOfArea.x,
                                               offsetColumnRow.y + leftRI2 - boundsOfArea.y, 
                                               intersectBounds.x - left, intersectBounds.y - top, 
                                               new Dimension(intersectBounds.width, intersectBounds.height));
            } catch (CloneNotSupportedException e) {
                // 极不可能为CloneNotSupportedException
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // If deriving fails, the element taken from the source iterator is changed in
                // place with the same values and returned.
                result = fe;
                result.setColumn(offsetColumnRow.x + leftCI2 - boundsOfArea.x);
                result.setRow(offsetColumnRow.y + leftRI2 - boundsOfArea.y);
                result.setLeftDistance(intersectBounds.x - left);
                result.setTopDistance(intersectBounds.y - top);
                result.setSize(new Dimension(intersectBounds.width, intersectBounds.height));
            }

            return result;
        }
    }

    /*
     * PageRowIterator.
     *
     */
    private class PageRowIterator implements Iterator {
        
        /**
         * current_ri is the row range holding the requested page row, and row_offset is the row
         * within that range. Both stay -1 when the page row lies past the last range, which leaves
         * the iterator empty.
         */
        private int current_ri = -1;
        private int row_offset = -1;
        private int current_ci = 0;
        private Iterator current_it;
        private Cell next = null;
        private Point offsetColumnRow;
        
        private PageRowIterator(int rowIndex) {
            // Subtracts each range's row count until a range is taller than what remains. Example:
            // ranges [0,10) and [20,25) with rowIndex 12 leave 2 after the first range; the second
            // has 5 rows, so current_ri is 1, row_offset is 2 (source row 22) and
            // offsetColumnRow.y is 12 - 2 = 10, the page row where that range starts.
            int heightOfPages = rowIndex;
            for (int i = 0; i < row_line_array.length; i++) {
                FT ft = row_line_array[i];
                int rowHeight = ft.to - ft.from;
                if (rowHeight > heightOfPages) {
                    current_ri = i;
                    row_offset = heightOfPages;
                    break;
                }
                heightOfPages -= rowHeight;
            }
            this.offsetColumnRow = new Point(0, rowIndex - heightOfPages);

            findNext();
        }
        
        /*
         * Returns true since there are more element in this iterator.
         */ 
        public boolean hasNext() {
            return next != null;
        }
        

        /*
         * Returns the next element in the iterator.
         */ 
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            Cell result = next;
            findNext();
            return result;
        }

        /*
         * remove
         */ 
        public void remove() {
            throw new  UnsupportedOperationException();
        }

        /*
         * Find the next object in this iterator and stores it.
         */ 
        private void findNext() {
            // Walks the column ranges of the one row range, querying the single source row
            // ft2.from + row_offset. As in PageCellIterator, current_ci and current_it let it
            // resume partway through.
            if (current_ri == -1) {
                return;
            }
            FT ft2 = row_line_array[current_ri];
            for (int i = current_ci; i < column_line_array.length; i++) {
                current_ci = i;
                FT ft = column_line_array[i];
                Rectangle boundsOfArea = new Rectangle(ft.from, ft2.from,
                        ft.to - ft.from, ft2.to - ft2.from);
                if (current_it == null) {
                    Rectangle originSize = new Rectangle(ft.from, ft2.from + row_offset,
                            ft.to - ft.from, 1);
                    // One-row query for the requested source row, limited to this column range.
                    current_it = cellIterator(originSize);
                }
                //循环遍历cellIterator的所有CellElement, 看现在需要循环的单元格有没有满足的 
                while (current_it.hasNext()) {
                    CellElement ce = (CellElement)current_it.next();
                    // Cells that start above the requested row are skipped, except when the
                    // requested row is the range's first row.
                    if (row_offset > 0 && ce.getRow() < ft2.from + row_offset) {
                        continue;
                    }
                    Cell result = intersectCell(ce, boundsOfArea, offsetColumnRow, column_line_array, 
                            row_line_array, columnWidthList, rowHeightList);
                    if (result != null) {
                        next = result;
                        return ;
                    }
                }
                current_it = null;
                // Move the page column offset past this column range before trying the next one.
                offsetColumnRow.x += (ft.to - ft.from);
            }
            next = null;
        }
        
        /*
         * intersect the cell element with original size and bounds of area.
         */         
        private Cell intersectCell(CellElement ce, Rectangle boundsOfArea, 
                Point offsetColumnRow, FT[] column_ft, FT[] row_ft,
                DynamicValueList cWidthList, DynamicValueList rHeightList) {
            
            // Same clipping as PageCellIterator.intersectCell, but with no paint info and no list
            // of emitted cells. Instead, a clipped cell is dropped whenever it touches a column
            // range before current_ci or a row range before current_ri, so it is produced only in
            // the first range it reaches.
            Rectangle originSize = new Rectangle(ce.getColumn(), ce.getRow(),
                                            ce.getColumnSpan(), ce.getRowSpan());
            
            Rectangle intersectBounds = originSize.intersection(boundsOfArea); 
            
            CoverCellElement coverCE = null;
            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if(cellPageAttr == null){
                cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }
            boolean isRepeat = cellPageAttr.isRepeat();
            if ((ce.getValue() instanceof ResultSubReport)) {
                isRepeat = false;
            }
            
            Rectangle simpleRect = null;
            Rectangle tempRect1 = null;
            
            if (!intersectBounds.equals(originSize)) {
                // 如果可以重复, 不进行裁剪操作
                if (!isRepeat) {
                    simpleRect = new Rectangle(
                            cWidthList.getRangeValue(intersectBounds.x, originSize.x), 
                            rHeightList.getRangeValue(intersectBounds.y, originSize.y), 
                            cWidthList.getRangeValue(originSize.x, originSize.x + originSize.width),
                            rHeightList.getRangeValue(originSize.y, originSize.y + originSize.height));
                    tempRect1 = new Rectangle(-simpleRect.x, -simpleRect.y, 
                            cWidthList.getRangeValue(intersectBounds.x, intersectBounds.x + intersectBounds.width),
                            rHeightList.getRangeValue(intersectBounds.y, intersectBounds.y + intersectBounds.height));
                }
                
                // 为合并单元格的情况, 重复这个单元格时执行的代码
                int position = 0;
                int intesectWidth = 0, intesectHeight = 0;
                for (int m = 0, n = column_ft.length; m < n; m++) {
                    FT ft = column_ft[m];
                    
                    if (originSize.x < ft.to && ft.from < originSize.x + originSize.width) {
                        // 已在之前的列区域中输出过
                        if (current_ci > m) {
                            return null;
                        }
                        position ++;
                        intesectWidth += (Math.min(ft.to, originSize.x + originSize.width) - Math.max(originSize.x, ft.from));
                    }
                }
                
                for (int m = 0, n = row_ft.length; m < n; m++) {
                    FT ft = row_ft[m];
                    
                    if (originSize.y < ft.to && ft.from < originSize.y + originSize.height) {
                        // 已在之前的行区域中输出过
                        if (current_ri > m) {
                            return null;
                        }
                        position ++;
                        intesectHeight += (Math.min(ft.to, originSize.y + originSize.height) - Math.max(originSize.y, ft.from));
                    }
                }
                
                // position above 1 gives the cover the summed in-range width and height, as in
                // PageCellIterator.
                if (position > 1) {
                    if (intesectWidth == 0) intesectWidth = intersectBounds.width;
                    if (intesectHeight == 0) intesectHeight = intersectBounds.height;
                    coverCE = new CoverCellElement(ce, offsetColumnRow.x + intersectBounds.x - boundsOfArea.x,
                                                            offsetColumnRow.y + intersectBounds.y - boundsOfArea.y,
                                                            intesectWidth, intesectHeight);
                }
            }
            
            if (coverCE == null) {
                coverCE = new CoverCellElement(ce, offsetColumnRow.x + intersectBounds.x - boundsOfArea.x,
                                                        offsetColumnRow.y + intersectBounds.y - boundsOfArea.y,
                                                        intersectBounds.width, intersectBounds.height);
            }
            
            // The visible part, intersectBounds, is passed as checkCellElementValue's
            // boundsOfArea; simpleRect and tempRect1 are null for unclipped or repeat cells, so no
            // text image is made for them.
            checkCellElementValue(coverCE, ce, intersectBounds, originSize, simpleRect, tempRect1);
            return coverCE;
        }
    }

}
