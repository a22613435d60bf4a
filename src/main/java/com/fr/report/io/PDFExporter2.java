/*
 * Writes each report page as a PDF page built in layers. First, PDF2Painter paints the whole page
 * onto the under-content. Then a PdfPTable carries the cells: cells that pass checkWriteable
 * become real PDF text, and the rest are rendered to images. A header image goes before the table
 * and a footer image after it, and floating elements are drawn as images placed on the direct
 * content. A byte grid records which slots are covered, so that fillBlankCell can keep the table's
 * row-major cell flow aligned.
 */
package com.fr.report.io;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.GraphHelper;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.PageSet;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PDF2Painter;
import com.fr.third.com.lowagie.text.Document;
import com.fr.third.com.lowagie.text.Element;
import com.fr.third.com.lowagie.text.Font;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.pdf.PdfContentByte;
import com.fr.third.com.lowagie.text.pdf.PdfPCell;
import com.fr.third.com.lowagie.text.pdf.PdfPTable;
import com.fr.third.com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * 用PdfPTable输出PDF文件，能直接写成文本的格子写成PDF文本，<br/>
 * 其余格子内容画成图片放到格子里
 */
public class PDFExporter2 extends PDFExporter {
	/**
	 * Set by these constructors and read throughout this class. It hides the inherited isPrint,
	 * which stays false here.
	 */
	private boolean isPrint = false;

	/**
	 * Multiplier from report units to PDF units, used by every helper. export sets it to 0.75 at
	 * the start of each page, before any helper runs.
	 */
	private float unitScale = 1.0f;

	/**
	 * 构造器
	 */
	public PDFExporter2() {
		this(false);
	}

	/**
	 * 构造器
	 * @param ipt boolean
	 */
	public PDFExporter2(boolean ipt) {
		this.isPrint = ipt;
	}

	/**
	 * export
	 */
	public void export(OutputStream out, ResultWorkBook workbook)
			throws Exception {
		PageSet result = workbook.generateReportPageSet(
				ReportUtils.getPaperSettingListFromWorkBook(workbook))
				.getTraversingCase();
		this.export(out, result);
		result.release();
	}

