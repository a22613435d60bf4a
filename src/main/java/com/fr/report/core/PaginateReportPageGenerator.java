/*
 * Splits a report into printed pages and builds one ReportPage per page for paginated preview. The
 * constructor first computes the printable area and the page boundaries. It then walks every pair
 * of column and row slices in the configured page order and hands each pair to dealWithReportPage.
 * Boundaries are found by filling each page column by column and row by row until the printable
 * width or height would overflow, or a cell forces a break. When the report page attributes are in
 * use, repeated header and footer columns and rows are also recorded for each page and counted
 * against the space. The boundary lists and pageCount must be filled before generatePages runs,
 * which the constructor's call order guarantees.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FT;
import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PageInfo;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.ReportPageAttr;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellPageAttr;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 给分页预览的ElementCasedReport生成ReportPage的工具类.
 */
public class PaginateReportPageGenerator {
    
    /**
     * Source of the cells, float elements, column and row counts and the page attributes read
     * during pagination.
     */
    private PaginateReport   showReport;     //展现的结构化报表
    private ReportSettings reportSettings;  //报表设置.
    
    /**
     * Widths are read by column index with get(i), and heights by row index below; both are in the
     * same pixel units as the printable area computed in dealWithPageInfor.
     */
    private DynamicValueList columnWidthList;   //预览报表的列宽
    private DynamicValueList rowHeightList;     //预览报表的行高
    
    /**
     * Ordered page boundaries: entry 0 holds index 0 and the last entry holds the total column
     * count, so each consecutive pair gives the start (inclusive) and end (exclusive) of one
     * page's columns.
     */
    private List    pageColumnIndexList = new ArrayList();  // 生成 ReportPage 要用到的间隔列的列格索引
    private List    pageRowIndexList = new ArrayList();     // 生成 ReportPage 要用到的间隔行的行格索引
    
    /**
     * Set once at the end of dealWithPageInfor as (column boundaries - 1) * (row boundaries - 1),
     * and stamped on every page as its total.
     */
    private int pageCount = 0;        //总共的页数
    
    /**
     * Pages are appended in generation order, so the list order follows the page order setting.
     */
    private List reportPageList = new ArrayList();  //生成的reportPage
    
    /**
     * When null, the printable area is unbounded and only cell page attributes can cause a break.
     */
    private PaperSetting setting; //纸张的打印设置, 主要是用到左右上下和页眉行高页脚行高等信息
    
    /**
     * 构造分页预览数组
     * 
     * @param showReport 报表展现模板. 
     * @param setting     纸张的打印设置, 可以为null.
     */
    public PaginateReportPageGenerator(PaginateReport showReport, PaperSetting setting) {
        // Settings, widths and heights must be read before dealWithPageInfor, which uses all
        // three.
        this.showReport = showReport;
        
        this.reportSettings = ReportUtils.getReportSettings(this.showReport);
        
        this.columnWidthList = ReportHelper.getColumnWidthList(showReport);
        this.rowHeightList = ReportHelper.getRowHeightList(showReport);
        this.setting = setting;
        // Boundaries and pageCount must exist before generatePages reads them, so these two calls
        // cannot swap.
        this.dealWithPageInfor();
        this.generatePages();
    }
    
    /**
     * 获取生成的ReportPage数组
     * 
     * @return ReportPage[]
     */
    public ReportPage[] getReportPages() {
        // Builds a new array on each call, holding the pages in the order they were generated.
        return (ReportPage[]) reportPageList.toArray(new ReportPage[reportPageList.size()]);
    }
    
