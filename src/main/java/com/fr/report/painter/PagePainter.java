/*
 * Paints one ReportPage onto a Graphics2D in either preview or print mode. convert runs a fixed
 * sequence: preparePaint scales to 72 dpi for print or fills the page white for preview, and
 * paints header and footer through prepareHF. It then swaps the g2d field for a copy positioned on
 * the content area. paintPage draws every cell and then every float element on that copy, and
 * finally the copy is disposed. Subclasses change the output by overriding prepareHF,
 * paintCellContent and prepareFloat.
 */
package com.fr.report.painter;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.Converter;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.ReportHF;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellPageAttr;
import com.fr.report.cellElement.CoverCellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 画图类，组合了预览模式和打印模式.
 */

public class PagePainter implements Converter {
	/**
	 * Selects the print rules (isPrintX flags, 72-dpi scaling) or the preview rules (isPreviewX
	 * flags, white page background) throughout.
	 */
	private boolean isPrint; // 预览模式还是打印模式的分支控制
	/**
	 * Starts as the caller's graphics; prepareContentArea replaces it with a translated copy, and
	 * convert disposes whichever object is held at the end.
	 */
	private Graphics2D g2d; // 画图家伙
	private ReportPage reportPage;

	/**
	 * 构造函数
	 * @param rp 需要转换的模板报表
	 * @param g2d 画笔
	 * @param isPrint true为打印模式
	 */
	public PagePainter(ReportPage rp, Graphics2D g2d, boolean isPrint) {
		this.reportPage = rp;
		this.g2d = g2d;
		this.isPrint = isPrint;
	}

	/**
	 * 执行转换动作
	 */
	public void convert() {
		// preparePaint must run first so that cell and float coordinates end up relative to the
		// content area's origin.
		preparePaint();
		paintPage();
		g2d.dispose();
	}

	private void paintPage() {
		DynamicValueList columnWidthList = ReportHelper
				.createColumnWidthList(reportPage);
		DynamicValueList rowHeightList = ReportHelper
				.createRowHeightList(reportPage);
		prepareCell(reportPage.cellIterator(), columnWidthList, rowHeightList);
		prepareFloat(reportPage.floatIterator(), columnWidthList, rowHeightList);
	}

	/**
	 * 预览前的准备
	 */
	private void preparePaint() {
		ReportSettings reportSettings = reportPage.getReportSettings();
		int pageWidth = reportPage.getPageWidth();
		int pageHeight = reportPage.getPageHeight();
		int marginTop = reportPage.getMarginTop(); // page的边距
		int marginLeft = reportPage.getMarginLeft();
		int marginBottom = reportPage.getMarginBottom();
		int marginRight = reportPage.getMarginRight();

		// Oversized pages are only logged; painting still goes ahead.
		if (pageWidth > 100000 || pageHeight > 100000
				|| pageWidth * pageHeight > 400000000) {
			FRContext.getLogger().log(
					Level.INFO,
					Inter.getLocText("Page_OutOfLimit_Msg"));
		}
		if (isPrint) {
			// 转换成72dpi.
			double scale = 72.0 / reportSettings.getResolution();
			g2d.scale(scale, scale);
		} else { // 绘制背景
			ColorBackground.getInstance(Color.white).paint(g2d,
					new Rectangle2D.Double(0, 0, pageWidth, pageHeight));
		}
		// 内容部分宽度
		int contentWidth = pageWidth - marginLeft - marginRight;
		// Runs while g2d still has only the page-level transform, so the header and footer bands
		// land at page coordinates.
		prepareHF(contentWidth, reportSettings);
		// The content rectangle sits below the header and above the footer: its top is marginTop
		// plus the header height, and its height is the page height minus both margins and both
		// band heights. prepareContentArea then replaces g2d with a copy translated to this
		// rectangle's corner, which keeps any print scale already applied.
		prepareContentArea(g2d, new Rectangle2D.Double(marginLeft, marginTop + ReportUtils.getHeaderHeight(reportSettings),
				contentWidth, pageHeight - marginTop - marginBottom - ReportUtils.getHeaderHeight(reportSettings)
								- ReportUtils.getFooterHeight(reportSettings)),
				reportSettings, isPrint);
	}

	/**
	 * 绘制页眉和页脚
	 * @param contentWidth 内容部分宽度
	 * @param reportSettings 报表属性
	 */
	protected void prepareHF(int contentWidth, ReportSettings reportSettings) {
		ReportHF header = reportPage.getHeader();
		if (header != null) {// hf由page控制的
			header.paint(g2d, 
					new Rectangle2D.Double(
							reportPage.getMarginLeft(), 
							reportPage.getMarginTop(),
							contentWidth, 
							ReportUtils.getHeaderHeight(reportSettings)),
					contentWidth, 
					ReportUtils.getHeaderHeight(reportSettings),
					reportPage.getCurrentPageNumber(), 
					reportPage.getTotalPages(), 
					isPrint);
		}
		ReportHF footer = reportPage.getFooter();
		if (footer != null) {
			footer.paint(g2d,
					new Rectangle2D.Double(
							reportPage.getMarginLeft(),
							reportPage.getPageHeight()- reportPage.getMarginBottom()- ReportUtils.getFooterHeight(reportSettings),
							contentWidth,
							ReportUtils.getFooterHeight(reportSettings)),
					contentWidth,
					ReportUtils.getFooterHeight(reportSettings),
					reportPage.getCurrentPageNumber(),
					reportPage.getTotalPages(), isPrint);
		}
	}

