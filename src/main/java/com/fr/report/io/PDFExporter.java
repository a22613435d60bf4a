/*
 * Renders a PageSet to a PDF by drawing each report page onto an iText Graphics2D, giving one PDF
 * page per report page. export(ResultWorkBook) builds the page set from the workbook's paper
 * settings, passes it to export(PageSet), then releases it. The PDF document is created from the
 * first page's size, and each page is painted by PagePainter after optional scaling. Fonts come
 * from a static MyFontMapper. prepareFontMapper fills it once from system font directories, and
 * every export and subclass then shares it.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.report.PageSet;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.pdf.MyFontMapper;
import com.fr.report.painter.PagePainter;
import com.fr.third.com.lowagie.text.Document;
import com.fr.third.com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.pdf.BaseFont;
import com.fr.third.com.lowagie.text.pdf.PdfWriter;
import com.fr.util.OperatingSystem;
import com.fr.util.Utils;

import java.awt.Graphics2D;
import java.io.File;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Level;

/**
 * 将PageSet输出为PDF文件.
 *
 * 把每一页画在一个Graphic 2D上.
 */

public class PDFExporter extends AbstractAppExporter {
	public static final String TYPE_ORIGINAL = "ori"; // 原有方式

	public static final String TYPE_RESOLVESOMETHING = "rs";

	/**
	 * When true, the 0.75 scale is not applied to the graphics, and the flag is passed on to
	 * PagePainter.
	 */
	protected boolean isPrint = false;

	public PDFExporter() {
		this(false);
	}

	public PDFExporter(boolean isPrint) {
		this.isPrint = isPrint;
	}

	public void export(OutputStream out, ResultWorkBook workbook)
			throws Exception {
		PageSet result = workbook.generateReportPageSet(
				ReportUtils.getPaperSettingListFromWorkBook(workbook))
				.getTraversingCase();

		this.export(out, result);

		result.release();
	}

	public void export(OutputStream out, PageSet pageset) throws Exception {
		Document doc = null;
		PdfWriter pw = null;

		// 记录是否是第一页
		boolean isFirstPage = true;

		// The loop stops at the first null page, so no later page is written.
		for (int i = 0; i < pageset.size(); i++) {
			ReportPage page = pageset.getPage(i);

			if (page == null) {
				break;
			}

			// Report sizes are multiplied by 0.75, so a page 800 wide and 1100 high becomes a 600
			// by 825 PDF page.
			float scale = 0.75F;

			float w = page.getPageWidth() * scale;
			float h = page.getPageHeight() * scale;

			// The document is built at the first non-null page, so an empty page set opens no
			// document and writes nothing to out.
			if (doc == null) {
				doc = new Document(new Rectangle(w, h));

				pw = PdfWriter.getInstance(doc, out);

				doc.open();
			}

			// Each later page gets its size set before newPage, so the new page takes that size.
			if (!isFirstPage) {
				doc.setPageSize(new Rectangle(w, h));
				doc.newPage();
			}

			isFirstPage = false;

			// Each page draws on a fresh Graphics2D on the direct content, and disposing it at the
			// end of the iteration finishes that page's drawing.
			Graphics2D g2 = pw.getDirectContent().createGraphics(w, h,
					prepareFontMapper());

			if (!isPrint) {
				g2.scale(scale, scale);
			}

			// For a lonely page, each axis shrinks to fit the whole source report. The scale is
			// the page size over the summed widths or heights plus the margins, capped at 1.
			// Example: width 800, columns totalling 900, margins 50 and 50 gives 800/1000 = 0.8.
			// This scale compounds with the 0.75 applied above.
			if (page.getReportSettings().isLonelyPage()) {
				Report report = page.getSourceReport();
				DynamicValueList columnwidthlist = ReportHelper
						.getColumnWidthList(report);
				DynamicValueList rowheightlist = ReportHelper
						.getRowHeightList(report);
				int columnCount = report.getColumnCount();
				int rowCount = report.getRowCount();
				int pageWidth = 0;
				int pageHeight = 0;
				for (int m = 0; m < columnCount; m++) {
					pageWidth += columnwidthlist.get(m);
				}
				for (int m = 0; m < rowCount; m++) {
					pageHeight += rowheightlist.get(m);
				}
				double hScale = page.getPageWidth()
						/ ((double) pageWidth + page.getMarginLeft() + page
								.getMarginRight());
				double vScale = page.getPageHeight()
						/ ((double) pageHeight + page.getMarginTop() + page
								.getMarginBottom());
				g2.scale(hScale < 1 ? hScale : 1, vScale < 1 ? vScale : 1);
			}

			PagePainter p = new PagePainter(page, g2, isPrint);
			p.convert();

			g2.dispose();
		}

		if (doc != null) {
			doc.close();
		}
	}