	/**
	 * 把每页的内容画到PdfPTable, <br/>
	 * 使用PDF2Painter把页面画到底层, <br/>
	 * 页中的float图层对象画成图片放到页面上
	 * @param out outputStream
	 * @param pageset PageSet
	 * @throws Exception iText异常或IOException
	 */
	public void export(OutputStream out, PageSet pageset) throws Exception {
		//输出报表
		Document doc = new Document();
		PdfWriter pw = PdfWriter.getInstance(doc, out);
		doc.open();
		// Called before the loop, so the static fontMapper exists by the time frFont2Font uses it
		// directly.
		prepareFontMapper();

		for (int i = 0; i < pageset.size(); i++) {
			ReportPage page = pageset.getPage(i);
			if (page == null) {
				//如果没有页跳出
				break;
			}
			unitScale = 0.75f;

			// With the 0.75 factor, a page width of 800 and a left margin of 40 become 600 and 30.
			float pageWidth = page.getPageWidth() * unitScale;
			float pageHeight = page.getPageHeight() * unitScale;
			float ptOfLeft = page.getMarginLeft() * unitScale;
			float ptOfRight = page.getMarginRight() * unitScale;
			float ptOfTop = page.getMarginTop() * unitScale;
			float ptOfBottom = page.getMarginBottom() * unitScale;
			ReportSettings rs = page.getReportSettings();
			float headerHeight = ReportUtils.getHeaderHeight(rs) * unitScale;
			float footerHeight = ReportUtils.getFooterHeight(rs) * unitScale;

			// Size and margins are set before newPage, so the page that newPage starts takes them.
			doc.setPageSize(new Rectangle(pageWidth, pageHeight));
			doc.setMargins(ptOfLeft, ptOfRight, ptOfTop, ptOfBottom);

			doc.newPage();
			// Drawing goes to the under layer, so the table's text and cell images added later lie
			// on top of the painted page.
			Graphics2D g2d = pw.getDirectContentUnder().createGraphics(
					pageWidth, pageHeight, prepareFontMapper());

			if (!isPrint) {
				g2d.scale(unitScale, unitScale);
			}

			// Same fit-to-page shrink as in PDFExporter: each axis is scaled by page size over
			// content plus margins, capped at 1 so content is never enlarged.
			if (rs.isLonelyPage()) {
				Report report = page.getSourceReport();
				DynamicValueList columnwidthlist = ReportHelper
						.getColumnWidthList(report);
				DynamicValueList rowheightlist = ReportHelper
						.getRowHeightList(report);
				int columnCount = report.getColumnCount();
				int rowCount = report.getRowCount();
				int pageWidthPx = 0;
				int pageHeightPx = 0;
				for (int m = 0; m < columnCount; m++) {
					pageWidthPx += columnwidthlist.get(m);
				}
				for (int m = 0; m < rowCount; m++) {
					pageHeightPx += rowheightlist.get(m);
				}
				double hScale = page.getPageWidth()
						/ ((double) pageWidthPx + page.getMarginLeft() + page
								.getMarginRight());
				double vScale = page.getPageHeight()
						/ ((double) pageHeightPx + page.getMarginTop() + page
								.getMarginBottom());
				g2d.scale(hScale < 1 ? hScale : 1, vScale < 1 ? vScale : 1);
			}

			//先用PDF2Painter把页面画到PDF底层
			final PDF2Painter p = new PDF2Painter(page, g2d, isPrint);
			p.convert();
			g2d.dispose();

			int columnCount = page.getColumnCount();
			int rowCount = page.getRowCount();
			// The position arrays hold count+1 cumulative scaled offsets, and the last entry is
			// the total. Column widths 100 and 200 give 0, 75 and 225, so the table width is 225.
			DynamicValueList columnWidthList = ReportHelper
					.createColumnWidthList(page);
			DynamicValueList rowHeightList = ReportHelper
					.createRowHeightList(page);
			//列位置数组
			float[] columnPositionList = sumDynamicValueList2Float(columnCount,
					columnWidthList);
			//表格总宽度
			float tableWidth = columnPositionList[columnPositionList.length - 1];
			//行位置数组
			float[] rowPositionList = sumDynamicValueList2Float(rowCount,
					rowHeightList);
			//表格总高度
			float tableHeight = rowPositionList[rowPositionList.length - 1];

			//如果存在页眉，先输出页眉,这样才能保障表格开始坐标正确
			ReportHF header = page.getHeader();
			// The header is added first so the table flows below it. Its image spans the page
			// width less the left and right margins.
			if ((headerHeight > 0) && (header != null)) {
				doc.add(createImageFromHFElement(header, page, pageWidth
						- ptOfLeft - ptOfRight, headerHeight, isPrint));
			}

			//新建表格
			float[] columnw = DynamicValueList2FloatArray(columnCount,
					columnWidthList);
			// The scaled widths act as relative column widths. Since the total width is locked to
			// tableWidth, each column keeps its own scaled size.
			PdfPTable table = new PdfPTable(columnw);
			table.setSpacingBefore(0f);
			// The spacing after the table takes the page's leftover height, so the footer lands at
			// the bottom margin. Example: page 600, table 400, header 30, footer 20 and margins 50
			// and 50 leave 50.
			table.setSpacingAfter(pageHeight - tableHeight - headerHeight
					- footerHeight - ptOfTop - ptOfBottom);
			table.setTotalWidth(tableWidth);
			table.setLockedWidth(true);
			table.setHorizontalAlignment(Element.ALIGN_LEFT);
			//PDF表格默认边框都是黑色线条,先把默认格子设为白底无边框
			Color colorOfTransparent = new Color(255, 255, 255);
			table.getDefaultCell().setBackgroundColor(colorOfTransparent);
			table.getDefaultCell().setBorderWidth(0f);

			//循环格子对象
			Iterator it = page.cellIterator();
			//上一个格子的行列号
			int lastRow = -1;
			// In sign, 0 marks a free slot, 1 a covered slot, and a negative value a placeholder
			// of that column span below a cell spanning both ways.
			int lastColumn = -1;
			//标记已占用的格子
			byte[][] sign = new byte[page.getRowCount()][page.getColumnCount()];

			// fillBlankCell fills forward from the previous cell to the current one. The layout is
			// right only when the iterator yields cells row by row, left to right.
			while (it.hasNext()) {
				final CellElement cellElement = (CellElement) it.next();

				//当前格子行列号
				final int rowofThisCellElement = cellElement.getRow();
				// A cell at (0,0) has nothing before it, so no filling is done. Any other first
				// cell gets the free slots from (0,0) onward filled, because lastRow starts at -1.
				final int columnofThisCellElement = cellElement.getColumn();

				//第一个格子比较特殊,排除在外
				if ((rowofThisCellElement != 0) || (columnofThisCellElement != 0)) {
					//补上当前格子之前的空白格
					fillBlankCell(table, sign, lastRow, lastColumn,
							rowofThisCellElement, columnofThisCellElement,
							rowHeightList);
				}

				//格子在PDF页面上的左边和底边坐标
				float leftOfThisCell = ptOfLeft
						+ columnPositionList[cellElement.getColumn()];
				float botttomOfThisCell = pageHeight
						- ptOfTop
						- headerHeight
						- rowPositionList[cellElement.getRow()];

				PdfPCell cell = createCellFromCellElement(pw, leftOfThisCell,
						botttomOfThisCell, cellElement, columnWidthList,
						rowHeightList, isPrint);

				table.addCell(cell);

				//标记所占的格子
				for (int m = 0; m < cellElement.getRowSpan(); m++) {
					for (int n = 0; n < cellElement.getColumnSpan(); n++) {
						sign[rowofThisCellElement + m][columnofThisCellElement
								+ n] = 1;
					}
					// A cell spanning rows and columns keeps to its first row (iText 2.1.7 fails
					// on both spans at once); each row below gets an empty cell as wide (-span).
					if (m > 0 && cellElement.getColumnSpan() > 1) {
						// Example: a cell at row 2, column 1 spanning 2 rows and 3 columns marks
						// rows 2 and 3, columns 1 to 3, with 1, then sets sign[3][1] to -3. Later,
						// fillBlankCell adds one empty 3-wide cell at (3,1) and skips (3,2) and
						// (3,3).
						sign[rowofThisCellElement + m][columnofThisCellElement] = (byte) -cellElement.getColumnSpan();
					}
				}

				// Remembered so the next fillBlankCell resumes just after this cell.
				lastRow = rowofThisCellElement;
				lastColumn = columnofThisCellElement;
			}

			//补上剩下的所有空白格
			fillBlankCell(table, sign, lastRow, lastColumn, -1, -1,
					rowHeightList);

			//先添加表格
			doc.add(table);

			//分析完了表格，再画页脚
			ReportHF footer = page.getFooter();
			// The final fill above uses -1, -1 as its stop, which never matches, so every
			// remaining free slot is padded before the table is added.
			if ((footerHeight > 0) && (footer != null)) {
				doc.add(createImageFromHFElement(footer, page, pageWidth
						- ptOfLeft - ptOfRight, footerHeight, isPrint));
			}

			//浮动图层
			Iterator itFloat2 = page.floatIterator();
			while (itFloat2.hasNext()) {
				FloatElement fe = (FloatElement) itFloat2.next();
				// A float's top-left corner is its anchor column and row position plus its scaled
				// offsets. PDF's origin is bottom-left, so the image is placed by its bottom edge:
				// top 500 and height 80 give bottom 420.
				float left = ptOfLeft + columnPositionList[fe.getColumn()]
						+ fe.getLeftDistance() * unitScale;
				float top = pageHeight
						- ptOfTop
						- headerHeight
						- rowPositionList[fe.getRow()]
						- fe.getTopDistance() * unitScale;
				float width = (float) fe.getSize().getWidth() * unitScale;
				float height = (float) fe.getSize().getHeight() * unitScale;

				//PDF坐标原点在左下角，图片位置按底边计算
				float bottom = top - height;
				// The size is truncated to ints; below 1 on either axis, drawFloatImage returns
				// null and nothing is drawn.
				Image image = drawFloatImage(fe, (int) width, (int) height);
				if (image != null) {
					PdfContentByte cb = pw.getDirectContent();
					com.fr.third.com.lowagie.text.Image img = com.fr.third.com.lowagie.text.Image
							.getInstance(image, null);
					img.setAbsolutePosition(left, bottom);
					cb.addImage(img);
				}

			}
		}

		doc.close();

	}

