/*
 * Paints the first report of an executed workbook into a cell's graphics and stores that workbook
 * as XML. paint works out each cell's pixel rectangle from the report's column widths and row
 * heights. It draws every cell's background and content in one pass, then every border in a second
 * pass. readXML recreates the workbook from the class name that writeXML records on the packee tag
 * and lets the workbook read its own XML.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.RWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.painter.AbstractPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 子报表执行结果的绘制。先绘制各单元格的背景和内容，最后绘制单元格的边框。
 *
 */
public class ResultSubReport extends AbstractPainter {

    /**
     * xml标签, 序列化辅助
     */
    public static final String XML_TAG = "ResultSubReport";

    /**
     * The executed workbook; only its first report is painted.
     */
    private ResultWorkBook packee;

    /**
     * construct method
     */
    public ResultSubReport() {
        this(new RWorkBook());
    }

    /**
     * 结果子报表
     * @param packee 包对象
     */
    public ResultSubReport(ResultWorkBook packee) {
        this.packee = packee;
    }

    /**
     * 包对象
     * @return 结果工作簿
     */
    public ResultWorkBook getPackee() {
        return packee;
    }

    /**
     * 设置包对象
     * @param packee 结果工作簿
     */
    public void setPackee(ResultWorkBook packee) {
        this.packee = packee;
    }

    /**
     * 绘制子报表
     * @param g 画笔
     * @param x x
     * @param y y
     * @param cellStyle 样式
     */
    public void paint(Graphics g, int x, int y, Style cellStyle) {
        //仅绘制第一张报表的内容
        Graphics2D g2d = (Graphics2D) g;
        Report rs = null;
        if (packee.getReportCount() > 0) {
            rs = packee.getReport(0);
        }
        // A workbook with no reports paints nothing.
        if (rs == null) {
            return;
        }

        //考虑到行与行之间可能有融合，所以还是先绘制内容，然后绘制边框。
        DynamicValueList columnWidthList = ReportHelper.getColumnWidthList(rs);
        DynamicValueList rowHeightList = ReportHelper.getRowHeightList(rs);

        //融合以后的单元格

        List<CellElement> cells = new ArrayList<CellElement>();
        List<Rectangle> rects = new ArrayList<Rectangle>();

        for (Iterator it = rs.cellIterator(); it.hasNext();){
            CellElement cellElement = ((CellElement) it.next());
            Rectangle gridRect = new Rectangle(cellElement.getColumn(), cellElement.getRow(),
                cellElement.getColumnSpan(), cellElement.getRowSpan());
            // Pixel offsets come from the range values from 0 up to the cell's column and row, and
            // sizes from the range across its span. If range values sum the columns in between and
            // each column is 50 wide, a cell at column 2 spanning 2 columns sits at x 100 with
            // width 100.
            Rectangle pixelR = new Rectangle(
            		columnWidthList.getRangeValue(0, gridRect.x),
                    rowHeightList.getRangeValue(0, gridRect.y),
                    columnWidthList.getRangeValue(gridRect.x, gridRect.x + gridRect.width),
                    rowHeightList.getRangeValue(gridRect.y, gridRect.y + gridRect.height));

            // cells and rects stay index-aligned, so the border pass can reuse each cell's
            // rectangle without recomputing it.
            cells.add(cellElement);
            rects.add(pixelR);

            //paint content
            g2d.translate(pixelR.x, pixelR.y);
            PaintUtils.paintBackground(g2d,cellElement.getStyle(), pixelR.width, pixelR
                .height);
            PaintUtils.paintContent(g2d, cellElement.getValue(),
                cellElement.getStyle(), pixelR.width, pixelR.height);
            // Undoing the translation restores the origin; otherwise each cell's offset would add
            // to the previous ones.
            g2d.translate(-pixelR.x, -pixelR.y);

        }


        //paint border
        int size = cells.size();
        // Borders are drawn after all contents, so a neighbouring cell's background, including
        // that of a merged cell, cannot paint over them.
        for(int i = 0; i < size; i++){
            CellElement cellElement = cells.get(i);
            Rectangle pixelR = rects.get(i);

            g2d.translate(pixelR.x, pixelR.y);
            PaintUtils.paintBorder(g2d, cellElement.getStyle(), pixelR.width,  pixelR.height);
            g2d.translate(-pixelR.x, -pixelR.y);
        }
    }

	/**
	 * 读入XML
	 * @param reader 读取流
	 */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("packee")) {
                String attr;
                if ((attr = reader.getAttr("class")) != null) {
                    try {
                        Object obj = null;
                        // The class is loaded without initialization and instantiated only when it
                        // is a ResultWorkBook. The packee is set before reading so that it
                        // receives the tag's content. Any failure is logged and leaves the
                        // previous packee in place.
                        Class clazz = Class.forName(attr, false, ResultSubReport.class.getClassLoader());
                        if (ResultWorkBook.class.isAssignableFrom(clazz)) {
                            obj = clazz.newInstance();
                        }
                        if (obj instanceof ResultWorkBook) {
                            ResultWorkBook tpl = (ResultWorkBook) obj;
                            setPackee(tpl);
                            reader.readXMLObject(tpl);
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, "Failed to read resultSubReport");
                    }
                }
            }
        }
    }

    /**
     * 写入XML
	 * @param writer 写入流
	 */
    public void writeXML(XMLPrintWriter writer) {
        // The class name lets readXML recreate the same workbook type.
        writer.startTAG("packee").attr("class", packee.getClass().getName());
        packee.writeXML(writer);
        writer.end();
    }

    /**
     * Clone
     * @return 返回复制对象
     * @throws CloneNotSupportedException 不支持复制异常
     */
    public Object clone() throws CloneNotSupportedException {
        ResultSubReport rsub = (ResultSubReport) super.clone();
        // The workbook is cloned so the copy does not share it with the original.
        rsub.setPackee((ResultWorkBook) packee.clone());
        return rsub;
    }
}
