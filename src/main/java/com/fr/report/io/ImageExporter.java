/*
 * Renders report pages into one raster image, stacked from top to bottom, and writes it with
 * ImageIO in the format named by suffix, which defaults to jpg. The workbook overload first lays
 * the book out into a page set from its paper settings, then exports the traversing view and
 * releases it. The PageSet overload sizes the canvas, fills it white and paints each page in turn.
 */
package com.fr.report.io;

import com.fr.base.core.GraphHelper;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageExporter extends AbstractAppExporter {
    private String suffix = "jpg";

    public ImageExporter() {
    }
    
    public ImageExporter(String suffix) {
    	this();
    	setSuffix(suffix);
    }
    
    public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
    
    public String getSuffix() {
		return suffix;
	}

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
    	List paperList = ReportUtils.getPaperSettingListFromWorkBook(book);
        PageSet set = book.generateReportPageSet(paperList);
        set = set.getTraversingCase();
        this.export(out, set);
        set.release();
    }

    public void export(OutputStream out, PageSet ps) throws Exception {
        int imageWidth = 0;
        int imageHeight = 0;
        List list = new ArrayList();
        ReportPage rp10;
        // Collects pages until the first null one. The canvas is as wide as the widest page and as
        // tall as all pages together, so pages of 600x800 and 700x900 give a 700x1700 image.
        for (int i = 0; i < ps.size(); i++) {
            rp10 = ps.getPage(i);
            if (rp10 == null) {
                break;
            }
            imageWidth = Math.max(imageWidth, rp10.getPageWidth());
            imageHeight += rp10.getPageHeight();
            list.add(rp10);
        }
        // Opaque on white paper: the JDK's JPEG writer writes nothing for an image with alpha.
        BufferedImage image = GraphHelper.createBufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(java.awt.Color.WHITE);
        g2d.fillRect(0, 0, imageWidth, imageHeight);
        // 各页自上而下依次画到同一张图片上
        int move = 0;

        for (int i = 0, c = list.size(); i < c; i++) {
            rp10 = (ReportPage) list.get(i);
            // Shifting the origin down by the total height of the earlier pages places each page
            // below the one before it. Translating back restores the origin before the next shift.
            g2d.translate(0, move);
            new PagePainter(rp10, g2d, false).convert();
            g2d.translate(0, -move);
            move += rp10.getPageHeight();
        }
        // A null suffix falls back to jpg.
        ImageIO.write(image,suffix==null?"jpg":suffix, out);
    }
}