	/**
	 * 非格子区域写入白色空格子，主要是画右边、下边的空白格
	 * @param table 表格
	 * @param sign 标记数组
	 * @param lastRow 上一个格子的行
	 * @param lastColumn 上一个格子的列
	 * @param currentRow 当前格子对象的行id
	 * @param currentColumn 当前格子对象的列id
	 * @param rowHeightList 行高数值表
	 */
	private void fillBlankCell(PdfPTable table, byte[][] sign, int lastRow,
			int lastColumn, int currentRow, int currentColumn,
			DynamicValueList rowHeightList) {
		// Scans slots in row-major order, starting just after (lastRow, lastColumn), or at (0,0)
		// when lastRow is -1, and stops on reaching (currentRow, currentColumn). Example: with 3
		// columns, last (0,1) and current (1,0), only (0,2) is visited and, if free, gets a blank.
		final int lRowBases = lastRow < 0 ? 0 : lastRow;
		final int LengthOfSign = sign.length;
		for (int i = lRowBases; i < LengthOfSign; i++) {
			final int idxOfNewInsetColumn = i == lastRow ? lastColumn + 1 : 0;
			for (int j = idxOfNewInsetColumn; j < sign[0].length; j++) {
				//到达当前格子就停止
				if (i == currentRow && j == currentColumn) {
					return;
				}
				// A negative mark becomes one borderless empty cell spanning that many columns at
				// the row's height. The slots it covers are already 1, so they are skipped.
				if (sign[i][j] < 0) {
					PdfPCell spanned = new PdfPCell();
					spanned.setColspan(-sign[i][j]);
					spanned.setBorderWidth(0f);
					spanned.setFixedHeight(rowHeightList.get(i) * unitScale);
					table.addCell(spanned);
					sign[i][j] = 1;
				} else if (sign[i][j] == 0) {
					// The default cell's height is reset before each addCell("") so the blank
					// takes this row's height.
					table.getDefaultCell().setFixedHeight(
							rowHeightList.get(i) * unitScale);
					table.addCell("");
					sign[i][j] = 1;
				}

			}
		}
	}

