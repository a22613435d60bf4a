/*
 * Reads an Excel workbook in the binary format through the bundled POI classes. It either rebuilds
 * the workbook as a report workbook or pushes its values into a result that has already been
 * computed. generate walks every sheet and copies the print setup and margins into the report
 * settings. It then visits every present row and cell and turns each cell into a cell element that
 * keeps its merged span and a style built by createStyle. A private BookFactory decides whether
 * the sheets become template sheets or result sheets. importExcel and importExcel2Book parse a
 * template copy and use it to overwrite the widget cells of an executed result, which is then
 * recalculated, verified and submitted.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FineBook;
import com.fr.report.Margin;
import com.fr.report.RWorkBook;
import com.fr.report.RWorkSheet;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.TableDataSource;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.core.FormReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.core.ExcelUtils;
import com.fr.report.write.ValueVerifier;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDataFormat;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPalette;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.hssf.util.HSSFColor;
import com.fr.third.org.apache.poi.hssf.util.Region;
import com.fr.third.org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.web.core.WebUtils;

import java.awt.Color;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/*
 * Excel导入器，把excel表格导入成report
 */
public class ExcelImporter extends AbstractImporter {
    
    /**
     * Builds the book with ResultBookFactory, so the cast to RWorkBook matches the book that
     * factory creates.
     */
    public RWorkBook generateResult(InputStream ins) throws Exception {
        return (RWorkBook) generate(ins, new ResultBookFactory());
    }
    
    /**
     * Builds the book with TemplateBookFactory, whose book is a WorkBook, so the cast holds.
     */
    public WorkBook generateTemplate(InputStream ins) throws Exception {
    	return (WorkBook) generate(ins, new TemplateBookFactory());
    }
    
    /**
     * Holds the work shared by both public generators. The factory creates the book first and adds
     * one child report per sheet in sheet order, so the returned book already holds every sheet
     * under its Excel name.
     */
    private FineBook generate(InputStream ins, BookFactory bf) throws Exception {
        //读HSSF，创建一个POI的文件系统，里面装Excel的任何信息
        POIFSFileSystem poifs = new POIFSFileSystem(ins);
        HSSFWorkbook hssfbook = new HSSFWorkbook(poifs);
        FineBook book = bf.getBookInstance();
       
        for (int i = 0, sc = hssfbook.getNumberOfSheets(); i < sc; i++) {
        	
            HSSFSheet sheet = hssfbook.getSheetAt(i);
            // Creating the child report also registers it in the book under the sheet's name.
            Report report = bf.getChildReportInstance(hssfbook.getSheetName(i));
            
            // pageSetting
            ReportSettings pageSetting = report.getReportSettings();
            HSSFPrintSetup hssfps = sheet.getPrintSetup();
            // HEAD
            double headerStretch = hssfps.getHeaderMargin();
            // The header margin is stored as the header height without any unit conversion, and
            // the footer below is handled the same way.
            pageSetting.setHeaderHeight(headerStretch);

            // TAIL
            double footerStretch = hssfps.getFooterMargin();
            pageSetting.setFooterHeight(footerStretch);

            // PageOrien
            if (hssfps.getLandscape()) {
                // Landscape maps to orientation 1 and portrait maps to 0.
                pageSetting.setOrientation(1);
            } else {
                pageSetting.setOrientation(0);
            }

            // PageOrder
            if (hssfps.getLeftToRight()) {
                // Left-to-right page order maps to 1 and any other order maps to 0.
                pageSetting.setPageOrder(1);
            } else {
                pageSetting.setPageOrder(0);
            }

            // Margins
            Margin margins = pageSetting.getMargin();

            // Each of the four sheet margins is copied unchanged into the report's margin object.
            margins.setTop(sheet.getMargin(HSSFSheet.TopMargin));
            margins.setLeft(sheet.getMargin(HSSFSheet.LeftMargin));
            margins.setBottom(sheet.getMargin(HSSFSheet.BottomMargin));
            margins.setRight(sheet.getMargin(HSSFSheet.RightMargin));

            int lastRow = sheet.getLastRowNum(),
                    firstRow = sheet.getFirstRowNum();
            for (int r = firstRow, rc = lastRow; r <= rc; r++) {
                HSSFRow row = sheet.getRow(r);
                // Rows that were never created come back null and keep the report's default
                // height. For the other rows, the Excel height is divided by the constant below
                // and truncated, so a height of 300 becomes 19.
                if (row == null) {
                    continue;
                }
                // Excel行高换算成像素
                report.setRowHeight(r, (int) (row.getHeight() / 15.207675329298683));
                int lastCol = row.getLastCellNum();
                int firstCol = row.getFirstCellNum();
                // A negative first index is clamped to 0, so getColumnWidth and getCell are never
                // asked for a negative column.
                firstCol = Math.max(0, firstCol);
                for (int c = firstCol, cc = lastCol; c <= cc; c++) {
                    // The column width is written again for each row that reaches this column. A
                    // stored width of exactly 8 leaves the report column untouched. Otherwise the
                    // width is divided and truncated, so 2560 / 34.742 ≈ 73.7 becomes 73.
                    if (sheet.getColumnWidth((short) c) != 8) {
                        report.setColumnWidth(c, (int) (sheet.getColumnWidth((short) c) / 34.742));
                    }
                    // A missing cell produces no element.
                    HSSFCell cell = row.getCell((short) c);
                    //合并单元格时，被合并区域中除左上角外的单元格不再生成
                    if (cell != null&&!isHiddenMergedCell(sheet,c,r)) {
                        // A null result means the cell lies in no merged region, and the element
                        // then spans one column and one row.
                        int mergetColumnRow[]=getMergetColumnRow(sheet,c,r);
                        int mergecolumn=1;
                        int mergerow=1;
                        if (mergetColumnRow!=null) {
                            mergecolumn=mergetColumnRow[0];
                            mergerow=mergetColumnRow[1];
                        }
                        // The value comes from ExcelUtils. The style is set after the element is
                        // added, and it is built from the same POI cell.
                        CellElement ce = new DefaultCellElement(c, r,mergecolumn,mergerow, ExcelUtils.getHSSFCellValue(cell));
                        report.addCellElement(ce, false);
                        ce.setStyle(createStyle(hssfbook, cell));
                    }
                }
            }
        }
        // The stream is closed here, after every sheet has been read.
        ins.close();
        return book;
    }