	/**
	 * 绘制内容部分.
	 * @param g2dRef 画笔
	 * @param contentRect 缓冲区域矩形描绘
	 * @param reportSettings 内容部的报表设置
	 * @param isPrint 是否打印
	 */
	private void prepareContentArea(Graphics2D g2dRef, Rectangle2D contentRect, 
	        ReportSettings reportSettings, boolean isPrint) {
		//从给定的画笔创建出此对象的一个新的 Graphics 对象
		g2d = (Graphics2D) g2dRef.create();
		//对内容部分进行平移
		g2d.translate(contentRect.getX(), contentRect.getY()); 
		//绘制内容区域背景
		Background background = reportSettings.getBackground();
		// The background fills only the content rectangle, and only when the current mode's flag
		// (print or preview) allows it.
		if (background != null) {
			if (isPrint) {
				if (reportSettings.isPrintBackground()) {
					background.paint(g2d, new Rectangle2D.Double(0, 0,
							contentRect.getWidth(), contentRect.getHeight()));
				}
			} else {
				if (reportSettings.isPreviewBackground()) {
					background.paint(g2d, new Rectangle2D.Double(0, 0,
							contentRect.getWidth(), contentRect.getHeight()));
				}
			}
		}
		// The total table size is summed from the page's own column widths and row heights; it
		// drives only the centring offsets.
		int totalwidth = 0;
		int totalheight = 0;
		for (int i = 0; i < reportPage.getColumnCount(); i++) {
			totalwidth += reportPage.getColumnWidth(i);
		}
		for (int i = 0; i < reportPage.getRowCount(); i++) {
			totalheight += reportPage.getRowHeight(i);
		}
		//totalwidth和totalheight大于零
		if (totalwidth <= 0) {
			totalwidth = 1;
		}
		if (totalheight <= 0) {
			totalheight = 1;
		}
		int offsetx = 0, offsety = 0;
		//进行中心偏移处理
		if (reportSettings.isHorizontalCenterOnPage()) {
			// For example, content width 500 and columns totalling 400 give offsetx 50; a table
			// wider than the content gives a negative offset, which shifts it left.
			offsetx = (int) (contentRect.getWidth() - totalwidth) / 2;
		}

		if (reportSettings.isVerticalCenterOnPage()) {
			offsety = (int) (contentRect.getHeight() - totalheight) / 2;
		}

		g2d.translate(offsetx, offsety);
	}

	/**
	 * 分配报表空间
	 */
	public void prepareCell(Iterator iterator, DynamicValueList colWidthList,
			DynamicValueList rowHeightList) {
		// The four lists run in parallel, with index i describing the same cell, so the border
		// pass reuses what the first pass computed.
		List cellElementList = new ArrayList();
		List cellGUIAttrList = new ArrayList();
		List cellPaintRectList = new ArrayList();
		List cellClipList = new ArrayList();
		// 背景
		while (iterator.hasNext()) {
			CellElement ce = (CellElement) iterator.next(); // 单元格

			CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
			if (cellGUIAttr == null) {
				cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
			}
			// 单元格占用的表格位置
			Rectangle cellRect = new Rectangle(ce.getColumn(), ce.getRow(), ce
					.getColumnSpan(), ce.getRowSpan());
			CellPageAttr cpa = ce.getCellPageAttr();
			if (cpa == null) {
				cpa = CellPageAttr.DEFAULT_CELLPAGEATTR;
			}
			Rectangle cellPaintRect; // 绘图的位置大小
			// The cast requires every cell to be a CoverCellElement; a paint rectangle stored on
			// it wins over one derived from the size lists.
			Rectangle rd = ((CoverCellElement) ce).getCellPaintRect();
			if (rd != null) {
				cellPaintRect = rd;
			} else {
				// Otherwise x and y come from the width and height ranges starting at index 0 up
				// to the cell's column and row, and width and height come from the ranges covering
				// its span.
				cellPaintRect = new Rectangle(colWidthList.getRangeValue(0,
						cellRect.x), rowHeightList.getRangeValue(0,
						cellRect.y), colWidthList.getRangeValue(cellRect.x,
						cellRect.x + cellRect.width), rowHeightList
						.getRangeValue(cellRect.y,
								cellRect.y + cellRect.height));
			}
			Rectangle cellClipRect;
			Rectangle rd1 = ((CoverCellElement) ce).getCellClipRect();
			if (rd1 != null) {
				cellClipRect = rd1;
			} else {
				cellClipRect = new Rectangle(0, 0, cellPaintRect.width,
						cellPaintRect.height);
			}
			cellElementList.add(ce);
			cellGUIAttrList.add(cellGUIAttr);
			cellPaintRectList.add(cellPaintRect);
			cellClipList.add(cellClipRect);

			// Reduces to isPrintBackground in print mode and to isPreviewBackground in preview
			// mode.
			if ((!isPrint || cellGUIAttr.isPrintBackground())
					&& (isPrint || cellGUIAttr.isPreviewBackground())) {
				// style
				PaintUtils.paintBackground(g2d, ce.getStyle(), cellPaintRect,
						cellClipRect);
			}
			paintCellContent(cellGUIAttr, isPrint, ce, cellPaintRect,
					cellClipRect);
		}
		// 边框
		int size = cellElementList.size();
		// Borders are drawn in a second pass after all backgrounds and contents, so no later
		// cell's background or content covers an earlier cell's border.
		for (int i = 0; i < size; i++) {
			CellElement ce = (CellElement) cellElementList.get(i);
			CellGUIAttr cellGUIAttr = (CellGUIAttr) cellGUIAttrList.get(i);
			Rectangle cellPaintRect = (Rectangle) cellPaintRectList.get(i);
			Rectangle cellClipRect = (Rectangle) cellClipList.get(i);
			if ((isPrint && cellGUIAttr.isPrintBorder())
					|| (!isPrint && cellGUIAttr.isPreviewBorder())) {
				// style
				PaintUtils.paintBorder(g2d, ce.getStyle(), cellPaintRect,
						cellClipRect);
			}
		}
	}