	/**
	 * 把cellElement对象转为PdfPCell对象
	 * @param le 左边
	 * @param bo 底部
	 * @param ce cellElement
	 * @param columnWidthList cell宽度表
	 * @param rowHeightList cell的高度表
	 * @param isPrint, 是否是打印状态
	 * @return pdf的cell对象
	 * @throws Exception iText异常或IOException
	 */
	private PdfPCell createCellFromCellElement(PdfWriter pw, float le,
			float bo, CellElement ce, DynamicValueList columnWidthList,
			DynamicValueList rowHeightList, boolean isPrint) throws Exception {
		// Sizes come from the spanned rows and columns. The content becomes text, an image, or
		// nothing, and then the fixed height and applyCellStyle are applied.
		PdfPCell cell = new PdfPCell();
		Style style = ce.getStyle();
		boolean writed2Cell = false;
		Object obj = ce.getValue();
		//合并单元格后结束列的坐标
		int ec = ce.getColumn() + ce.getColumnSpan();
		//合并单元格后结束行的坐标
		int er = ce.getRow() + ce.getRowSpan();
		//当前cell的实际宽度
		int cellWidth = columnWidthList.getRangeValue(ce.getColumn(), ec);
		//当前cell的实际高度
		int cellHeight = rowHeightList.getRangeValue(ce.getRow(), er);

		//转化为点值
		float widthOfThisCell = cellWidth * unitScale;
		float heightOfThisCell = cellHeight * unitScale;
		// The truncated point sizes are divided back by unitScale to size the image: width 101
		// gives 75.75, then 75, then 100.
		int widthPtOfThisCell = (int) widthOfThisCell;
		int heightPtOfThisCell = (int) heightOfThisCell;

		//行列合并
		cell.setColspan(ce.getColumnSpan());
		// iText 2.1.7 fails on a cell spanning rows and columns: such a cell keeps to its first row
		boolean bothSpans = ce.getColumnSpan() > 1 && ce.getRowSpan() > 1;
		// A cell spanning both ways gets no rowspan and only its first row's height. The rows
		// below are covered by the negative placeholders that export stores in sign.
		if (bothSpans) {
			heightOfThisCell = rowHeightList.get(ce.getRow()) * unitScale;
			heightPtOfThisCell = (int) heightOfThisCell;
		} else {
			cell.setRowspan(ce.getRowSpan());
		}

		// 处理单元格里面的内容
		CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
		// A missing GUI attribute is replaced by a default one, so isPrintContent can always be
		// asked.
		if (cellGUIAttr == null) {
			cellGUIAttr = new CellGUIAttr();
		}

		// Image values, and content hidden when printing, leave the cell empty, but it still gets
		// its height and style.
		if (obj instanceof Image) {
			//图片不放到格子里
		} else if (isPrint && !cellGUIAttr.isPrintContent()) {
			//不打印内容就不操作
		} else {
			//如果是文本，优先用文本写
			if (!(obj instanceof Painter)
					&& !(obj instanceof ResultSubReport)
					&& !(obj instanceof Image)
					&& this.checkWriteable(style)) {
				// Formulas are written as their result. The text uses the style's format and font,
				// with spacing and leading scaled by unitScale.
				if (obj instanceof Formula) {
					obj = ((Formula) obj).getResult();
				}
				//将对象转化为文本对象
				String content = PaintUtils.valueToText(obj,
						style.getFormat());
				Paragraph paragraph = new Paragraph(content,
						frFont2Font(style.getFRFont()));
				int rotation = style.getRotation();
				if (rotation % 90 == 0) {
					cell.setRotation(rotation);
				}
				paragraph.setSpacingAfter(style.getSpacingAfter() * unitScale);
				paragraph.setSpacingBefore(style.getSpacingBefore()
						* unitScale);
				paragraph.setLeading(style.getLineSpacing() * unitScale, 1f);
				cell.addElement(paragraph);
				writed2Cell = true;
			}
			if (!writed2Cell) {
				//不能写成文本的内容画成Image放到格子里
				BufferedImage bufImg = GraphHelper.createBufferedImage(
						(int) (widthPtOfThisCell / unitScale),
						(int) (heightPtOfThisCell / unitScale),
						BufferedImage.TYPE_4BYTE_ABGR);
				Graphics2D imgG2 = bufImg.createGraphics();
				imgG2.setPaint(Color.WHITE);
				Color color = null;
				if ((obj instanceof Painter) || (obj instanceof Image)) {
					PaintUtils.paintContent(imgG2, obj, style, (int) (widthPtOfThisCell
							/ unitScale), (int) (heightPtOfThisCell / unitScale));
				} else {
					//前景色是纯黑或纯白时，换成相近的颜色再画
					if (Color.BLACK.equals(style.getFRFont().getForeground())) {
						// A pure black foreground is swapped for (1,0,0) and pure white for
						// (255,255,254) through a derived style. That derived style is also what
						// applyCellStyle receives.
						color = new Color(1, 0, 0);
						style = style.deriveFRFont(style.getFRFont()
								.applyForeground(color));
					} else if (Color.WHITE.equals(style.getFRFont()
							.getForeground())) {
						color = new Color(255, 255, 254);
						style = style.deriveFRFont(style.getFRFont()
								.applyForeground(color));
					}
					PaintUtils.paintContent(imgG2, obj, style, (int) (widthPtOfThisCell
							/ unitScale), (int) (heightPtOfThisCell / unitScale));
				}

				bufImg.flush();
				imgG2.dispose();
				cell.setImage(com.fr.third.com.lowagie.text.Image.getInstance(
						bufImg, null));
			}
		}

		// The height is the scaled span height, or only the first row's height for a cell spanning
		// both ways.
		cell.setFixedHeight(heightOfThisCell);
		applyCellStyle(cell, style, writed2Cell);
		return cell;
	}

