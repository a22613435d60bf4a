/*
 * Builds one Batik SVG document holding every page of a result workbook. Each page is drawn by
 * PagePainter into a child graphics at 0.75 scale, placed directly below the previous page. The
 * finished document is then streamed as UTF-8.
 */
package com.fr.report.io;

import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.painter.PagePainter;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class SVGExporter extends AbstractAppExporter {

    /**
     * 针对SVG无法内部分页，这里先将所有报表页面依次画到同一个svg中导出
     */
    public void export(OutputStream os, ResultWorkBook wb) throws Exception{
        PageSet pages = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb)).getTraversingCase();
        export(os, pages);
        pages.release();
    }
    
    /**
     * 将pages流成SVG格式输出
     */
    public void export(OutputStream os, PageSet pages) throws Exception {
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        Document document = domImpl.createDocument(null, "svg", null);
        SVGGraphics2D svgGraphics = new SVGGraphics2D(document);
        int y = 0;
        for (int i = 0; i < pages.size(); i++) {
            ReportPage rp = pages.getPage(i);
            // A null page ends the loop, so no later page is drawn.
            if (rp == null) {
                break;
            }
            double zoom = 0.75;
            double pageW = rp.getPageWidth() * zoom;
            double pageH = rp.getPageHeight() * zoom;
            // The child is offset by y and sized to the scaled page; e.g. an 800 by 1000 page
            // becomes 600 by 750, and the next page starts 750 lower. The int casts drop any
            // fractions.
            Graphics2D g2d = (Graphics2D) svgGraphics.create(0, y, (int) pageW, (int) pageH);
            g2d.scale(zoom, zoom);
            new PagePainter(rp, g2d, false).convert();
            y += (int) pageH;
            g2d.dispose();
        }
        // 输出SVG格式的doc
        Writer writer = new OutputStreamWriter(os, "UTF-8");
        // The second argument asks Batik to write styling as CSS style attributes.
        svgGraphics.stream(writer, true);
        // Neither the writer nor os is closed, so the caller keeps ownership of the stream.
        os.flush();
    }
}