	/**
	 * 画内容
	 * @param isPrint 是否打印
	 */
	protected void paintCellContent(CellGUIAttr cellGUIAttr, boolean isPrint,
			CellElement ce, Rectangle cellPaintRect, Rectangle cellClipRect) {
		// In preview, content is always drawn; in print, only when isPrintContent is set.
		if (!isPrint || cellGUIAttr.isPrintContent()) {

			// value
			Object val = ((CoverCellElement) ce).getCellOriValue();
			if (val == null) {
				val = ce.getValue();
			}

			// Unwraps nested formulas until the result is no longer a Formula.
			while (val instanceof Formula) { // 如果是公式先算一遍
				val = ((Formula) val).getResult();
			}

			// 添加不显示零值判断.
			if (!cellGUIAttr.isPrintZeroValue() && val != null) {
				String strValue = val.toString();
				// Matches strings such as "0", "-0", "0." and "0.000", so a zero written any of
				// these ways leaves the cell blank; "0.50" does not match.
				if (strValue.matches("[\\-]?0[\\.]?[0]*")) {
					return;
				}
			}

			// 如果是二进制数据的话.
			if (val instanceof Blob) {
				// Large database objects are converted first, with isShowAsImage passed to the
				// Blob conversion, so the checks below see the converted value.
				val = Utils
						.blob2Object((Blob) val, cellGUIAttr.isShowAsImage());
			}
			if (val instanceof Clob) {
				val = Utils.clob2String((Clob) val);
			}

			if (val instanceof BinaryObject) {
				if (cellGUIAttr.isShowAsImage()) {
					val = ((BinaryObject) val).getImage();
				} else {
					val = ((BinaryObject) val).getValue();
				}
			}

			// 先看是不是要转成HTML.
			if (val instanceof String && cellGUIAttr.isShowAsHTML()) {
				// An HTML string is turned into a buffered image using the paint rectangle and is
				// then painted as that image.
				val = PaintUtils.createHTMLContentBufferedImage(
						(String) val, cellPaintRect);
			}

			// value
			PaintUtils.paintContent(g2d, val, ce.getStyle(), cellPaintRect,
					cellClipRect);
		}
	}

	/**
	 * 给图片浮动元素分配空间.
	 */
	public void prepareFloat(Iterator iterator,
			DynamicValueList columnWidthList, DynamicValueList rowHeightList) {
		while (iterator.hasNext()) {
			FloatElement fe = (FloatElement) iterator.next();

			// A float element is placed from its anchor cell: x is the width range from column 0
			// to its column plus its left distance, y is the same with rows and the top distance,
			// and the size is its own.
			int column = fe.getColumn();
			int row = fe.getRow();
			Rectangle cellRect = new Rectangle(columnWidthList
					.getRangeValueFromZero(column)
					+ fe.getLeftDistance(), rowHeightList
					.getRangeValueFromZero(row) + fe.getTopDistance(), fe
					.getSize().width, fe.getSize().height);

			Rectangle displayRect = null;
			Rectangle imageClipRect = null;
			Rectangle cellPaintRect = new Rectangle(cellRect.x, cellRect.y,
					cellRect.width, cellRect.height);
			Rectangle cellClipRect = new Rectangle(0, 0, cellPaintRect.width,
					cellPaintRect.height);
			if (cellPaintRect != null && cellClipRect != null) {
				PaintUtils.paintFloatElement(g2d, fe, cellPaintRect,
						cellClipRect);
			}
		}
	}
}