	/**
	 * 判断是否可绘制成文本：竖排文字、阴影、上下标、非普通文本样式
	 * 以及非90度倍数的旋转都不能写成文本
	 * @param style
	 * @return boolean
	 */
	private boolean checkWriteable(Style style) {
		// A null FRFont skips the font checks, so such a style can still pass as text.
		if (style.getVerticalText() == 1) {
			return false;
		}
		// 上下标，shadow 不能添加到iText
		if (style.getFRFont() != null) {
			FRFont frFont = style.getFRFont();
			if (frFont.isShadow() || frFont.isSubscript()
					|| frFont.isSuperscript()) {
				return false;
			}
		}
		if (style.getTextStyle() != 0) {
			return false;
		}
		int rotation = style.getRotation();
		if (rotation % 90 != 0) {
			return false;
		}
		return true;

	}

	/**
	 * 应用格子样式，包括对齐方式和内边距
	 * @param cell PdfPCell
	 * @param cellStyle Style
	 * @param wrote 已经写过了
	 */
	private void applyCellStyle(PdfPCell cell, Style cellStyle, boolean wrote) {
		// Horizontal code 0 maps to centre and 4 to right; vertical 0 maps to middle and 3 to
		// bottom. Any other code keeps the PdfPCell default.
		switch (cellStyle.getHorizontalAlignment()) {
			case 0:
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				break;
			case 4:
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				break;
			default:
				break;
		}
		switch (cellStyle.getVerticalAlignment()) {
			case 0:
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				break;
			case 3:
				cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
				break;
			default:
				break;
		}

		// Each padding is the border line size plus the style padding, or the spacing for top and
		// bottom, but the second part is added only for text. The sum is then scaled: border 1
		// plus padding 2 gives 2.25. The cell's own border width is set to zero afterwards.
		cell.setPaddingLeft((GraphHelper.getLineStyleSize(cellStyle
				.getBorderLeft()) + (wrote ? cellStyle.getPaddingLeft() : 0))
				* unitScale);
		cell.setPaddingRight((GraphHelper.getLineStyleSize(cellStyle
				.getBorderRight()) + (wrote ? cellStyle.getPaddingRight() : 0))
				* unitScale);
		cell.setPaddingTop((GraphHelper.getLineStyleSize(cellStyle
				.getBorderTop()) + (wrote ? cellStyle.getSpacingBefore() : 0))
				* unitScale);
		cell.setPaddingBottom((GraphHelper.getLineStyleSize(cellStyle
				.getBorderBottom()) + (wrote ? cellStyle.getSpacingAfter() : 0))
				* unitScale);
		cell.setBorderWidth(0.0f);
	}

