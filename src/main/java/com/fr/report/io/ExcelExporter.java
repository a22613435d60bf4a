/*
 * Converts a computed report workbook into an Excel binary workbook through the bundled POI HSSF
 * API and writes it to a stream. export resets the per-run caches and calls exportBook, which
 * unwraps each report and cuts it into blocks of at most EXCELCOLS columns by EXCELROWS rows;
 * innerExportReport and iterateReport turn each block into one sheet with print setup, values,
 * styles, merged regions and drawn float elements. Formula cells are only collected during that
 * pass and receive their formulas afterwards in export, before optional write protection and the
 * final write. Fonts, cell styles, the data format and custom palette slots are cached in instance
 * fields tied to the workbook of the current export, so one instance must not run two exports at
 * the same time.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.core.GraphHelper;
import com.fr.chart.ChartCollection;
import com.fr.chart.ChartPainter;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.DefaultCellElement;
import com.fr.report.FloatElement;
import com.fr.report.Margin;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.RWorkSheet;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportSettings;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;
import com.fr.report.io.core.ExcelExporterReport;
import com.fr.report.painter.shape.LineShapePainter;
import com.fr.report.painter.shape.OvalShapePainter;
import com.fr.report.painter.shape.ShapePainter;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics;
import com.fr.third.org.apache.poi.hssf.usermodel.EscherGraphics2d;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFDataFormat;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFooter;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFHeader;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPalette;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPatriarch;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRichTextString;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFTextbox;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.hssf.util.HSSFColor;
import com.fr.third.org.apache.poi.hssf.util.Region;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Clob;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Excel导出器
 */
public class ExcelExporter extends AbstractAppExporter {
	public static final String TYPE_SIMPLE = "simple";
	public static final String TYPE_PAGE = "page";
	public static final String TYPE_PAGETOSHETT = "sheet";
    public static final String TYPE_LARGEDATA_PAGE = "ldpage";

	/**
	 * Shared style for cells whose Style is null; created on first need by createHSSFCellStyle and
	 * cleared by export, because a cell style belongs to the workbook that created it.
	 */
	private HSSFCellStyle
		defaultHSSFCellStyle = null; //默认单元格样式

	/**
	 * Maps each Font already converted to its HSSFFont in the current workbook; looked up by
	 * equals in createHSFFFont and emptied at the start of every export.
	 */
	private Hashtable hssfFontHash = new Hashtable(); // 所有字体列表
	/**
	 * Maps each report Style to the HSSFCellStyle built for it in the current workbook; emptied at
	 * the start of every export so no style of an earlier workbook is reused.
	 */
	private Hashtable hssfCellStyleHash = new Hashtable(); // 所有单元格样式列表

	/**
	 * Data format table of the current workbook, fetched once by getHSSFDataFormat and reset to
	 * null by export.
	 */
	private HSSFDataFormat format = null;

	/**
	 * Highest custom palette index written so far by getNearestColor; each new colour takes the
	 * next slot, so the first unmatched colour of an export lands in slot 9.
	 */
	private short colorIndex = 8;
	
    /**
     * Largest block of columns and rows put on one sheet; exportBook splits wider or longer
     * reports at these sizes, and iterateReport uses them to skip page breaks after the last Excel
     * column or row.
     */
    public static int EXCELCOLS = 256;
    public static int EXCELROWS = 65536;

    /**
     * 指定页面的页面设置，按报表序号对应一个 PaperSetting
     */
    protected List paperSettingList = null;


    /**
     * Without per-report paper settings every sheet takes paper size, margins and orientation from
     * its report's own settings.
     */
    public ExcelExporter() {
    	this(null);
    }
    

	/**
	 * The list is indexed by report position in the workbook; a missing or null entry, or a null
	 * field inside an entry, falls back to the report's settings in iterateReport.
	 */
	public ExcelExporter(List paperSettingList) {
		this.paperSettingList = paperSettingList;
	}


	/**
	 * 将报表对象导出到outputStream
	 * 
	 * @param outputstream
	 *            输出流对象
	 * @param book
	 *            待输出的工作薄
	 * @throws Exception
	 *             输出异常
	 */
	public void export(OutputStream outputstream, ResultWorkBook book)
			throws Exception {
		// Same as the three-argument export with the design flag false.
		export(outputstream, book, false);
	}

    /**
     * 将报表对象导出到outputStream
     *
     * @param outputstream      输出流对象
     * @param book  工作薄
     * @throws Exception 输出异常
     */
    public void export(OutputStream outputstream, ResultWorkBook book, boolean isDesign) throws Exception {
        if (book == null) throw new Exception("Report can not be null!");
        
        // Receives the reports of the book after PackedReport wrappers are removed, in book order.
        List list = new ArrayList();
        // Per-run caches are cleared because every HSSF style, font and format object created here
        // belongs to the new workbook below.
        defaultHSSFCellStyle = null;
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null; 
		colorIndex = 8;
		
		HSSFWorkbook hssfworkbook = new HSSFWorkbook();
		List cellList = new ArrayList();
		List cellformulaList = new ArrayList();
		// cellList and cellformulaList are filled in parallel: the formula at index i belongs to
		// the cell at index i.
		exportBook(book, hssfworkbook, cellList, cellformulaList, list, isDesign);
		// Formulas are set only after exportBook has created every sheet, so a formula can name a
		// sheet created after its own cell.
		if (cellList.size() > 0) {
			for (int i = 0; i < cellList.size(); i++) {
				HSSFCell cell = (HSSFCell) cellList.get(i);
				String formula = (String) cellformulaList.get(i);
				// If the parser keeps the formula text (ignoring case) it stays a formula;
				// otherwise it is stored as text with a leading "=", unless it looks like a sheet
				// reference such as "Sheet1!A1", which matches the pattern and is kept even when
				// the parser rewrites it.
				try {
					cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
					cell.setCellFormula(formula);
					// 公式没有被原样接受时按文本导出
					if (!formula.equalsIgnoreCase(cell.getCellFormula())
							&& (!formula.matches(".+![\\w&&[\\D]]+\\d+.*"))) {
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString("=" + formula));
					}
				} catch (Exception e) {
					// A formula the parser rejects is still exported, as text with its "="
					// restored, so one bad formula does not abort the export.
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(new HSSFRichTextString("=" + formula));
				}

			}
		}
				