    /*
     * 处理自定义页对象的分页信息.
     */
    private void dealWithPageInfor(){
        // Paper and margin sizes are multiplied by this value to get pixel sizes, so they are
        // taken as inches.
        final int SCREEN_RESOLUTION_DPI = 96;
        
        int paperPrintWidth = 0;    //纸张的打印宽，单位是像素
        int paperPrintHeight = 0;   //纸张的打印高，单位是像素
        
        // With MAX_VALUE no accumulated width or height can exceed the limit, so only forced
        // breaks split pages.
        if(setting == null) {
            paperPrintWidth = Integer.MAX_VALUE;
            paperPrintHeight = Integer.MAX_VALUE;
        } else {
            PaperSize paperSize = setting.getPaperSize();
            Margin margin = setting.getMargin();
            
            double paperWidth = paperSize.getWidth();
            double paperHeight = paperSize.getHeight();
            //方向为1时纸张宽高互换
            if(setting.getOrientation() == 1) {
                // With orientation 1 the page is turned, so the printable width comes from the
                // paper height and the reverse.
                paperWidth = paperSize.getHeight();
                paperHeight = paperSize.getWidth();
            }
        	
            // Example: width 8.5 with left and right margins of 0.75 gives (8.5 - 1.5) * 96 = 672
            // pixels; the height also loses the header and footer heights.
            paperPrintWidth = (int) ((paperWidth - margin.getLeft() - margin.getRight())
                    * SCREEN_RESOLUTION_DPI);
            paperPrintHeight = (int) ((paperHeight - margin.getTop() - margin.getBottom()
                    - this.reportSettings.getHeaderHeight() - this.reportSettings.getFooterHeight())
                    * SCREEN_RESOLUTION_DPI);
        }
        
        //打印的宽高小于等于0为非法.
        if(paperPrintWidth <= 0 || paperPrintHeight <= 0) {
            // Reached when margins, header and footer leave no printable space.
            throw new RuntimeException("paperPaintWidth/paperPaintHeight is less than 0");
        }

        //处理自定义分页对象的分页参数.
        int maxFloatColCount = 0;
        int maxFloatRowCount = 0;
        Iterator fei = showReport.floatIterator();	//浮动元素迭代器
        while(fei.hasNext()){
            FloatElement fe = (FloatElement)fei.next();
            // Element 0 of the returned points holds the last column (x) and last row (y) the
            // float element reaches; adding 1 turns those indexes into counts.
            Point[] ps = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, fe);
            // A float element beyond the last used cell still widens the column range that is
            // paginated.
            maxFloatColCount = Math.max(maxFloatColCount, ps[0].x + 1);
            maxFloatRowCount = Math.max(maxFloatRowCount, ps[0].y + 1);
        }
        /*
         * 约定：分页时,报表总列数(总行数)取：
         * 普通单元格元素占列数(占行数)和浮动元素占列数(占行数)两者中的最大值.
         */
        int columnCount = Math.max(maxFloatColCount, showReport.getColumnCount());
        int rowCount = Math.max(maxFloatRowCount, showReport.getRowCount());
                    
        // Both break kinds are stored as the index that must start a new page, so a break after
        // column c and a break before column c + 1 become the same entry.
        IntList pageAfterColumnIntList = new IntList();//记录需要分页的列索引,即一列后面分页...
        IntList pageAfterRowInList = new IntList();//记录需要分页的行索引,即一行后面分页...
    	
        //计算ElementCasedReport所有单元格的须提早分页的索引
        for(Iterator ite = showReport.cellIterator(); ite.hasNext();) {
            CellElement ce = (CellElement) ite.next();
            CellPageAttr cellPageAttr = ce.getCellPageAttr();	//分页属性
            if(cellPageAttr == null) {	//无设置页定属性，则继续处理下个
                continue;
            }
            
            int col;
            int row;
            if(cellPageAttr.isPageAfterColumn()) {//所在列后面分页
                // Example: a cell at column 2 spanning 3 columns with a break after it records 5,
                // so column 5 opens the next page.
                if((col= ce.getColumn()+ce.getColumnSpan()) > 0 ) {//第一列时没必要在0列之前分页...
                    pageAfterColumnIntList.add(col);
                }
            }
            if(cellPageAttr.isPageBeforeColumn()) {//所在列前面分页
                // Column 0 already starts the first page, so a break before it is not recorded.
                if((col= ce.getColumn()) > 0) {//第一列时没必要在0列之后分页...
                    pageAfterColumnIntList.add(col);
                }
            }
            if(cellPageAttr.isPageAfterRow()) {//所在行后面分页
                // Same as the column case: row + rowSpan is the first row after the cell.
                if((row= ce.getRow()+ce.getRowSpan()) > 0) { //第一行时没必要在0行之前分页...
                    pageAfterRowInList.add(row);
                }
            }
            if(cellPageAttr.isPageBeforeRow()) {//所在行前面分页
                // Row 0 already starts the first page, so a break before it is not recorded.
                if((row= ce.getRow()) > 0) { //第一行时没必要在0行之后分页...
                    pageAfterRowInList.add(row);
                }
            }
        }
	