	/**
	 * 将页眉或页脚对象画成一个图片.
	 * @param hf ReportHF
	 * @param page ReportPage
	 * @param width 宽
	 * @param height 高
	 * @param isPrint 是否在打印时
	 * @return Image
	 * @throws Exception iText异常或IOException
	 */
	private com.fr.third.com.lowagie.text.Image createImageFromHFElement(ReportHF hf,
			ReportPage page, float width, float height, boolean isPrint)
			throws Exception {
		// The image is truncated to an int size and filled white. The header or footer then paints
		// itself with the page's current number and total pages.
		Rectangle2D rect = new Rectangle2D.Double(0, 0, width, height);
		BufferedImage bufImg = GraphHelper.createBufferedImage((int) width,
				(int) height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufImg.createGraphics();
		g2.setPaint(Color.white);
		GraphHelper.fill(g2, rect);

		hf.paint(g2, rect, (int) rect.getWidth(), (int) rect.getHeight(), page
				.getCurrentPageNumber(), page.getTotalPages(), isPrint);

		bufImg.flush();
		g2.dispose();

		return com.fr.third.com.lowagie.text.Image.getInstance(bufImg, null);
	}

	/**
	 * 将悬浮元素画成图片
	 * @param fe 悬浮元素
	 * @param width 宽
	 * @param height 高
	 * @return Image, 尺寸为空时返回null
	 */
	private Image drawFloatImage(FloatElement fe, int width, int height) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Transparent ARGB image, painted by PaintUtils at exactly the requested size.
		BufferedImage bufImg = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufImg.createGraphics();
		PaintUtils.paintFloatElement(g2, fe, width, height);
		g2.dispose();
		return bufImg;
	}