	/**
	 * 共享的字体映射，首次使用时从系统字体目录中加载字体，并按本地设置默认的亚洲字体。
	 */
	protected static MyFontMapper fontMapper = null;

	/**
	 * Synchronized, so the mapper is built only once. The instance is stored before loading
	 * starts, so after a failure the partly filled mapper stays cached and is never reloaded.
	 */
	protected static synchronized MyFontMapper prepareFontMapper() {
		// 如果已经有了FontMap，则直接使用
		if (fontMapper != null) {
			return fontMapper;
		}

		fontMapper = new MyFontMapper();
		try {
			// WINDOWS和UNIX分别处理
			if (OperatingSystem.isWindows()) {
				// 如果Windows，目录为java进程的环境动态库加载路径+\Fonts以及
				// C:\WINDOWS\Fonts和C:\WINNT\Fonts
				String libPath = System.getProperty("java.library.path");
				String splitChar = ";";
				// Every semicolon-separated library path entry is tried with a Fonts child;
				// InsertDirectory ignores entries that do not exist.
				String[] paths = Utils.splitString(libPath, splitChar);
				for (int i = 0; i < paths.length; i++) {
					File path = new File(paths[i]);
					InsertDirectory(fontMapper, new File(path, "Fonts"));
				}
				InsertDirectory(fontMapper, new File("C:\\WINNT\\Fonts"));
				InsertDirectory(fontMapper, new File("C:\\WINDOWS\\Fonts"));

				// 在WIN环境下用JRE目录中的字体文件
				String jrePath = System.getProperty("java.home");
				if (jrePath != null) {
					File jreFontFile = new File(BaseCoreUtils.pathJoin(
							new String[] { jrePath, "lib", "fonts" }));
					if (jreFontFile.exists() && jreFontFile.isDirectory()) {
						InsertDirectory(fontMapper, jreFontFile);
					}
				}
			} else {
				// UNIX，先找/usr/X11R6/lib/X11/fonts以及/usr/share/fonts
				InsertDirectory(fontMapper, new File(
						"/usr/X11R6/lib/X11/fonts"));
				InsertDirectory(fontMapper, new File("/usr/share/fonts"));
				// 再找/usr/X/lib/X11/fonts/TrueType和/usr/openwin/lib/X11/fonts/TrueType目录
				InsertDirectory(fontMapper, new File("/usr/X/lib/X11/fonts/TrueType"));
				InsertDirectory(fontMapper, new File("/usr/openwin/lib/X11/fonts/TrueType"));
			}

			// 根据不同的本地，设置不同的默认字体
			if (Locale.CHINA.equals(FRContext.getLocale())
					|| Locale.CHINESE.equals(FRContext.getLocale())) {
				// For any locale not matched below, MyFontMapper.defaultFont keeps whatever value
				// it already had.
				MyFontMapper.defaultFont = BaseFont.createFont("STSong-Light",
						"UniGB-UCS2-H", false);
			} else if (Locale.TAIWAN.equals(FRContext.getLocale())
					|| Locale.TRADITIONAL_CHINESE.equals(FRContext.getLocale())) {
				MyFontMapper.defaultFont = BaseFont.createFont("MSung-Light",
						"UniCNS-UCS2-H", false);
			} else if (Locale.JAPAN.equals(FRContext.getLocale())
					|| Locale.JAPANESE.equals(FRContext.getLocale())) {
				MyFontMapper.defaultFont = BaseFont.createFont(
						"HeiseiKakuGo-W5", "UniJIS-UCS2-H", false);
			} else if (Locale.KOREA.equals(FRContext.getLocale())
					|| Locale.KOREAN.equals(FRContext.getLocale())) {
				MyFontMapper.defaultFont = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", false);
			}
		} catch (java.lang.Exception e) {
			// Failures are logged as warnings rather than thrown, so export continues with the
			// fonts loaded so far.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
		return fontMapper;
	}

	/**
	 * Walks the tree depth-first and registers each existing directory and every subdirectory.
	 * Plain files and missing paths return at the first check.
	 */
	protected static void InsertDirectory(MyFontMapper fp, File directory) {
		if (directory == null || !directory.exists()
				|| !directory.isDirectory()) {
			return;
		}
		fp.insertDirectory(directory.getAbsolutePath());
		File[] list = directory.listFiles();
		// 目录不可读时listFiles返回null
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length; i++) {
			InsertDirectory(fp, list[i]);
		}
	}
}