    /**
     * 判断单元格是否位于合并区域中且不是该区域左上角的单元格。
     */
    private boolean isHiddenMergedCell(HSSFSheet sheet, int c, int r) {
        Region region;
        // Regions are scanned in index order, and the answer comes from the first region that
        // contains the cell. That region's top-left corner gives false and any other covered cell
        // gives true. A cell outside every region is not hidden.
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            region = sheet.getMergedRegionAt(k);
            if ((region.getColumnFrom() <= c) && (region.getColumnTo() >= c)
                    && (region.getRowFrom() <= r) && (region.getRowTo() >= r)) {

                if ((region.getColumnFrom() == c) && (region.getRowFrom() == r)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 获取单元格所在合并区域的列数和行数，未合并时返回null。
     */
    private int[] getMergetColumnRow(HSSFSheet sheet,int c,int r){
        Region region;
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            region = sheet.getMergedRegionAt(k);
            if ((region.getColumnFrom() <= c) && (region.getColumnTo() >= c)
                    && (region.getRowFrom() <= r) && (region.getRowTo() >= r)) {
                
                // The span counts both ends, so a region from column 2 to 4 and row 5 to 6 gives
                // {3, 2}. As in isHiddenMergedCell, only the first region that contains the cell
                // counts.
                return new int[] {region.getColumnTo()-region.getColumnFrom()+1,region.getRowTo()-region.getRowFrom()+1};
               
            }
        }
        return null;
    }

    /**
     * Starts from the shared default style and reassigns the result of each derive call to style.
     * Any exception in the number format step is caught and logged, and the format of the default
     * style is then kept. Font, fill, alignment, wrap, rotation and borders are still applied
     * after such an exception.
     */
    private Style createStyle(HSSFWorkbook workbook, HSSFCell cell) {    
        Style style = Style.DEFAULT_STYLE;
        HSSFCellStyle hssfcs = cell.getCellStyle();
        try {
             //FORMAT
            short indext = hssfcs.getDataFormat();
            // The format index stored in the cell style is resolved to its pattern text through
            // the workbook's data format table.
            HSSFDataFormat df = workbook.createDataFormat();
            String format = df.getFormat(indext);
            if (format != null) {
                Format fm=null;
                // '@' is Excel's text format and becomes TextFormat. GENERAL, written in any case,
                // derives a null format.
                if (format.equals("@")) {
                    fm = TextFormat.getInstance();
                }else if (format.toUpperCase().equals("GENERAL")) {
                    //GENERAL就是默认的格式
                    fm = null;
                }else {
                    //过滤掉 _( 这样的表示
                    format=format.trim();
                    // A pattern that ends in '_' loses only that last character, so '#,##0_'
                    // becomes '#,##0'. Other patterns are cut at the first '_);' and then lose a
                    // leading '_(*'.
                    if (format.endsWith("_")) {
                        format=format.substring(0, format.length()-1);
                    }else {
                        // For example, '_(* #,##0.00_);_(* (#,##0.00)' is cut to '_(* #,##0.00'
                        // and then to ' #,##0.00'. The check further down reduces that to
                        // '#,##0.00'.
                        int findex=format.indexOf("_);");
                        if (findex!=-1) {
                            format=format.substring(0, findex);
                        }
                        if (format.startsWith("_(*")) {
                            format=format.substring(3);
                        }
                    }
                    
                    //如果是 ~#,##0_ ~，也就是取#,##0就行了
                    if (format.indexOf("#,##0_")!=-1) {
                        // Any pattern that still contains '#,##0_' collapses to exactly '#,##0'.
                        format="#,##0";
                    }
                    //如果包含#,##0.00，也就是取#,##0.00就行了
                    if (format.indexOf("#,##0.00")!=-1){
                        // Any pattern that contains '#,##0.00' anywhere is replaced by exactly
                        // '#,##0.00', and all surrounding text and sections are dropped.
                        format="#,##0.00";
                    }
                    
                    //有正负数的需要过滤下
                    int str;
                    // Only the first '+' is removed, so '+0.00' becomes '0.00'.
                    if ((str = format.indexOf("+")) != -1) {
                        format = format.substring(0, str) + format.substring(str + 1);
                    }
                    
                    DecimalFormat dfm=new DecimalFormat();
                    // applyPattern throws IllegalArgumentException for patterns DecimalFormat
                    // cannot parse. That exception reaches the catch below, and then no format is
                    // derived.
                    dfm.applyPattern(format);
                    fm=dfm;
  
                }
                // This runs for every non-null pattern, so text, GENERAL and decimal patterns all
                // replace the default style's format.
                style = style.deriveFormat(fm);
            }
        } catch (Exception e) {
            System.err.println("Excel format pattern not supported by java: ");
            e.printStackTrace();
        }

        /*
         * FRFont set
         */
        HSSFFont font = workbook.getFontAt(hssfcs.getFontIndex());
        // Bold adds 1 and italic adds 2, so a bold italic font gives style 3.
        int fontStyle = 0;
        if (font.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
            fontStyle++;
        }
        if (font.getItalic()) {
            fontStyle += 2;
        }
        // Points are scaled by 4/3 in integer arithmetic with the multiplication done first. So 11
        // pt gives 44 / 3 = 14, and 9 pt gives 12.
        int fontSize = font.getFontHeightInPoints()*4/3;
        FRFont frfont = FRFont.getInstance(font.getFontName(), fontStyle, fontSize);
        // With a Chinese locale, a font that cannot draw the character 宋 is swapped for 宋体 with
        // the same style and size.
        if(FRContext.getLocale().equals(Locale.CHINA) && !frfont.canDisplay('宋')){
        	frfont = FRFont.getInstance("宋体", fontStyle, fontSize);
        }
        
        // A null colour, which comes from an automatic colour or an index missing from the
        // palette, keeps the font's own foreground.
        Color color = createColor(workbook, font.getColor());
        if (color != null) {
            frfont = frfont.applyForeground(color);
        }
        if (font.getStrikeout()) {
            frfont = frfont.applyStrikethrough(true);
        }
        
        //下划线处理
        if (font.getUnderline() == HSSFFont.U_NONE) {
            // No underline maps to 0, single or single-accounting maps to 1, and double or
            // double-accounting maps to 6. Any other underline code leaves the font's underline as
            // it was.
            frfont = frfont.applyUnderline(0);
        } else if (font.getUnderline() == HSSFFont.U_SINGLE || font.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
            frfont = frfont.applyUnderline(1);
        }else if (font.getUnderline() == HSSFFont.U_DOUBLE || font.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
            frfont = frfont.applyUnderline(6);
        }
        style = style.deriveFRFont(frfont);
        /*
         * Background Color
         */
        Color fgColor = createColor(workbook, hssfcs.getFillForegroundColor());
        // Only the fill foreground colour is used as the cell background. An automatic colour
        // leaves the default background.
        if (fgColor != null) {
            style = style.deriveBackground(ColorBackground.getInstance(fgColor));
        }
        /*
         * Horizontal
         */
        short _h = hssfcs.getAlignment();
        // Centre maps to 0 and right maps to 4. Every other value, left included, maps to 2.
        if (_h == HSSFCellStyle.ALIGN_CENTER) {
            style = style.deriveHorizontalAlignment(0);
        } else if (_h == HSSFCellStyle.ALIGN_RIGHT) {
            style = style.deriveHorizontalAlignment(4);
        } else {
            style = style.deriveHorizontalAlignment(2);
        }

        /*
         * Vertical
         */
        short _v = hssfcs.getVerticalAlignment();
        // Top maps to 1 and bottom maps to 3. Anything else, centre included, maps to 0.
        if (_v == HSSFCellStyle.VERTICAL_TOP) {
            style = style.deriveVerticalAlignment(1);
        } else if (_v == HSSFCellStyle.VERTICAL_BOTTOM) {
            style = style.deriveVerticalAlignment(3);
        } else {
            style = style.deriveVerticalAlignment(0);
        }
        /*
         * TextWrap
         */
        if (hssfcs.getWrapText()) {
            // Wrapping text maps to text style 0 and non-wrapping text maps to 1.
            style = style.deriveTextStyle(0);
        } else {
            style = style.deriveTextStyle(1);
        }

        //旋转
        style = style.deriveRotation(hssfcs.getRotation());

        //边框
        Color topBorderColor = createColor(workbook, hssfcs.getTopBorderColor());
        Color leftBorderColor = createColor(workbook, hssfcs.getLeftBorderColor());
        Color bottomBorderColor = createColor(workbook, hssfcs.getBottomBorderColor());
        Color rightBorderColor = createColor(workbook, hssfcs.getRightBorderColor());
        // Each side gets its mapped line style. A side whose colour resolves to null keeps the
        // border colour of the style built up to this point.
        return style.deriveBorder(getBorderStyle(hssfcs.getBorderTop()), topBorderColor == null ?  style.getBorderTopColor() : topBorderColor, //
                getBorderStyle(hssfcs.getBorderBottom()), bottomBorderColor == null ? style.getBorderBottomColor() : bottomBorderColor, //
                getBorderStyle(hssfcs.getBorderLeft()), leftBorderColor == null ? style.getBorderLeftColor() : leftBorderColor, //
                getBorderStyle(hssfcs.getBorderRight()), rightBorderColor == null ? style.getBorderRightColor() : rightBorderColor);
    }
    
    /**
     * Looks the index up in the workbook's custom palette. Returns null for an index with no
     * colour and for Excel's automatic colour, so callers fall back to the colours they already
     * have. Any other index gives an AWT colour built from its RGB triplet.
     */
    private Color createColor(HSSFWorkbook hssfWorkbook, short index) {
        HSSFPalette palette = hssfWorkbook.getCustomPalette();
        HSSFColor hssfColor = palette.getColor(index);
        if (hssfColor == null) {
            return null;
        } else if (hssfColor instanceof HSSFColor.AUTOMATIC) {
            return null;// 处理自动颜色，直接返回null吧。
        }	

        short[] rgb = hssfColor.getTriplet();
        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    // Excel的边框类型1到13与报表的线型编号一一对应，其余当作无边框
    private int getBorderStyle(short border) {
        switch (border) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            default:
                return 0;
        }
    }
    
    /**
     * Executes the template for writing and gives each result sheet the template's sheet name. It
     * then copies the uploaded Excel values into the widget cells and recalculates each sheet.
     * Next, the verifiers of every FormReport are checked, and any verifier whose type is not 0
     * returns false before submission. Any exception, from parsing through submitting, also
     * returns false. True means submit returned normally.
     */
    public static boolean importExcel(TemplateWorkBook tpwork, Map parameterMap, InputStream excelInputStream) {
        try {
            ResultWorkBook workbook = tpwork.execute4Write(parameterMap);
            for (int i = 0; i < tpwork.getReportCount(); i++) {
                workbook.setReportName(i, tpwork.getReportName(i));
            }

            importExcel2Book(workbook, tpwork, excelInputStream, parameterMap);

            int reportCount = workbook.getReportCount();
            for (int i = 0; i < reportCount; i++) {
                Report report = workbook.getReport(i);
                if (!(report instanceof FormReport)) {
                    continue;
                }
                ValueVerifier[] verifiers = ((FormReport) report).checkValueVerifiers();
                for (int j = 0; j < verifiers.length; j++) {
                    if (verifiers[j].getType() != 0) {
                        return false;
                    }
                }
            }

            ReportUtils.submit(workbook, tpwork, WebUtils.dealWithReportParameters(tpwork, parameterMap));

        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * 模板执行导入excel
     * 
     * @param rresult 结果集的workBook
     * @param ds 模板的workBook
     * @param inputStream 输入流
     * @param parameterMap 重新计算时使用的参数
     */
    public static void importExcel2Book(ResultWorkBook rresult, TableDataSource ds, InputStream inputStream, Map parameterMap) throws Exception {
        // The Excel file is parsed into a new template workbook, which is only read from and never
        // submitted.
        TemplateWorkBook workBook = new ExcelImporter().generateTemplate(inputStream);//导入这个对象的时候把值覆盖了。

        if (workBook == null) {
            return;
        }
        if (workBook == null || rresult == null) {
            return;
        }

        int min = 0;
        // Sheets are paired by index, not by name, and extra sheets on either side are ignored.
        // With 3 result sheets and 2 Excel sheets, only the first 2 are updated.
        min = Math.min(workBook.getReportCount(), rresult.getReportCount());
        Report templateReport;
        ResultReport rr;
        Iterator it;
        for (int i = 0; i < min; i++) {
            templateReport = workBook.getReport(i);
            rr = rresult.getResultReport(i);
            if (templateReport == null || rr == null) {
                continue;
            }
            // 对每个sheet取值
            it = rr.cellIterator();
            // Cells are matched by the same column and row in the parsed sheet, so input values in
            // the Excel file must sit at the coordinates of the result sheet's widget cells.
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                //只处理带控件的单元格，Excel中对应值为空时保留原值
                if (ce.getWidget() != null) {
                    Object readValue = templateReport.getCellValue(ce.getColumn(), ce.getRow());
                    if (readValue != null) {
                        ce.setValue(readValue);
                    }
                }
            }
            //按照导入的值重新计算一遍
            rr.recalculate(parameterMap);
        }
    }

    /**
     * Produces a template WorkBook whose sheets are WorkSheets. One factory instance owns one
     * book, and each getChildReportInstance call appends a new sheet under the given name.
     */
    private static class TemplateBookFactory implements BookFactory {
    	private TemplateWorkBook book;
        private TemplateBookFactory(){
        	book = new WorkBook();
        }
        
         public FineBook getBookInstance() {
            return book;
        }
        
        public Report getChildReportInstance(String name) {
        	WorkSheet tr = new WorkSheet();
            book.addReport(name, tr);
            return tr;
        }
    }
    
    /**
     * Works like TemplateBookFactory but builds an RWorkBook of RWorkSheets, which generateResult
     * casts back.
     */
    private static class ResultBookFactory implements BookFactory {
        private ResultWorkBook book;
        
        private ResultBookFactory(){
            this.book = new RWorkBook();
        }
        
        public FineBook getBookInstance() {
            return book;
        }
        
        public Report getChildReportInstance(String name) {
            RWorkSheet tr = new RWorkSheet();
            book.addReport(name, tr);
            return tr;
        }
    }
    
    /**
     * Lets generate build either kind of book. getBookInstance returns the book being filled, and
     * each getChildReportInstance call creates and registers one sheet.
     */
    private static interface BookFactory {
    	public FineBook getBookInstance();
    	public Report getChildReportInstance(String name);
    }
}