		// 设置文件密码
		String pwd = null;
		// The password comes from the book's Excel export attributes; with no attributes or a
		// blank password the workbook is written without protection.
		ReportExportAttr attr = book.getReportExportAttr();
		if (attr != null && attr.getExcelExportAttr() != null) {
			pwd = attr.getExcelExportAttr().getPassword();
		}
		// Blank passwords are ignored. POI 3.0.2 cannot encrypt a file, so the password
		// write-protects the workbook (asked before changes are saved) before it is written.
		if (StringUtils.isNotBlank(pwd)) 
			hssfworkbook.writeProtectWorkbook(pwd, "");
			
		// The stream is flushed but not closed; the caller owns it.
		hssfworkbook.write(outputstream);
		outputstream.flush();

	}

	protected void exportBook(ResultWorkBook book, HSSFWorkbook hssfworkbook,
			List cellList, List cellformulaList, List list, boolean isDesign)
			throws Exception {
		// First pass builds the report list; a PackedReport may wrap another one, so unwrapping
		// repeats until a plain report remains and replaces entry i.
		int reportCount = book.getReportCount();
		for (int i = 0; i < reportCount; i++) {
            Report report = book.getReport(i);
            list.add(report);

            while (report instanceof PackedReport) {
                report = ((PackedReport) report).getPackee();
                list.set(i, report);
            }
        }

		// Second pass exports each report, splitting it into sheet-sized blocks.
		int totalCount = book.getReportCount();
		for (int k = 0; k < totalCount; k++) {
			
			ResultReport[] reportList = new ResultReport[1];
			reportList[0] = (ResultReport) list.get(k);

			// 没有单元格时只保留浮动元素，并补一个空单元格
			if (reportList[0].cellIterator().hasNext() == false) {
				// A report with no cells is replaced by a blank sheet that keeps only its float
				// elements and gets one empty cell at the top left, so the block loop below still
				// has a cell to size from.
				RWorkSheet ws = new RWorkSheet();
				
				Iterator it = ((ResultReport) reportList[0]).floatIterator();
				while (it.hasNext()) {
					ws.addFloatElement((FloatElement) it.next());
				}
				reportList[0] = ws;
				reportList[0].addCellElement(new DefaultCellElement(0, 0, ""));
			}
			
			// p walks the top-left corner of each block: columns in steps of EXCELCOLS, and for
			// each column step all row steps of EXCELROWS.
			Point p = new Point(0, 0);
			int maxColumn = reportList[0].getColumnCount();
			int maxRow = reportList[0].getRowCount();
			int pageIndex = 1;
			ExcelExporterReport exportReport;
			
			// Example: 300 columns and 70000 rows give four blocks, named "R", "R_2", "R_3" and
			// "R_4"; pageIndex is not reset between column steps, so names stay unique within the
			// report.
			while (p.x < maxColumn) {
				p.y = 0;
				while (p.y < maxRow) {
					// The last block in each direction takes only the remaining columns or rows.
					exportReport = new ExcelExporterReport(reportList[0], p.x,
							p.y, Math.min(maxColumn - p.x, EXCELCOLS), Math.min(
									maxRow - p.y, EXCELROWS));

					// k is the report index, which selects the matching entry of paperSettingList
					// for every block of that report.
					innerExportReport(exportReport,
							book.getReportExportAttr(),
							book.getReportName(k)
									+ (pageIndex == 1 ? "" : "_" + pageIndex),
							hssfworkbook, cellList, cellformulaList, k);

					p.y += EXCELROWS;
					pageIndex++;
				}
				p.x += EXCELCOLS;
			}
		}		
	}


	protected void innerExportReport(Report pe, ReportExportAttr attr,
			String name, HSSFWorkbook hssfworkbook, List cellList,
			List formulaList, int k) throws Exception {
		// Without export attributes no sheet protection is applied, and iterateReport treats
		// hidden rows and columns as exported.
		ExcelExportAttr exportAttr = attr == null ? null : attr
				.getExcelExportAttr();

		// The new sheet is always the last one, which setSheetName relies on when it names sheet
		// count minus one.
		HSSFSheet hssfsheet = hssfworkbook.createSheet();
		// 设置sheet的保护密码
		if (exportAttr != null
				&& StringUtils.isNotEmpty(exportAttr.getProtectedWord()))
			hssfsheet.protectSheet(exportAttr.getProtectedWord());
		// 为了防止同名,不断加下划线和数字
		setSheetName(hssfworkbook, name);
		iterateReport(pe, hssfsheet, hssfworkbook, cellList, formulaList,
				exportAttr, k);
	}

	/**
	 * Renames the most recently created sheet, appending suffixes until the name is free.
	 */
	private void setSheetName(HSSFWorkbook hssfworkbook, String name) {
		int start = 1;
		
		// 如果有重复的sheet名字,那么添加_数字
		while (hssfworkbook.getSheet(name) != null) {
			// Suffixes accumulate: if "A" and "A_1" exist, the name becomes "A_1_2", because each
			// try appends to the last tried name.
			name = name + "_" + start;
			start++;
		}
		hssfworkbook.setSheetName(hssfworkbook.getNumberOfSheets() - 1, name);
	}

	private void iterateReport(Report pe, HSSFSheet hssfsheet,
			HSSFWorkbook hssfworkbook, List cellList, List formulaList,
			ExcelExportAttr exportAttr, int k) throws Exception {

		// Sheet page setup comes from the report settings, overridden per report by
		// paperSettingList.
		ReportSettings reportSettings = ReportUtils.getReportSettings(pe);
		short printpaperSize = HSSFPrintSetup.A4_PAPERSIZE;

		// Default width for columns that no cell reaches; columns reached by a cell get an
		// explicit width or are hidden below.
		hssfsheet.setDefaultColumnWidth((short) 9);// 9 characters wide
		hssfsheet.setHorizontallyCenter(reportSettings.isHorizontalCenterOnPage());
		hssfsheet.setVerticallyCenter(reportSettings.isVerticalCenterOnPage());

		HSSFPrintSetup printSetup = hssfsheet.getPrintSetup();

		// 设置页面大小, 只应用有限的纸张类型
		PaperSize paperSize = null;
		Margin margin = null;
		int orientation = -1;
		// Only an entry at index k is used; a short list leaves later reports on their own
		// settings.
		if (paperSettingList != null && paperSettingList.size() > k) {
			PaperSetting ps = (PaperSetting) paperSettingList.get(k);
			if (ps != null) {
				paperSize = ps.getPaperSize(); 
				margin = ps.getMargin();
				orientation = ps.getOrientation();
			}
		}
		if (paperSize == null) {
			paperSize = reportSettings.getPaperSize();
		}
		if (margin == null) {
			margin = reportSettings.getMargin();
		}
		if (orientation == -1) {
			orientation = reportSettings.getOrientation();
		}
		
		// Each recognised PaperSize is mapped to a numeric paper code of the print setup; any
		// other size keeps the A4 default set above.
		if (paperSize.equals(PaperSize.PAPERSIZE_LETTER)) {
			printpaperSize = 5;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_HALFLETTER)) {
			printpaperSize = 2;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_TABLOID)) {
			printpaperSize = 3;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_LEDGER)) {
			printpaperSize = 4;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_LEGAL)) {
			printpaperSize = HSSFPrintSetup.LEGAL_PAPERSIZE;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A3)) {
			printpaperSize = 8;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A4)) {
			printpaperSize = HSSFPrintSetup.A4_PAPERSIZE;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A5)) {
			printpaperSize = HSSFPrintSetup.A5_PAPERSIZE;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_A6)) {
			printpaperSize = 70;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_B4)) {
			printpaperSize = 12;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_B5_JIS)) {
			printpaperSize = 13;
		} else if (paperSize.equals(PaperSize.PAPERSIZE_NOTE)) {
			printpaperSize = 18;
		}
		// Orientation value 1 means landscape, every other value portrait; page order value 1
		// prints left to right.
		printSetup.setPaperSize(printpaperSize);
		// 1 为横向
		if (orientation == 1) {
			printSetup.setLandscape(true);
		} else {
			printSetup.setLandscape(false);
		}

		// 设置页顺序
		if (reportSettings.getPageOrder() == 1) {
			printSetup.setLeftToRight(true);
		} else {
			printSetup.setLeftToRight(false);
		}

		// Margins are passed unchanged from the report's Margin values.
		hssfsheet.setMargin(HSSFSheet.TopMargin, margin.getTop());
		hssfsheet.setMargin(HSSFSheet.LeftMargin, margin.getLeft());
		hssfsheet.setMargin(HSSFSheet.BottomMargin, margin.getBottom());
		hssfsheet.setMargin(HSSFSheet.RightMargin, margin.getRight());

		// The header and footer heights double as their print margins.
		printSetup.setHeaderMargin(reportSettings.getHeaderHeight());
		printSetup.setFooterMargin(reportSettings.getFooterHeight());

		// 设置页眉
		if (reportSettings.getHeaderHeight() > 0) {
			// Only the first header and footer of the report are converted, and only when their
			// height is positive.
			ReportHF header = pe.getHeader(0);
			applyReportHFHeader(header, hssfsheet.getHeader());
		}
		// 设置页脚
		if (reportSettings.getFooterHeight() > 0) {
			ReportHF footer = pe.getFooter(0);
			applyReportHFFooter(footer, hssfsheet.getFooter());
		}
		
		// A freeze position is applied as column count and row count to freeze.
		if (pe.getReportPageAttr() != null) {
			if (pe.getReportPageAttr().getFreezeColumnRow() != null) {
				ColumnRow columnRow = pe.getReportPageAttr().getFreezeColumnRow();
				hssfsheet.createFreezePane(columnRow.getColumn(), columnRow.getRow());
			}
		}
		
		// Widths and heights come from the report's dynamic lists, in the report's own units, and
		// are scaled to Excel units when applied.
		DynamicValueList rowHeightList = ReportHelper.getRowHeightList(pe);
		DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(pe);

		// Highest column and row already sized; columns and rows are sized lazily as cell spans
		// reach beyond them.
		int maxCol = -1;//声明需求包括0，所以初始值为-1.
		int maxRow = -1;
		int col, row;
		Iterator elementIterator;
		
		HSSFRow currentRow = null;
		// One drawing patriarch per sheet holds all pictures, text boxes and shape groups of cells
		// and float elements.
		HSSFPatriarch hssfPatriarch = hssfsheet.createDrawingPatriarch();

		// 是否导出隐藏的行列
		boolean isExportHidedRow, isExportHidedColumn;
		// With no export attributes both flags are true, so values in zero-size rows and columns
		// are exported too.
		isExportHidedRow = exportAttr == null ? true : exportAttr
				.isExportHidedRow();
		isExportHidedColumn = exportAttr == null ? true : exportAttr
				.isExportHidedColumn();
		
		// Each cell element is handled in four steps: size new columns and rows, set page breaks,
		// write value and style over its span, then merge the span.
		elementIterator = pe.cellIterator();
		while (elementIterator.hasNext()) {
			CellElement element = (CellElement) elementIterator.next();
			col = element.getColumn();
			row = element.getRow();
			int columnSpan = element.getColumnSpan();
			int rowSpan = element.getRowSpan();
			int lastColumn = col + columnSpan - 1;
			int lastRow = row + rowSpan - 1;
			if (maxCol < lastColumn) {
				// Starts at 0 on the first element (maxCol is -1) and otherwise at maxCol, which
				// is sized once more; a width of zero or less hides the column instead of giving
				// it a width.
				for (int i = Math.max(0, maxCol); i <= lastColumn; i++) {
					//对于隐藏的列，对应columnWidthList中的值为0，不能用setColumnWidth不然显示不出来
					if (columnWidthList.get(i) <= 0) {
						hssfsheet.setColumnHidden((short) i, true);
					} else {
						// Width is scaled by a fixed factor into the units setColumnWidth expects
						// and cast to short.
						hssfsheet.setColumnWidth((short) i, (short) (columnWidthList.get(i) * 34.742));						
					}
				}
				maxCol = lastColumn;
			}

			if (maxRow < lastRow) {
				// Every row index up to the span's last row is created here, which is why
				// hssfsheet.getRow below never has to create a row; zero or negative heights hide
				// the row.
				for (int i = maxRow + 1; i <= lastRow; i++) {
					//对于隐藏的行，对应rowHeightList中的值为0，不能setHeight不然显示不出来
					HSSFRow newRow = hssfsheet.createRow(i);
					if (rowHeightList.get(i) <= 0) {
						newRow.setZeroHeight(true);				
					} else {
						newRow.setHeight((short) (rowHeightList.get(i) * 15.207675329298683));						
					}
				}
				maxRow = lastRow;
			}

			CellPageAttr cellPageAttr = element.getCellPageAttr();
			// A break before a column or row goes after the previous one; a break after the span
			// is skipped at the last Excel column or row.
			if (cellPageAttr != null) {
				if (cellPageAttr.isPageBeforeColumn())
					hssfsheet.setColumnBreak((short) (col - 1));
				if (cellPageAttr.isPageAfterColumn()
						&& lastColumn < EXCELCOLS - 1)
					hssfsheet.setColumnBreak((short) lastColumn);
				if (cellPageAttr.isPageBeforeRow())
					hssfsheet.setRowBreak(row - 1);
				if (cellPageAttr.isPageAfterRow() && lastRow < EXCELROWS - 1)
					hssfsheet.setRowBreak(lastRow);
			}

			// Cells without GUI attributes use the default attributes.
			CellGUIAttr cellAttr = element.getCellGUIAttr();
			if (cellAttr == null) {
				cellAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			// Non-printing cells are skipped after sizing: no Excel cells are created for them and
			// their span is not merged.
			if (!cellAttr.isPrintContent())
				continue;
			
			// 再在所占的单元格中标记单元格
			Style style = element.getStyle();
			// Every cell of the span is created and styled so borders and fill cover the whole
			// merged area; only the top-left cell gets the value.
			int startCol = col, endCol = col + columnSpan, startRow = row, endRow = row
					+ rowSpan;
			for (int c = startCol; c < endCol; c++) {
				for (int r = startRow; r < endRow; r++) {
					// currentRow is reused while consecutive cells stay on the same row.
					if (currentRow == null || currentRow.getRowNum() != r)
						currentRow = hssfsheet.getRow(r);

					HSSFCell currentCell = currentRow.createCell((short) c);
					currentCell.setEncoding(HSSFCell.ENCODING_UTF_16);
					// A top-left cell in a hidden row or column gets neither value nor style when
					// hidden rows or columns are not exported.
					if (c == startCol && r == startRow) {
						if (isExportHidedRow || pe.getRowHeight(r) != 0) {
							if (isExportHidedColumn || pe.getColumnWidth(c) != 0) {
								Object cellValue = element.getValue();

								// A null value becomes an empty string, so it goes through the
								// text branch and leaves the cell blank.
								if (cellValue == null) {
									cellValue = "";
								}
								// A formula kept in the result, or one with no result, is queued
								// for export's formula pass without its leading "="; otherwise its
								// result replaces it and is written like any other value.
								if (cellValue instanceof Formula) {
									if (((Formula) cellValue)
											.isReserveInResult()
											|| ((Formula) cellValue)
													.getResult() == null) {
										String formula = ((Formula) cellValue)
												.getContent();
										if (formula != null) {
											if (formula.startsWith("=")) {
												formula = formula
														.substring(1);
												cellList.add(currentCell);
												formulaList.add(formula);
											} else {
												cellList.add(currentCell);
												formulaList.add(formula);
											}
										}
									} else
										cellValue = ((Formula) cellValue)
												.getResult();
								} else if (cellValue instanceof byte[]) {
									// Bytes tagged with the image type are decoded into an image;
									// other bytes stay byte arrays and end in the toString branch.
									Object type = element
											.getAttribute(CellElementAttribute.ATT_TYPE);
									if (type != null
											&& ("image".equals((String) type)))
										cellValue = ImageIO
												.read(new ByteArrayInputStream(
														(byte[]) cellValue));

								} else if (cellValue instanceof Clob) {
									cellValue = Utils
											.clob2String((Clob) cellValue);
								} else if (cellValue instanceof BinaryObject) {
									// With show-as-image the image is used; otherwise data under
									// 5,000,000 bytes uses getValue, larger data uses its image if
									// one is produced, and else the BinaryObject itself falls to
									// the toString branch.
									BinaryObject obj = (BinaryObject) cellValue;
									Image image = null;
									if (cellAttr.isShowAsImage())
										cellValue = obj.getImage();
									else if (obj.getBytes().length < 5000000
											|| (image = obj.getImage()) != null)
										cellValue = image == null ? obj
												.getValue() : image;
								}

								// The style's format decides below whether text is tried as a
								// number.
								Format format = element.getStyle().getFormat();
								if (cellValue instanceof Formula) {
									// 公式已记入待设置列表
								} 
								else if (cellValue instanceof Number) {
									currentCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
									currentCell.setCellValue(((Number)cellValue).doubleValue());
								} else if (cellValue instanceof Boolean) {
									currentCell.setCellType(HSSFCell.CELL_TYPE_BOOLEAN);
									currentCell.setCellValue(((Boolean) cellValue).booleanValue());
								} else if (cellValue instanceof String
										|| cellValue instanceof Date) {

									// Strings and dates are formatted by the style, page number
									// placeholders are blanked, and literal "\n" sequences become
									// line breaks.
									String text = PaintUtils.valueToText(cellValue, style.getFormat());
									// 页码占位符不导出
									if (text.indexOf("$$totalPage_number") > -1
											|| text.indexOf("$$page_number") > -1)
										text = "";
									text = this.replaceNewLineChar(text);

									if (text != null) {
										// Text starting with "=" is queued as a formula without
										// the "=" rather than stored as text.
										if (text.startsWith("=")) {
											text = text.substring(1);
											cellList.add(currentCell);
											formulaList.add(text);
										} else {

											if (text.length() > 0) {

												// 数字格式的文本尝试按数值导出
												if(format  instanceof NumberFormat){
													// With a NumberFormat, text that parses as a double
													// is stored as a number: "12.5" becomes 12.5, while
													// "1,234" fails to parse and stays text.
													try{
														currentCell.setCellValue(Double.parseDouble(text));
														currentCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
													}catch(NumberFormatException ne){
														currentCell
															.setCellType(HSSFCell.CELL_TYPE_STRING);
														currentCell
															.setCellValue(text);
													}
												}else{
													currentCell
														.setCellType(HSSFCell.CELL_TYPE_STRING);
													currentCell
														.setCellValue(text);
												}
											}
										}
									}
								} else if (cellValue instanceof Painter || cellValue instanceof Image) {
									if(cellValue instanceof ChartCollection){
										
									}
									// The anchor runs from the span's top-left corner to the
									// top-left corner of the cell after the span, both with zero
									// offset, so the picture covers exactly the span.
									HSSFClientAnchor anchor = new HSSFClientAnchor(
											0, 0, 0, 0, (short) col, row,
											(short) (col + columnSpan), row
													+ rowSpan);
									if (cellValue != null) {
										
										anchor.setAnchorType(2);
										
										// The image is sized to the summed widths and heights of
										// the spanned columns and rows, plus one pixel each way.
										int width = columnWidthList
												.getRangeValue(col, col + columnSpan);
										int height = rowHeightList
												.getRangeValue(row, row + rowSpan);
										
										
										BufferedImage bufferedImage = GraphHelper
												.createBufferedImage(width + 1,
														height + 1,
														BufferedImage.TYPE_INT_ARGB);
										
										Graphics2D g2D = (Graphics2D) bufferedImage
												.createGraphics();
										
										// The painter or image is drawn with the cell style into
										// the ARGB image, then stored in the workbook as PNG.
										PaintUtils.paintContent(g2D,
														cellValue, style,
														width, height);
									
										bufferedImage.flush();
										g2D.dispose();
										
										hssfPatriarch.createPicture(anchor,
												loadPicture(bufferedImage,
														hssfworkbook));
									}
								} else if (cellValue != null) {
									// Any other value, such as undecoded bytes, is written through
									// toString with the same formula and number rules as strings.
									String text = cellValue.toString();
									if (text != null) {
										if (text.startsWith("=")) {
											cellList.add(currentCell);
											formulaList.add(text.substring(1));
										} else if (text.length() > 0) {
											text = this.replaceNewLineChar(text);
											if (format instanceof NumberFormat) {
												try {
													currentCell.setCellValue(Double.parseDouble(text));
													currentCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
												} catch (NumberFormatException ne) {
													currentCell
														.setCellType(HSSFCell.CELL_TYPE_STRING);
													currentCell
														.setCellValue(text);
												}
											} else {
												currentCell
													.setCellType(HSSFCell.CELL_TYPE_STRING);
												currentCell
													.setCellValue(text);
											}
										}
									}
								}
								// The style is only applied inside the hidden checks, so a skipped
								// top-left cell stays unstyled.
								currentCell
										.setCellStyle(createHSSFCellStyle(
												hssfworkbook, element.getStyle()));
							}
						}
					} else {
						// Non-top-left cells of the span receive the style only, so a merged area
						// keeps its borders and fill.
						currentCell.setCellStyle(createHSSFCellStyle(
								hssfworkbook, style));						

					}
				}
			}

			// merge
			if ((rowSpan > 1) || (columnSpan > 1)) {
				// Region takes first row, first column, last row, last column.
				Region cr = new Region(row, (short) col, row + rowSpan
						- 1, (short) (col + columnSpan - 1));
				hssfsheet.addMergedRegion(cr);
			}

		}

		// 将浮动元素输出
		Iterator it = pe.floatIterator();
		// Float elements become drawing objects anchored by cell plus offset; their start cell is
		// found by walking the column and row lists from the element's own cell.
		while (it.hasNext()) {
			FloatElement floatElement = (FloatElement) it.next();

			// 浮动元素的结束位置
			Point[] ps = ReportHelper.calculateLastColumnAndRowOfFloatElement(
					pe, floatElement);

			// ps[0] holds the end column and row of the element and ps[1] the remaining distance
			// into that end cell.
			Object first = floatElement.getValue();
			int longWidth = 0, longHeight = 0;
			int extraLeft = floatElement.getLeftDistance(), extraTop = floatElement
					.getTopDistance();
			int extraWidth = 0, extraHeight = 0;
			int extraCol = 0, extraRow = 0;
			int column, rowIndex;
			// A negative left distance walks left, adding column widths until the offset is no
			// longer negative.
			for (column = floatElement.getColumn(); extraLeft < 0 && column >= 0; column--) {
				extraLeft += columnWidthList.get(column);
				extraCol--;
			}
			// A distance larger than the current column walks right: with widths of 80, a left
			// distance of 200 from column 2 ends in column 4 with 40 left over.
			for (column = floatElement.getColumn(); extraLeft > columnWidthList
					.get(column)
					&& column <= maxCol; column++) {
				extraLeft -= columnWidthList.get(column);
				extraCol++;
			}
			// Rows use the same two walks with the row heights.
			for (rowIndex = floatElement.getRow(); extraTop < 0 && rowIndex >= 0; rowIndex--) {
				extraTop += rowHeightList.get(rowIndex);
				extraRow--;
			}
			for (rowIndex = floatElement.getRow(); extraTop > rowHeightList
					.get(rowIndex)
					&& rowIndex <= maxRow; rowIndex++) {
				extraTop -= rowHeightList.get(rowIndex);
				extraRow++;
			}
			// Offsets become fractions of the start cell, scaled to 1023 across and 255 down: the
			// 40 of 80 above gives 511.
			longWidth = (int) (new Double(extraLeft) / columnWidthList
					.get(floatElement.getColumn() + extraCol) * 1023);
			longHeight = (int) (new Double(extraTop) / rowHeightList
					.get(floatElement.getRow() + extraRow) * 255);
			// The end offset is scaled the same way against the width and height of the end cell.
			extraWidth = (int) (new Double(ps[1].x) / columnWidthList
					.get((short) (ps[0].x)) * 1023);
			extraHeight = (int) (new Double(ps[1].y) / rowHeightList
					.get(ps[0].y) * 255);

			// Offsets are clamped to 1023 and 255 so an offset never runs past its cell.
			HSSFClientAnchor anchor = new HSSFClientAnchor(
							longWidth < 1023 ? longWidth : 1023,
									longHeight < 255 ? longHeight : 255,
											extraWidth < 1023 ? extraWidth : 1023,
													extraHeight < 255 ? extraHeight : 255,
															(short) (floatElement.getColumn() + extraCol),
																	(int) floatElement.getRow() + extraRow,
																			(short) ps[0].x, (int) ps[0].y);

			// Shapes are drawn as vectors in a shape group that fills the anchor, painted through
			// Escher graphics.
			if (first instanceof ShapePainter) {
				ShapePainter shape = (ShapePainter) first;
				Style style = floatElement.getStyle();
				if(style == null) style = Style.DEFAULT_STYLE;
				
				// 转成绘图组
				HSSFShapeGroup hssfshapegroup = hssfPatriarch
						.createGroup(anchor);

				// Scale from the group's coordinate height to the anchor's height in points,
				// passed to the Escher graphics.
				float drawingScale = anchor
						.getAnchorHeightInPoints(hssfsheet)
						/ Math.abs(hssfshapegroup.getY2() - hssfshapegroup.getY1());

				EscherGraphics escherGraphics = new EscherGraphics(hssfshapegroup,
						hssfworkbook, Color.black, drawingScale);
				EscherGraphics2d graphics2D = new EscherGraphics2d(escherGraphics);
				graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				if (shape instanceof LineShapePainter) {
					LineShapePainter ls = (LineShapePainter) shape;
					graphics2D.setPaint(style.getFRFont().getForeground());
					// A positive arrow runs from bottom-left to top-right; any other line runs
					// from top-left to bottom-right.
					if (ls.isPositiveArrow()) {
						graphics2D.drawLine(hssfshapegroup.getX1(),
								hssfshapegroup.getY2(), hssfshapegroup.getX2(),
								hssfshapegroup.getY1());
					} else {
						graphics2D.drawLine(hssfshapegroup.getX1(),
								hssfshapegroup.getY1(), hssfshapegroup.getX2(),
								hssfshapegroup.getY2());
					}
					
				} else if (shape instanceof OvalShapePainter) {
					// Ovals and every other shape are filled with the style background, then
					// outlined in the font foreground colour.
					applyBackgroundToGraphic2d(graphics2D, style.getBackground());
					graphics2D.fillOval(hssfshapegroup.getX1(), hssfshapegroup
							.getY1(), hssfshapegroup.getX2()
							- hssfshapegroup.getX1(), hssfshapegroup.getY2()
							- hssfshapegroup.getY1());

					graphics2D.setPaint(style.getFRFont().getForeground());
					graphics2D
							.drawOval(hssfshapegroup.getX1(),
									hssfshapegroup.getY1(), hssfshapegroup
											.getX2()
											- hssfshapegroup.getX1(),
									hssfshapegroup.getY2()
											- hssfshapegroup.getY1());
				} else {
					applyBackgroundToGraphic2d(graphics2D, style.getBackground());
					graphics2D.fillRect(hssfshapegroup.getX1(), hssfshapegroup
							.getY1(), hssfshapegroup.getX2()
							- hssfshapegroup.getX1(), hssfshapegroup.getY2()
							- hssfshapegroup.getY1());

					// 设置前景色
					graphics2D.setPaint(style.getFRFont().getForeground());

					// 画四条边
					graphics2D
							.drawRect(hssfshapegroup.getX1(),
									hssfshapegroup.getY1(), hssfshapegroup
											.getX2()
											- hssfshapegroup.getX1(),
									hssfshapegroup.getY2()
											- hssfshapegroup.getY1());
				}

				graphics2D.dispose();
			} else if ((first instanceof String) || (first instanceof Number)) {

				// Strings and numbers become a text box filled with the background colour, white
				// unless the background is a plain colour, using the style font.
				String value = first.toString();
				Style style = floatElement.getStyle();
				if (style == null)
					style = Style.DEFAULT_STYLE;

				// 转成textbox

				HSSFTextbox textBox = hssfPatriarch.createTextbox(anchor);

				// 取得背景色
				Color bgColor = Color.white;
				Background background = style.getBackground();

				if (background != null
						&& background instanceof ColorBackground) {
					bgColor = ((ColorBackground) background).getColor();
				}
				textBox.setFillColor(bgColor.getRed(), bgColor.getGreen(),
						bgColor.getBlue());

				HSSFRichTextString richString = new HSSFRichTextString(value);
				richString.applyFont(createHSFFFont(hssfworkbook,
						style.getFRFont()));
				textBox.setString(richString);

			} else if (first instanceof Image) {
				// Images and chart renderings become pictures stored as PNG via loadPicture.
				Image image = (Image) first;
				if (image != null) {

					anchor.setAnchorType(2);
					hssfPatriarch.createPicture(anchor, loadPicture(
							GraphHelper.createBufferedImageFromImage(image),
							hssfworkbook));
				}
			} else if (first instanceof ChartPainter) {
				// The chart's selected glyph is painted at the float element's own size.
				ChartPainter chartPainter = (ChartPainter) first;
				if (chartPainter != null) {

					anchor.setAnchorType(2);
					Dimension2D dim = floatElement.getSize();
					hssfPatriarch
							.createPicture(anchor, loadPicture((BufferedImage) chartPainter
									.paint4Float(floatElement, chartPainter
											.getGlyph(chartPainter
													.getSelectedIndex()), (int) dim
											.getWidth(), (int) dim.getHeight()),
									hssfworkbook));
				}
			}
		}

	}

	
	/**
	 * Returns a palette index for the colour, treating null as white; an exact match at or below
	 * colorIndex is reused, otherwise the colour is written to the next custom slot.
	 */
	public short getNearestColor(HSSFWorkbook hssfworkbook, Color awtcolor) {
		if (awtcolor == null) {
			awtcolor = Color.WHITE;
		}
		
		HSSFPalette palette = hssfworkbook.getCustomPalette();
		HSSFColor hssfcolor = palette.findColor((byte) awtcolor.getRed(),
				(byte) awtcolor.getGreen(), (byte) awtcolor.getBlue());
		// Matches above colorIndex are not trusted, so a colour found only in a higher slot is
		// written again to a new slot.
		if (hssfcolor == null || hssfcolor.getIndex() > colorIndex) {
			colorIndex++;
			palette.setColorAtIndex(colorIndex, (byte) awtcolor.getRed(),
					(byte) awtcolor.getGreen(), (byte) awtcolor.getBlue());
			hssfcolor = palette.findColor((byte) awtcolor.getRed(),
					(byte) awtcolor.getGreen(), (byte) awtcolor.getBlue());
			if (hssfcolor == null) {
				hssfcolor = palette.findSimilarColor((byte) awtcolor.getRed(),
						(byte) awtcolor.getGreen(), (byte) awtcolor.getBlue());
			}
		}

		// If the new slot still cannot be found by exact colour, the closest palette colour is
		// used instead.
		return hssfcolor.getIndex();
	}

	/**
	 * Fills the left, centre and right header sections, each from its own element list, with
	 * header codes for date, time, page and page count.
	 */
	private void applyReportHFHeader(ReportHF rhf, HSSFHeader header) {
		String left = createHFString(rhf.getLeftList(), HSSFHeader.date(),
				HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages());
		header.setLeft(left);

		String center = createHFString(rhf.getCenterList(), HSSFHeader.date(),
				HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages());
		header.setCenter(center);

		String right = createHFString(rhf.getRightList(), HSSFHeader.date(),
				HSSFHeader.time(), HSSFHeader.page(), HSSFHeader.numPages());
		header.setRight(right);
	}

	/**
	 * Same as the header version but with the footer's codes.
	 */
	private void applyReportHFFooter(ReportHF rhf, HSSFFooter footer) {
		String left = createHFString(rhf.getLeftList(), HSSFFooter.date(),
				HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages());
		footer.setLeft(left);

		String center = createHFString(rhf.getCenterList(), HSSFFooter.date(),
				HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages());
		footer.setCenter(center);

		String right = createHFString(rhf.getRightList(), HSSFFooter.date(),
				HSSFFooter.time(), HSSFFooter.page(), HSSFFooter.numPages());
		footer.setRight(right);
	}

	
	/**
	 * Builds one section string by concatenating codes for each element in list order; an empty
	 * list gives an empty string.
	 */
	private String createHFString(List list, String dateValue, String timeValue,
			String pageNumberValue, String numberOfPageValue) {

		HFElement hfe;
		StringBuffer stringbuffer = new StringBuffer();
		for (int k = 0; k < list.size(); k++) {
			hfe = (HFElement) list.get(k);
			// Only TextHFElement instances are written; each gets a font name, style and size
			// code, then a space, then content chosen by its exact runtime class.
			if (hfe instanceof TextHFElement) {
				FRFont frfont = ((TextHFElement) hfe).getFRFont();
				String style = "";
				// Styles other than plain, bold, italic and bold italic leave the style name
				// empty.
				if (frfont.getStyle() == Font.PLAIN)
					style = "Plain";
				else if (frfont.getStyle() == Font.BOLD)
					style = "Bold";
				else if (frfont.getStyle() == Font.ITALIC)
					style = "Italic";
				else if (frfont.getStyle() == (Font.BOLD | Font.ITALIC))
					style = "Bold Italic";
				stringbuffer.append(HSSFHeader.font(frfont.getName(), style));
				stringbuffer.append(HSSFHeader.fontSize((short) frfont.getSize()));

				stringbuffer.append(" ");

				// Each class is loaded once on first use and kept in a static field; matching is
				// by exact class, not instanceof.
				if (hfe.getClass().equals((textHFElementClass == null) ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement"))
						: textHFElementClass)) {
					stringbuffer.append(((TextHFElement) hfe).getText());
				} else if (hfe.getClass().equals((dateHFElementClass == null) ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement"))
						: dateHFElementClass)) {
					stringbuffer.append(dateValue);
				} else if (hfe.getClass().equals((timeHFElementClass == null) ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement"))
						: timeHFElementClass)) {
					stringbuffer.append(timeValue);
				} else if (hfe.getClass().equals((pageNumberHFElementClass == null) ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement"))
						: pageNumberHFElementClass)) {
					stringbuffer.append(pageNumberValue);
				} else if (hfe.getClass().equals((numberOfPageHFElementClass == null) ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement"))
						: numberOfPageHFElementClass)) {
					stringbuffer.append(numberOfPageValue);
				} else if (hfe.getClass().equals((newLineHFElementClass == null) ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement"))
						: newLineHFElementClass)) {
				}
			}
		}

		return stringbuffer.toString();
	}

	/**
	 * Returns one HSSF style per distinct report Style, so equal styles share a single workbook
	 * style.
	 */
	private HSSFCellStyle createHSSFCellStyle(HSSFWorkbook hssfworkbook, Style style) {
		if (style == null) {
			// The shared default style is built from Style.DEFAULT_STYLE the first time a null
			// style is seen in this export.
			if (defaultHSSFCellStyle == null) {
				defaultHSSFCellStyle = hssfworkbook.createCellStyle();
				executeHSSFCellStyle(hssfworkbook, defaultHSSFCellStyle,
						Style.DEFAULT_STYLE);
			}
			return defaultHSSFCellStyle;
		} else {
			HSSFCellStyle hssfCellStyle = null;

			// 如果已经存在,则直接返回
			Enumeration en = hssfCellStyleHash.keys();
			// Lookup compares the style with every cached key by equals, so cost grows with the
			// number of distinct styles.
			while (en.hasMoreElements()) {
				Object obj = en.nextElement();
				if (style.equals(obj)) {
					hssfCellStyle = (HSSFCellStyle) hssfCellStyleHash.get(obj);
					break;
				}
			}

			// 不存在,则先创建再返回
			if (hssfCellStyle == null) {
				// New styles are configured before caching, so a cached style is always complete.
				hssfCellStyle = hssfworkbook.createCellStyle();
				executeHSSFCellStyle(hssfworkbook, hssfCellStyle, style);
				hssfCellStyleHash.put(style, hssfCellStyle);
			}
			return hssfCellStyle;
		}
	}

	
	/**
	 * Copies format, font, borders, wrapping, rotation, alignment and fill from a report Style
	 * onto an HSSF style.
	 */
	private void executeHSSFCellStyle(HSSFWorkbook hssfworkbook, HSSFCellStyle hssfcellstyle, Style style) {
		// 数值显示格式
		Format format = style.getFormat();
		if (format != null) {
			// Only decimal and date formats carry over, by pattern text; other formats leave the
			// default data format.
			if (format instanceof DecimalFormat) {
				String pattern = ((DecimalFormat) format).toPattern();
				hssfcellstyle.setDataFormat(getHSSFDataFormat(hssfworkbook).getFormat(pattern));
			} else if (format instanceof SimpleDateFormat) {
				String pattern = ((SimpleDateFormat) format).toPattern();
				hssfcellstyle.setDataFormat(getHSSFDataFormat(hssfworkbook).getFormat(pattern));
			}
		}

		// 字体
		HSSFFont defaultFont = createHSFFFont(hssfworkbook, style.getFRFont());
		// A style with no font keeps the workbook's default font.
		if (defaultFont != null)
			hssfcellstyle.setFont(defaultFont);

		// 边框
		hssfcellstyle.setBorderTop(getMapHSSFBorder(style.getBorderTop()));
		// Border colours are resolved even without a border; a null colour becomes white through
		// getNearestColor.
		hssfcellstyle.setTopBorderColor(getNearestColor(hssfworkbook,
				style.getBorderTopColor()));

		hssfcellstyle.setBorderLeft(getMapHSSFBorder(style.getBorderLeft()));
		hssfcellstyle.setLeftBorderColor(getNearestColor(hssfworkbook,
				style.getBorderLeftColor()));

		hssfcellstyle.setBorderBottom(getMapHSSFBorder(style.getBorderBottom()));
		hssfcellstyle.setBottomBorderColor(getNearestColor(hssfworkbook,
				style.getBorderBottomColor()));

		hssfcellstyle.setBorderRight(getMapHSSFBorder(style.getBorderRight()));
		hssfcellstyle.setRightBorderColor(getNearestColor(hssfworkbook,
				style.getBorderRightColor()));

		// 是否自动换行
		
		hssfcellstyle.setWrapText(style.getTextStyle() == 0 ? true : false);

		// 旋转方向
		hssfcellstyle.setRotation((short) style.getRotation());

		// 水平对齐: 2 左, 0 居中, 4 右, 6 不处理
		if (style.getHorizontalAlignment() == 2) {
			hssfcellstyle.setAlignment(HSSFCellStyle.ALIGN_LEFT);
		} else if (style.getHorizontalAlignment() == 0) {
			hssfcellstyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		} else if (style.getHorizontalAlignment() == 4) {
			hssfcellstyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		} else if (style.getHorizontalAlignment() == 6) {
		}

		// 垂直对齐: 1 上, 0 居中, 3 下, 6 不处理
		if (style.getVerticalAlignment() == 1) {
			hssfcellstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
		} else if (style.getVerticalAlignment() == 0) {
			hssfcellstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		} else if (style.getVerticalAlignment() == 3) {
			hssfcellstyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
		} else if (style.getVerticalAlignment() == 6) {
		}

		// 背景
		Background background = style.getBackground();

		// A plain colour gives a solid fill in that colour; a pattern background sets a fixed fill
		// pattern with its own background and foreground colours; other backgrounds add no fill.
		if (background != null) {
			if (background instanceof ColorBackground) {
				ColorBackground colorBackground = (ColorBackground) background;
				hssfcellstyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				hssfcellstyle.setFillForegroundColor(getNearestColor(
						hssfworkbook, colorBackground.getColor()));
				hssfcellstyle.setFillBackgroundColor(getNearestColor(
						hssfworkbook, colorBackground.getColor()));
			} else if (background instanceof PatternBackground) {
				PatternBackground patternBackground = (PatternBackground) background;
				hssfcellstyle.setFillPattern((short) 16);
				hssfcellstyle.setFillBackgroundColor(getNearestColor(
						hssfworkbook, patternBackground.getBackground()));
				hssfcellstyle.setFillForegroundColor(getNearestColor(
						hssfworkbook, patternBackground.getForeground()));
			}
		}

	}

	/**
	 * Returns one HSSF font per distinct Font, or null for no font; cached fonts are reconfigured
	 * on every call from the Font's current values.
	 */
	private HSSFFont createHSFFFont(HSSFWorkbook hssfworkbook, Font font) {
		if (font == null)
			return null;
		
		HSSFFont hssffont = null;
		// 如果已经存在,则直接返回
		Enumeration en = hssfFontHash.keys();
		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (font.equals(obj)) {
				hssffont = (HSSFFont) hssfFontHash.get(obj);
				break;
			}
		}

		// Height example: size 16 gives 16 * 20 * 3 / 4 = 240, in the twentieths-of-a-point unit
		// noted below.
		if (hssffont == null) {
			hssffont = hssfworkbook.createFont();
			// 将hssfFont放进Hashtable
			hssfFontHash.put(font, hssffont);
		}

		// 字号换算为 1/20 磅
		hssffont.setFontHeight((short) (font.getSize() * 20 * 3 / 4));
		hssffont.setFontName(font.getName());

		if (font.isBold()) {
			hssffont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		} else {
			hssffont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		}
		if (font.isItalic()) {
			hssffont.setItalic(true);
		} else {
			hssffont.setItalic(false);
		}
		// 只有FRFont才有的属性
		if (font instanceof FRFont) {
			// Colour, strikethrough and underline exist only on FRFont; strikethrough is only ever
			// switched on, and underline sizes other than 0, 1 and 2 leave the underline
			// unchanged.
			FRFont frFont = (FRFont) font;
			// 设置字体的颜色
			hssffont.setColor(getNearestColor(hssfworkbook, frFont
					.getForeground()));
			// 设置中划线
			if (frFont.isStrikethrough())
				hssffont.setStrikeout(true);
			// 设置下划线
			int underline = GraphHelper.getLineStyleSize(frFont.getUnderline());
			if (underline == 0)
				hssffont.setUnderline(HSSFFont.U_NONE);
			else if (underline == 1)
				hssffont.setUnderline(HSSFFont.U_SINGLE);
			else if (underline == 2)
				hssffont.setUnderline(HSSFFont.U_DOUBLE);
		}
		return hssffont;
	}

	/**
	 * Created once per export, since export sets the field back to null.
	 */
	private HSSFDataFormat getHSSFDataFormat(HSSFWorkbook hssfworkbook) {
		if (format == null)
			format = hssfworkbook.createDataFormat();
		return format;
	}

	// 和Report内置的边框属性转换以便导出, 1 到 13 原样对应, 其余为无边框

	private short getMapHSSFBorder(int border) {

		if (border == 1)
			return (short) 1;
		if (border == 2)
			return (short) 2;
		if (border == 3)
			return (short) 3;
		if (border == 4)
			return (short) 4;
		if (border == 5)
			return (short) 5;
		if (border == 6)
			return (short) 6;
		if (border == 7)
			return (short) 7;
		if (border == 8)
			return (short) 8;
		if (border == 9)
			return (short) 9;
		if (border == 10)
			return (short) 10;
		if (border == 11)
			return (short) 11;
		if (border == 12)
			return (short) 12;
		if (border == 13)
			return (short) 13;
		return (short) 0;
	}

	/**
	 * No background clears the paint; a plain colour is used as is; any other background paints
	 * white.
	 */
	private void applyBackgroundToGraphic2d(EscherGraphics2d graphics2D, Background background) {
		if (background == null) {
			graphics2D.setPaint(null);
		} else if (background instanceof ColorBackground) {
			graphics2D
					.setPaint(((ColorBackground) background).getColor());
		} else {
			graphics2D.setPaint(Color.white);
		}
	}

	/**
	 * Encodes the image as PNG and returns the workbook picture index that createPicture expects.
	 */
	private int loadPicture(BufferedImage image, HSSFWorkbook hssfworkbook) throws IOException {
		
		ByteArrayOutputStream arrayOutputStream = null;

		try {
			arrayOutputStream = new ByteArrayOutputStream();

			BaseUtils.writeImage(image, "png", arrayOutputStream);
			return hssfworkbook.addPicture(arrayOutputStream.toByteArray(),
					HSSFWorkbook.PICTURE_TYPE_PNG);
		} finally {
			// Closing a byte array stream releases nothing, but the finally block runs whether or
			// not the PNG write fails.
			if (arrayOutputStream != null) {
				arrayOutputStream.flush();
				arrayOutputStream.close();

			}

		}
	}

	/**
	 * Turns each literal backslash followed by "n" into a real line break, so "a\nb" typed as text
	 * is shown on two lines.
	 */
	private String replaceNewLineChar(String text) {
		if (text != null && text.length() > 0)
			return text.replaceAll("\\\\n", "\n");
		return text;
	}

	// 缓存页眉页脚元素的类
	static Class textHFElementClass;
	/**
	 * Class objects for the header and footer element types, filled on first use by
	 * createHFString.
	 */
	static Class dateHFElementClass;
	static Class timeHFElementClass;
	static Class pageNumberHFElementClass;
	static Class numberOfPageHFElementClass;
	static Class newLineHFElementClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, so a failed lookup stops the export instead
	 * of comparing against null.
	 */
	static Class loadClass(String text){
		try{
			return Class.forName(text);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