	/**
	 * FRFont转化成iText的Font,此处仅仅转化样式、删除线、下划线、size与颜色
	 * @param frFont FRFont
	 * @return Font
	 */
	private Font frFont2Font(FRFont frFont) {
		// Style codes 0 to 3 map to normal, bold, italic and bold-italic; any other code stays
		// normal. Strikethrough and any non-zero underline add their flags. Size is scaled, so 12
		// becomes 9, and the base font comes from the static fontMapper.
		int style = Font.NORMAL;
		switch (frFont.getStyle()) {
			case 2:
				style = Font.ITALIC;
				break;
			case 0:
				style = Font.NORMAL;
				break;
			case 1:
				style = Font.BOLD;
				break;
			case 3:
				style = Font.BOLDITALIC;
				break;
			default:
				break;
		}
		if (frFont.isStrikethrough()) {
			style += Font.STRIKETHRU;
		}
		if (frFont.getUnderline() != 0) {
			style += Font.UNDERLINE;
		}

		return new Font(fontMapper.awtToPdf(frFont), frFont.getSize()
				* unitScale, style, frFont.getForeground());
	}

	/**
	 * DynamicValueList转Float数组
	 * @param itemCount 总数
	 * @param valueList 值列表
	 * @return 尺寸还原成点后的Float数组
	 */
	private float[] DynamicValueList2FloatArray(int itemCount,
			DynamicValueList valueList) {
		// Each item is scaled on its own, so 100 and 200 give 75 and 150.
		float[] results = new float[itemCount];
		for (int i = 0; i < results.length; i++) {
			results[i] = valueList.get(i) * unitScale;
		}
		return results;
	}

	/**
	 * 计算之前合计的Float数组，把行列转化成Y轴和X轴
	 * 如 值为1,2,3 返回0,1,3,6(多一位)
	 * @param itemCount value个数总值
	 * @param valueList ValueList值列表
	 * @return 转成xy轴值后的xy数组
	 */
	private float[] sumDynamicValueList2Float(int itemCount,
			DynamicValueList valueList) {
		// Sums stay integer and are scaled only when stored, so with unitScale 0.75 the values 1,
		// 2, 3 give 0, 0.75, 2.25 and 4.5.
		int sum = 0;
		float[] results = new float[itemCount + 1];
		for (int i = 0; i < results.length - 1; i++) {
			sum += valueList.get(i);
			results[i + 1] = sum * unitScale;
		}
		return results;
	}
}
