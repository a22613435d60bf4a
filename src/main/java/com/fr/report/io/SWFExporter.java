/*
 * Writes all pages of a result workbook as one SWF picture with FreeHEP. A first pass collects the
 * pages and sizes the canvas to the widest scaled page and the sum of the scaled heights. A second
 * pass paints a white background and draws each page below the last at 0.75 scale. Page drawing is
 * serialized across threads by a shared lock, and the current thread is flagged in
 * FRCoreContext.TMAP while the export runs.
 */
package com.fr.report.io;

import com.fr.base.background.ColorBackground;
import com.fr.base.core.FRCoreContext;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * Swf导出器.
 */
public class SWFExporter extends AbstractAppExporter {
	
	/**
	 * 使页面绘制串行执行的锁.
	 */
	private final static Object lock = new Object();
	
	/**
	 * 导出为SWF.
	 * @param os 流
	 * @param wb 结果工作薄
	 * @throws Exception 生成报表页面时抛出,或者写流时抛出
	 */
	public void export(OutputStream os, ResultWorkBook wb) throws Exception {
	    PageSet pages = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb)).getTraversingCase();
	    export(os, pages);
      pages.release();
	}
	
    /**
     * 将pages流成SWF格式输出
     */
    public void export(OutputStream os, PageSet pages) throws Exception {
        // A null stream or page set returns silently with nothing written.
        if (os == null || pages == null) {
            return;
        }
        
        // 遍历取得总宽
        int w = 0;
        int allH = 0;
        List<ReportPage> rps = new ArrayList<ReportPage>();
        // The flag is keyed by the current thread and removed after endExport.
        FRCoreContext.TMAP.put(Thread.currentThread(), Boolean.TRUE);
        double zoom = 0.75;
        for (int i = 0; i < pages.size(); i++) {
            ReportPage rp = pages.getPage(i);
            if (rp == null) {
                break;
            }
            double pageW = rp.getPageWidth() * zoom;
            double pageH = rp.getPageHeight() * zoom;
            // E.g. pages of 800 by 1000 and 600 by 1200 at 0.75 give a canvas 600 wide and 750 +
            // 900 = 1650 high.
            w = Math.max(w, (int) pageW);
            allH += (int) pageH;
            rps.add(rp);
        }
        
        SWFGraphics2D g2d = new SWFGraphics2D(os, new Dimension(w, allH));
        // The JDK's JPEG writer refuses images with alpha: images are written lossless (zlib).
        java.util.Properties imageProperties = new java.util.Properties();
        imageProperties.setProperty(SWFGraphics2D.WRITE_IMAGES_AS, org.freehep.graphicsio.ImageConstants.ZLIB);
        g2d.setProperties(imageProperties);
        
        Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, w, allH);
        g2d.startExport();
        ColorBackground.getInstance(Color.white).paint(g2d, bounds);
        
        int y = 0;
        for (int i = 0, size = rps.size(); i < size; i++) {
            ReportPage rp = rps.get(i);
            // The shift is undone after each page, so every page is painted from the origin moved
            // down by exactly y.
            g2d.translate(0, y);
            synchronized (lock) {
            	PagePainter pp = new PagePainter(rp, g2d, true);
            	pp.convert();
            }
            g2d.translate(0, -y);
            // y grows by the same truncated height that was summed into allH, so the pages fill
            // the canvas without gaps or overflow.
            y += (int) (rp.getPageHeight() * zoom);
        }
        g2d.endExport();

        FRCoreContext.TMAP.remove(Thread.currentThread());
    }
}