        // When attributes are missing or unused, a plain greedy split runs; otherwise repeated
        // columns and rows are placed on each page.
        ReportPageAttr  pageAttr = showReport.getReportPageAttr();	//自定义页参数
        	
    	
        if(pageAttr == null || pageAttr.isUnUsed()) {	//无自定义分页参数
            // The first page always starts at column 0.
            pageColumnIndexList.add(new IdxHeaderFooter(0));	// 初始下标
            /*
             * IdxHeaderFooter分页参数约定为：[a,b]连续列中到b本列就已经放不进页中,但列不会被截断为2半,
             *                                  而是分别放到了两页中了...
             */
            int paperRealWidth = 0;	//从某数组列开始到现在页的已累积使用的宽度.
    		
            int paginateColumnWidth=0;	//当前列的宽度
					
            // 先算左右分页的列群信息
            for(int i =0; i< columnCount; i++) {
                // Greedy fill: widths add up until the sum passes the printable width or the
                // column is a forced break; that column then starts the next page.
                paginateColumnWidth = columnWidthList.get(i);
                paperRealWidth += paginateColumnWidth;
                //单元格设置了分页属性,或打印宽度溢出.
                if(paperRealWidth > paperPrintWidth || pageAfterColumnIntList.contain(i)) {
                    // 产生死循环分页,或本列单元间隔中间就要求分页...直接抛出异常.
                    if(((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == i) {
                        // Boundaries added here grow with i, so the last one can equal i only at i
                        // = 0; this fires when column 0 alone exceeds the printable width.
                        throw new DeathCycleException(
                                "Death cycle exist in paginating　dealing with columnIndex: " + i);
                    }
                    // Example: widths 300, 300, 300 with 700 printable: the sum reaches 900 at
                    // column 2, so 2 is recorded and the sum restarts at 300, giving boundaries 0,
                    // 2, 3.
                    pageColumnIndexList.add(new IdxHeaderFooter(i));
                    //新页从本列开始累加宽度.
                    paperRealWidth = paginateColumnWidth;	
                }
            }
            
            //最后添加一个页没结束的列姿态信息,这样可依次拼接各页参数
            pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
            
            //处理将要分页的纵向单元格集合.
            pageRowIndexList.add(new IdxHeaderFooter(0));// 初始下标
            // Rows are split exactly as the columns above, using the printable height.
            int paperRealHeight = 0;	//从某数组行开始到现在页的已累积使用的高度.
    		
            int paginateRowHeight=0;	//当前行的高度
            //再算上下分页信息
            for(int j = 0; j < rowCount; j++) {
                paginateRowHeight = rowHeightList.get(j);
                paperRealHeight += paginateRowHeight;
	        	
                // The same rule as for columns: overflow or a forced break makes row j start a new
                // page.
                if(paperRealHeight > paperPrintHeight || pageAfterRowInList.contain(j)) {
                    // 产生死循环分页
                    if(((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == j) {
                        // As for columns, this can only be reached at row 0, when row 0 alone is
                        // taller than the printable height or is a forced break.
                        throw new DeathCycleException(
                                "Death cycle exist in paginating　dealing with rowIndex: " + j);
                    }
                    pageRowIndexList.add(new IdxHeaderFooter(j));
                    //新页从本行开始累加高度.
                    paperRealHeight = paginateRowHeight;	
                }
            }
            // The closing boundary makes the last page end at rowCount.
            pageRowIndexList.add(new IdxHeaderFooter(rowCount));
	    			
        } else {//有自定义分页参数(重复列和(或)重复行)
            /* 
             * 重复列的问题.
             * 每列，根据重复列参数，计算限定参数：[从.... 到...] 必须重复列.
             * 数据保存到 IntList， 然后在 IntList中找是否包含当前遍历到的列
             * 如果包含，就不用添加在此列中，而是每页中多添加这些列.
             */
			
            /*************************列的处理**********************************/
            int[] intPageColumn = showReport.get_col_oi_int_list();
				
				
            //重复头列
            IntList repeat_head_list = new IntList();
            //重复尾列
            IntList repeat_foot_list = new IntList();
            //当前页已累积的宽度(初始为重复尾列的宽度)
            int init_all_width = 0;
            IntList footer_repeat_list = null;
            //统计第一页的重复尾列
            for(int k = pageAttr.getRepeatFooterColumnFrom(); k<=pageAttr.getRepeatFooterColumnTo(); k++){
                // For each footer repeat value k, the first column whose entry in intPageColumn
                // equals k is taken; its width is reserved on the first page and its index becomes
                // a footer repeat column for that page.
                for(int n =0; n< columnCount; n++){
                    if(intPageColumn[n] == k){
                        //重复列的宽度要加上
                        init_all_width += columnWidthList.get(n);
                        if(footer_repeat_list == null){
                            footer_repeat_list = new IntList();
                        }
                        footer_repeat_list.add(n);
                        repeat_foot_list.add(k);
                        break;
                    }
                }
            }
            // The first page starts at column 0 with no header repeat columns and with the footer
            // columns just found; the stored list object is edited later as those columns are met.
            pageColumnIndexList.add(new IdxHeaderFooter(0, null, footer_repeat_list));	// 初始下标
    		
            // If the reserved footer columns alone overflow the page, nothing else could be
            // placed.
            if(init_all_width > paperPrintWidth){
                throw new RuntimeException("repeated column width is larger than paper width.");
            }
			
            // Main column walk; k can also advance inside the break handling below, past header
            // columns or to the end.
            for(int k = 0; k < columnCount; k++){
                //重复尾列本身出现时,从上一页的重复尾列中移除
                if(repeat_foot_list.contain(intPageColumn[k]) && !pageAfterColumnIntList.contain(k) ){
                    // Removing k from the last boundary's footer list edits the stored object, so
                    // the current page will not draw that column twice.
                    IntList footerRepeatList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
                    if(footerRepeatList != null){
                        int removeIdx = footerRepeatList.indexOf(k);
                        if(removeIdx!= -1){
                            footerRepeatList.remove(removeIdx);
                        }
                    }
                } else{
                    // Ordinary columns, and footer columns that are forced breaks, add their width
                    // and may start a new page.
                    init_all_width += columnWidthList.get(k);
		    		
                    if(init_all_width > paperPrintWidth || pageAfterColumnIntList.contain(k)){
                        // 产生死循环分页
                        if(((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == k){
                            // Stops pagination when the column that would start the new page
                            // already starts the current one.
                            throw new DeathCycleException("Death cycle exist in paginating　dealing with columnIndex: " + k);
                        }
                        // Checks whether every column left from k is a footer repeat column.
                        boolean over_row = true;
                        for(int m = k; m< columnCount; m++){
                            if(!repeat_foot_list.contain(intPageColumn[m])){
                                over_row = false;
                                break;
                            }
                        }
                        if(over_row && pageColumnIndexList.size() > 0){
                            // If so, no new page is opened: the remaining columns fall into the
                            // last page's own range, so they are dropped from its footer list to
                            // avoid drawing them twice.
                            for(; k < columnCount; k++){
                                IntList footerRepeatList = ((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getFooterRepeatList();
                                if(footerRepeatList != null){
                                    int removeIdx = footerRepeatList.indexOf(k);
                                    if(removeIdx!= -1){
                                        footerRepeatList.remove(removeIdx);
                                    }
                                }
                            }
                            break;
                        }
	                    	
                        //产生分页,清空重复列资料************************************************************************************
                        repeat_head_list.clear();
                        // The next page gets fresh repeat tracking; repeat_head_list holds header
                        // repeat values found at the break point, and repeat_foot_list the footer
                        // values chosen for the next page.
                        repeat_foot_list.clear();	     
                        int add_and_repeat_width = 0;
                        // The boundary is recorded at the original break column before k moves
                        // past any header columns.
                        int last_page_last_idx = k;
                        int temp_column_num = k;
	                    	
                        IntList head_repeat_list = null;
                        IntList footer_repeat_list_temp = null;
	                    	
	                    	
                        // Header repeat columns that sit at the break point are already in the new
                        // page's range; their widths are counted, and k moves past them.
                        while(k < columnCount){
                            if(pageAttr.getRepeatHeaderColumnFrom() <= intPageColumn[k] && intPageColumn[k] <= pageAttr.getRepeatHeaderColumnTo()){
                                add_and_repeat_width += columnWidthList.get(k);
                                repeat_head_list.add(intPageColumn[k]);
                                k++;
                            } else{
                                break;
                            }
                        }
	                    	
                        // If only header repeat columns remained, the closing boundary is added
                        // here and the walk ends.
                        if(k>= columnCount ){
                            if(add_and_repeat_width > paperPrintWidth){
                                throw new RuntimeException("repeated column width is larger than paper width.");
                            }
                            pageColumnIndexList.add(new IdxHeaderFooter(last_page_last_idx, head_repeat_list, footer_repeat_list_temp));
                            break;
                        }
	                    	
                        //添加前面重复的列
                        for(int n = pageAttr.getRepeatHeaderColumnFrom(); n<=pageAttr.getRepeatHeaderColumnTo(); n++){
                            // For each header repeat value, the nearest earlier column with that
                            // value is found, searching backward from the break; a value already
                            // met at the break point is skipped.
                            for(int m =temp_column_num -1; m>=0; m--){
                                if(intPageColumn[m] == n){
                                    if(!repeat_head_list.contain(n) ){//如果已经存在就不要计算在内
                                        add_and_repeat_width += columnWidthList.get(m);
                                        if(head_repeat_list == null){
                                            head_repeat_list = new IntList();
                                        }
                                        head_repeat_list.add(m);
                                    }
                                    break;
                                }
                            }
                        }
	                    	
                        //添加后面重复的列
                        for(int n = pageAttr.getRepeatFooterColumnFrom(); n<=pageAttr.getRepeatFooterColumnTo(); n++){
                            // For each footer repeat value, the first later column with that value
                            // after k is reserved for the new page and remembered in
                            // repeat_foot_list, so the main walk skips its width when it reaches
                            // it.
                            for(int m =k+1; m< columnCount; m++){
                                if(intPageColumn[m] == n){
                                    add_and_repeat_width += columnWidthList.get(m);
                                    if(footer_repeat_list_temp == null){
                                        footer_repeat_list_temp = new IntList();
                                    }
                                    footer_repeat_list_temp.add(m);
                                    repeat_foot_list.add(n);
                                    break;
                                }
                            }
                        }
                        // The new page records its start column with the header and footer repeat
                        // columns it must draw.
                        pageColumnIndexList.add(new IdxHeaderFooter(last_page_last_idx, head_repeat_list, footer_repeat_list_temp));
                        // The new page starts with the repeat widths plus column k, which the for
                        // loop's k++ then steps past.
                        init_all_width = add_and_repeat_width + columnWidthList.get(k);
                        if(init_all_width > paperPrintWidth){
                            throw new RuntimeException("repeated column width is larger than paper width.");
                        }
                    }
                }
            }
            // The closing boundary makes the last page end at columnCount.
            pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
				
            /*************************列的处理结束**********************************/
				
            /*-------------------------行的处理*----------------------------------*/
				
            int[] intPageRow = showReport.get_row_oi_int_list();
				
            // Rows repeat the column procedure: header and footer repeat rows are matched through
            // intPageRow and counted against the printable height.
            IntList repeat_row_head_list = new IntList();
            IntList repeat_row_foot_list = new IntList();
            //当前页已累积的高度(初始为重复尾行的高度)
            int add_and_repeat_r_height = 0;
            IntList row_footer_repeat_list = null;
            // The first page reserves the height of each footer repeat row, taking the first row
            // that carries each value.
            for(int k = pageAttr.getRepeatFooterRowFrom(); k<=pageAttr.getRepeatFooterRowTo(); k++){
                for(int n =0; n< rowCount; n++){
                    if(intPageRow[n] == k){
                        add_and_repeat_r_height += rowHeightList.get(n);
                        if(row_footer_repeat_list == null){
                            row_footer_repeat_list = new IntList();
                        }
                        row_footer_repeat_list.add(n);
                        repeat_row_foot_list.add(k);
                        break;
                    }
                }
            }
				
            // The first page starts at row 0 with only footer repeat rows.
            pageRowIndexList.add(new IdxHeaderFooter(0, null, row_footer_repeat_list));
				
            // If the reserved footer rows alone overflow the page, nothing else could be placed.
            if(add_and_repeat_r_height > paperPrintHeight){
                throw new RuntimeException("repeated row height is larger than paper height.");
            }
						
            // Main row walk; n can also advance inside the break handling, past header rows or to
            // the end.
            for(int n = 0; n< rowCount; n++){
                if((repeat_row_foot_list.contain(intPageRow[n]) && !pageAfterRowInList.contain(n))){
                    // This edits the footer list stored in the last boundary, so the current page
                    // drops this row from its repeated footer.
                    IntList footerRepeatList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                    if(footerRepeatList != null){
                        int removeIdx = footerRepeatList.indexOf(n);
                        if(removeIdx!= -1){
                            footerRepeatList.remove(removeIdx);
                        }
                    }
                    // A footer repeat row met in normal flow adds no height, as it was already
                    // reserved.
                    continue;
                }
				
                add_and_repeat_r_height += rowHeightList.get(n);
				
                // Overflow or a forced break makes row n start a new page.
                if(add_and_repeat_r_height > paperPrintHeight  || pageAfterRowInList.contain(n)){
                    // 产生死循环分页
                    if(((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == n){
                        // Stops pagination when the row that would start the new page already
                        // starts the current one.
                        throw new DeathCycleException("Death cycle exist in paginating　dealing with rowIndex: " + n);
                    }
                    // If every remaining row is a footer repeat row, they stay on the current page
                    // as normal rows, not as repeated footer rows.
                    boolean over_column = true;
                    for(int m = n; m< rowCount; m++){
                        if(!repeat_row_foot_list.contain(intPageRow[m])){
                            over_column = false;
                            break;
                        }
                    }
                    if(over_column && pageRowIndexList.size() > 0){
                        for(; n < rowCount; n++){
                            IntList footerRepeatList = ((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getFooterRepeatList();
                            if(footerRepeatList != null){
                                int removeIdx = footerRepeatList.indexOf(n);
                                if(removeIdx!= -1){
                                    footerRepeatList.remove(removeIdx);
                                }
                            }
                        }
                        break;
                    }
					
                    //产生分页
                    repeat_row_head_list.clear();
                    repeat_row_foot_list.clear();
                    // The new page's boundary is the break row, saved before n moves past leading
                    // header rows.
                    int last_r_page_last_idx = n;
                    // Unlike the column walk, the height is reset here and built up from zero.
                    add_and_repeat_r_height  = 0;
                    int temp_row_num = n; 
					
                    IntList head_row_repeat_list = null;
                    IntList foot_row_repeat_list = null;
							
                    // Header repeat rows at the break point belong to the new page's range; their
                    // heights are counted and n moves past them.
                    while(n < rowCount){
                        if(pageAttr.getRepeatHeaderRowFrom() <= intPageRow[n] && intPageRow[n] <= pageAttr.getRepeatHeaderRowTo()){
                            add_and_repeat_r_height += rowHeightList.get(n);
                            repeat_row_head_list.add(intPageRow[n]);
                            n++;
                        } else{
                            break;
                        }
                    }
						
                    // If only header repeat rows were left, the closing boundary is written here
                    // and the walk stops.
                    if(n>= rowCount){
                        if(add_and_repeat_r_height > paperPrintHeight){
                            throw new RuntimeException("repeated row height is larger than paper height.");
                        }
                        pageRowIndexList.add(new IdxHeaderFooter(last_r_page_last_idx, head_row_repeat_list, foot_row_repeat_list));
                        break;
                    }
						
                    //添加前面重复的行
                    for(int m = pageAttr.getRepeatHeaderRowFrom(); m<=pageAttr.getRepeatHeaderRowTo(); m++){
                        // Searches backward from the break for the nearest earlier row with each
                        // header repeat value, skipping values already met at the break point.
                        for(int k =temp_row_num -1; k >= 0; k--){
                            if(intPageRow[k] == m){
                                if(!repeat_row_head_list.contain(m)){
                                    add_and_repeat_r_height += rowHeightList.get(k);
                                    if(head_row_repeat_list == null){
                                        head_row_repeat_list = new IntList();
                                    }
                                    head_row_repeat_list.add(k);
                                }
                                break;
                            }
                        }
                    }
						
                    //添加后面重复的行
                    for(int m = pageAttr.getRepeatFooterRowFrom(); m<=pageAttr.getRepeatFooterRowTo(); m++){
                        // Searches forward from n + 1 for the first row with each footer repeat
                        // value and reserves it for the new page.
                        for(int k =n+1; k< rowCount; k++){
                            if(intPageRow[k] == m){
                                add_and_repeat_r_height += rowHeightList.get(k);
                                if(foot_row_repeat_list == null){
                                    foot_row_repeat_list = new IntList();
                                }
                                foot_row_repeat_list.add(k);
                                repeat_row_foot_list.add(m);
                                break;
                            }
                        }
                    }
						
                    // The boundary stores the start row with the repeated rows to draw above and
                    // below that page's own rows.
                    pageRowIndexList.add(new IdxHeaderFooter(last_r_page_last_idx, head_row_repeat_list, foot_row_repeat_list));

                    // Row n opens the new page's normal flow and is counted here; the loop's n++
                    // then moves past it.
                    add_and_repeat_r_height += rowHeightList.get(n);
                    if(add_and_repeat_r_height > paperPrintHeight){
                        throw new RuntimeException("repeated row height is larger than paper height.");
                    }
                }
            }
            // The closing boundary makes the last page end at rowCount.
            pageRowIndexList.add(new IdxHeaderFooter(rowCount));
        }
		    	
        //生成pageCount分页总页数
        this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }		
	
	
    /*
     * 生成分页预览的ReportPage数组.
     */
    private void generatePages() {
        // Zero-based count of pages generated; the first page number setting is added in
        // dealWithReportPage.
        int pageNumber = 0;                 //当前页码
    	
        // Page order 0 fills each column slice top to bottom before moving right; any other value
        // fills each row slice left to right before moving down.
        switch (this.reportSettings.getPageOrder()) {
            //外层按列, 内层按行
            case 0 :
                // ci indexes the end boundary of a column slice; slice ci uses boundaries ci - 1
                // and ci.
                for (int ci = 1, len = pageColumnIndexList.size(); ci < len; ci++) {
                    int pageColStartIdx = ((IdxHeaderFooter) pageColumnIndexList.get(ci - 1)).getIndex();	//本次循环用的列的开始坐标,包含
                    int pageColEndIdx = ((IdxHeaderFooter) pageColumnIndexList.get(ci)).getIndex();	//本次循环用的列的结束坐标,不包含
                    List columnIndexPair = new ArrayList();	//本页对应的ReportPage用那些列的左右
                    // Repeat lists are read from the slice's start boundary, where the pagination
                    // stored them.
                    if(((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getHeadRepeatList() != null){
                        IntList head_row_repeat_list = ((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getHeadRepeatList();
                        int count = 0;
                        int start_row_index = -1;
                        // Consecutive repeat indexes merge into one range: start and start +
                        // count, the end exclusive like the page ranges.
                        for(int head_repeat_idx = 0; head_repeat_idx < head_row_repeat_list.size(); head_repeat_idx++){
                            if(head_repeat_idx == 0){
                                start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                count++;
                            } else{
                                // Example: header columns 1, 2, 4 give the ranges (1, 3) and (4,
                                // 5); a jump closes the open range and starts a new one.
                                if(head_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                    count++;
                                } else{
                                    columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                                    start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                    count = 1;
                                }
                            }
                        }
                        // Adds the last open range, which the loop above never adds.
                        if(start_row_index != -1 && count > 0){
                            columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                        }
                    }
                    // The slice's own columns sit between the header and footer repeat ranges; an
                    // empty slice adds nothing.
                    if(pageColEndIdx > pageColStartIdx){
                        columnIndexPair.add(new FT(pageColStartIdx, pageColEndIdx));
                    }
                    // Footer repeat columns are merged into runs in the same way and placed after
                    // the slice's own columns.
                    if(((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getFooterRepeatList() != null){
                        IntList foot_row_repeat_list = ((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getFooterRepeatList();
                        int count = 0;
                        int start_row_index = -1;
                        for(int head_repeat_idx = 0; head_repeat_idx < foot_row_repeat_list.size(); head_repeat_idx++){
                            if(head_repeat_idx == 0){
                                start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                count++;
                            } else{
                                if(foot_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                    count++;
                                } else{
                                    columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                                    start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                    count = 1;
                                }
                            }
                        }
                        if(start_row_index != -1 && count > 0){
                            columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                        }
                    }
	
                    // For each row slice the row ranges are rebuilt the same way: header repeat
                    // runs, then the slice's own rows, then footer repeat runs.
                    for (int ri = 1, len0 = pageRowIndexList.size(); ri < len0; ri++) {
                        List rowIndexPair = new ArrayList();	//本页对应的ReportPage用那些行的左右(可能由重复行和普通行组成)
	        	
                        int pageRowStartIdx = ((IdxHeaderFooter) pageRowIndexList.get(ri - 1)).getIndex();	//本次循环用的行的开始坐标,包含
                        int pageRowEndIdx = ((IdxHeaderFooter) pageRowIndexList.get(ri)).getIndex();	//本次循环用的行的结束坐标,不包含
	        	
                        // 各页重复的行 和 本页的起始行一起 添加到行姿态集合上要处理的行.
                        if(((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getHeadRepeatList() != null){
                            // Run merging as for columns: consecutive row indexes form one range,
                            // a gap starts a new one.
                            IntList head_row_repeat_list = ((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getHeadRepeatList();
                            int count = 0;
                            int start_row_index = -1;
                            for(int head_repeat_idx = 0; head_repeat_idx < head_row_repeat_list.size(); head_repeat_idx++){
                                if(head_repeat_idx == 0){
                                    start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                    count++;
                                } else{
                                    if(head_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                        count++;
                                    } else{
                                        rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                                        start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                        count = 1;
                                    }
                                }
                            }
                            if(start_row_index != -1 && count > 0){
                                rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                            }
                        }
	        		 
                        // The slice's own rows are added only when the slice is not empty.
                        if(pageRowEndIdx > pageRowStartIdx){
                            rowIndexPair.add(new FT(pageRowStartIdx, pageRowEndIdx));
                        }
	        		 
                        // Footer repeat rows are merged into runs and placed after the slice's own
                        // rows.
                        if(((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getFooterRepeatList() != null){
                            IntList foot_row_repeat_list = ((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getFooterRepeatList();
                            int count = 0;
                            int start_row_index = -1;
                            for(int head_repeat_idx = 0; head_repeat_idx < foot_row_repeat_list.size(); head_repeat_idx++){
                                if(head_repeat_idx == 0){
                                    start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                    count++;
                                } else{
                                    if(foot_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                        count++;
                                    } else{
                                        rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                                        start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                        count = 1;
                                    }
                                }
                            }
                            if(start_row_index != -1 && count > 0){
                                rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                            }
                        }
		        		 
		        	
                        // ci and ri are passed as the page's one-based column and row slice
                        // positions.
                        dealWithReportPage(rowIndexPair, columnIndexPair, pageNumber, ci, ri);
	        		
                        // The page number advances once per generated page, whatever the page
                        // order.
                        pageNumber++;
	              	
                    }
                }
                break;
            //外层按行, 内层按列
            default :
                // Row-major order: the row ranges are built once per row slice and shared by every
                // column slice in it.
                for (int ri = 1, len0 = pageRowIndexList.size(); ri < len0; ri++) {
                    int pageRowStartIdx = ((IdxHeaderFooter) pageRowIndexList.get(ri - 1)).getIndex();	//本次循环用的行的开始坐标
                    int pageRowEndIdx = ((IdxHeaderFooter) pageRowIndexList.get(ri)).getIndex();	//本次循环用的行的结束坐标
	        	
                    // Contains header repeat row runs, the slice's own rows, then footer repeat
                    // row runs, in that order.
                    List rowIndexPair = new ArrayList();	//本页对应的ReportPage用那些行的左右(可能由重复行和普通行组成)
	        		
                    // 各页重复的行 和 本页的起始行一起 添加到行姿态集合上要处理的行.
                    if(((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getHeadRepeatList() != null){
                        IntList head_row_repeat_list = ((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getHeadRepeatList();
                        int count = 0;
                        int start_row_index = -1;
                        for(int head_repeat_idx = 0; head_repeat_idx < head_row_repeat_list.size(); head_repeat_idx++){
                            if(head_repeat_idx == 0){
                                start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                count++;
                            } else{
                                if(head_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                    count++;
                                } else{
                                    rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                                    start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                    count = 1;
                                }
                            }
                        }
                        if(start_row_index != -1 && count > 0){
                            rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                        }
                    }
		        		 
                    // An empty row slice adds no range of its own.
                    if(pageRowEndIdx > pageRowStartIdx){
                        rowIndexPair.add(new FT(pageRowStartIdx, pageRowEndIdx));
                    }
		        		 
                    if(((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getFooterRepeatList() != null){
                        IntList foot_row_repeat_list = ((IdxHeaderFooter) pageRowIndexList.get(ri-1)).getFooterRepeatList();
                        int count = 0;
                        int start_row_index = -1;
                        for(int head_repeat_idx = 0; head_repeat_idx < foot_row_repeat_list.size(); head_repeat_idx++){
                            if(head_repeat_idx == 0){
                                start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                count++;
                            } else{
                                if(foot_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                    count++;
                                } else{
                                    rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                                    start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                    count = 1;
                                }
                            }
                        }
                        if(start_row_index != -1 && count > 0){
                            rowIndexPair.add(new FT(start_row_index, start_row_index + count));
                        }
                    }
	        	
                    // For each column slice the column ranges are built fresh from its start
                    // boundary.
                    for (int ci = 1, len = pageColumnIndexList.size(); ci < len; ci++) {
                        List columnIndexPair = new ArrayList();	//本页对应的ReportPage用那些列的左右

                        int pageColStartIdx = ((IdxHeaderFooter) pageColumnIndexList.get(ci - 1)).getIndex();	//本次循环用的列的开始坐标
                        int pageColEndIdx = ((IdxHeaderFooter) pageColumnIndexList.get(ci)).getIndex();	//本次循环用的列的结束坐标
	        		
                        // 重复列 合 同本页起始列 列左右信息
                        if(((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getHeadRepeatList() != null){
                            IntList head_row_repeat_list = ((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getHeadRepeatList();
                            int count = 0;
                            int start_row_index = -1;
                            for(int head_repeat_idx = 0; head_repeat_idx < head_row_repeat_list.size(); head_repeat_idx++){
                                if(head_repeat_idx == 0){
                                    start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                    count++;
                                } else{
                                    if(head_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                        count++;
                                    } else{
                                        columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                                        start_row_index = head_row_repeat_list.get(head_repeat_idx);
                                        count = 1;
                                    }
                                }
                            }
                            if(start_row_index != -1 && count > 0){
                                columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                            }
                        }
                        // An empty column slice adds no range of its own.
                        if(pageColEndIdx > pageColStartIdx){
                            columnIndexPair.add(new FT(pageColStartIdx, pageColEndIdx));
                        }
                        // Footer repeat column runs are appended after the slice's own columns.
                        if(((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getFooterRepeatList() != null){
                            IntList foot_row_repeat_list = ((IdxHeaderFooter) pageColumnIndexList.get(ci-1)).getFooterRepeatList();
                            int count = 0;
                            int start_row_index = -1;
                            for(int head_repeat_idx = 0; head_repeat_idx < foot_row_repeat_list.size(); head_repeat_idx++){
                                if(head_repeat_idx == 0){
                                    start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                    count++;
                                } else{
                                    if(foot_row_repeat_list.get(head_repeat_idx) == start_row_index + count){
                                        count++;
                                    } else{
                                        columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                                        start_row_index = foot_row_repeat_list.get(head_repeat_idx);
                                        count = 1;
                                    }
                                }
                            }
                            if(start_row_index != -1 && count > 0){
                                columnIndexPair.add(new FT(start_row_index, start_row_index + count));
                            }
                        }
	        		
                        // Every page in this row slice shares rowIndexPair, built once above.
                        dealWithReportPage(rowIndexPair, columnIndexPair, pageNumber, ci, ri);
					
                        pageNumber++;
                    }
                }
                break;
        }
        // Logged once, after every page has been added to reportPageList.
        FRContext.getLogger().log(Level.INFO,
                Inter.getLocText("INFO-Page_is_Generated"));
    }
    
    /*
     * 组织一分页参数下的页数据.
     */
    private void dealWithReportPage(List rowIndexPair, List columnIndexPair, int pageNumber, int pageColumnIndex, int pageRowIndex){
        // The page gets an empty PageInfo, the possibly null paper setting, and the row and column
        // ranges in the order they were built.
        ReportPage reportPage = new ReportPage(
                this.showReport, 
                new PageInfo(),		//暂无data
                this.setting,		//可以为null
                (FT[]) rowIndexPair.toArray(new FT[rowIndexPair.size()]), 
                (FT[]) columnIndexPair.toArray(new FT[columnIndexPair.size()]),
                pageColumnIndex,
                pageRowIndex);
        // Example: with a first page number of 1, the page generated at index 0 is numbered 1.
        int currentPageNumber = pageNumber + this.reportSettings.getFirstPageNumber();
        // Reads the total set by dealWithPageInfor, which is why it must run before generatePages.
        int totalPages = this.pageCount;
        
        //set currentPageNumber & totalPage
        reportPage.setCurrentPageNumber(currentPageNumber);
        //totalPage
        reportPage.getPageInfo().setTotalPages(totalPages);

        // Pages are kept in the order requested, which getReportPages returns.
        reportPageList.add(reportPage);
    }
    

    // 记录要截断列或行的索引,扩展化记录可在不可随意分页的行或列处分页,以及重复列或行是否存在
    private static class IdxHeaderFooter{
        /**
         * Start index of a page slice in columns or rows; the closing entry holds the total count
         * and marks the end of the last slice.
         */
        private int idx ; 
        /**
         * Column or row indexes, not repeat values, drawn before the slice's own range; null when
         * none.
         */
        private IntList headerRepeatList;
        /**
         * Indexes drawn after the slice's own range; the pagination loops remove entries from this
         * same list after it is stored, and null means none.
         */
        private IntList footerRepeatList;

        /**
         * Used for plain boundaries and closing boundaries, which repeat nothing.
         */
        public IdxHeaderFooter(int index){
            this(index, null, null);
        }
		
        public IdxHeaderFooter(int idx, IntList headerRepeatList, IntList footerRepeatList){
            this.idx = idx;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }
		
        public int getIndex(){
            return this.idx;
        }
		
        public IntList getHeadRepeatList(){
            return this.headerRepeatList;
        }

        public IntList getFooterRepeatList(){
            return this.footerRepeatList;
        }
    }

}
