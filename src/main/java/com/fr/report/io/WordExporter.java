/*
 * Converts a report's paged output into an RTF document that Word can open, one page at a time.
 * Each page becomes a single iText table. Its size, margins and column widths are scaled by 0.75
 * from report units into points. Each cell element becomes an RtfCell holding either a PNG image
 * or styled text, placed at its row and column. Visible bottom and right borders are copied onto
 * the neighbouring cells. Zero-width columns, zero-height rows and rows past the page's row count
 * are deleted before the table is added to the document.
 */
package com.fr.report.io;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.data.core.db.BinaryObject;
import com.fr.report.CellElement;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.ResultWorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.third.com.lowagie.text.Cell;
import com.fr.third.com.lowagie.text.Document;
import com.fr.third.com.lowagie.text.Font;
import com.fr.third.com.lowagie.text.Paragraph;
import com.fr.third.com.lowagie.text.Rectangle;
import com.fr.third.com.lowagie.text.Table;
import com.fr.third.com.lowagie.text.rtf.RtfWriter2;
import com.fr.third.com.lowagie.text.rtf.style.RtfFont;
import com.fr.third.com.lowagie.text.rtf.table.RtfBorderGroup;
import com.fr.third.com.lowagie.text.rtf.table.RtfCell;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.util.Iterator;

/**
 * Word导出
 * 
 */
public class WordExporter extends AbstractAppExporter {
	
    /**
     * 导出结果集
     * @param stream 输出到的文件流
     * @param wb 要导出的结果集
     */
    public void export(OutputStream stream, ResultWorkBook wb) throws Exception {
    	// The page set is built from the workbook's own paper settings and replaced by its
    	// traversing case before export. It is released only after the RTF has been fully written.
    	PageSet ps = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb));
    	ps = ps.getTraversingCase();
    	export(stream, ps);
        ps.release();
    }
    	
    /**
     * 导出打印集
     * @param stream 输出到的文件流
     * @param ps 要导出的打印集
     */
    public void export(OutputStream stream, PageSet ps) throws Exception {
        // The writer is bound to the document before open(), so everything added afterwards is
        // streamed as RTF into the given output.
        Document document = new Document();
        RtfWriter2.getInstance(document, stream);
        document.open();
        // Every report measure is multiplied by this factor, so a page 800 units wide becomes 600
        // points.
        float zoom = 0.75f; //RTF的坐标系在点处
        
        for (int i = 0; i < ps.size(); i++){
            ReportPage rp = (ReportPage)ps.getPage(i);
            // A missing page ends the export early, and no later page is visited.
            if (rp == null) {
            	break;
            }
            // Every page after the first starts a new RTF page before its own size and margins are
            // set.
            if (i != 0) {
                document.newPage();
            }
            
            float pageWidth = rp.getPageWidth() * zoom;
            float pageHeight = rp.getPageHeight() * zoom;
            document.setPageSize(new Rectangle(pageWidth, pageHeight));
            document.setMargins(rp.getMarginLeft() * zoom,
                    rp.getMarginRight() * zoom, rp.getMarginTop() * zoom,
                    rp.getMarginBottom() * zoom);

            int columnCount = rp.getColumnCount();
            int rowCount = rp.getRowCount();
            // Both dimensions are kept at least 1, so a page with no rows or columns still yields
            // a 1 by 1 table.
            Table resultTable = new Table(Math.max(1, columnCount), Math
                    .max(1, rowCount));
            resultTable.setBorder(Rectangle.NO_BORDER);
            Background background = rp.getReportSettings().getBackground();
            Color backColor = Color.white;
            // Only a plain colour background is carried over. It also becomes the default cell
            // colour; otherwise white is used.
            if (background != null && background instanceof ColorBackground) {
            	backColor = ((ColorBackground) background).getColor();
            	resultTable.setBackgroundColor(backColor);
            }
            resultTable.setAlignment(4);
            // Auto fill puts this default cell into every empty slot. Its borders are drawn in the
            // background colour, so empty areas show no grid lines.
            resultTable.setDefaultCell((Cell) createDefaultCell(backColor, Style.DEFAULT_STYLE));
            resultTable.setAutoFillEmptyCells(true);
            resultTable.setPadding(0);
            resultTable.setSpacing(0);

            // With no columns the widths array stays empty and is not applied, since the table
            // already has its single column.
            float[] widths = new float[columnCount];
            float columnsWidth = 0;
            for (int j = 0; j < columnCount; j++){
                // 此处RTF的坐标系在点处
                widths[j] = rp.getColumnWidth(j) * zoom;
                // The running total sets the table's width percentage. For example, columns
                // totalling 400 points on a 600-point page with 50-point margins give 400 / 500 *
                // 100 = 80 percent.
                columnsWidth += widths[j];
            }
            // RTF中的宽度是百分比，所以要放大100倍
            resultTable.setWidth(columnsWidth / (document.getPageSize().getWidth() - 
            		document.leftMargin() - document.rightMargin()) * 100);
            if (columnCount > 0) {
                resultTable.setWidths(widths);
            }

            // 按行列号依次遍历元素
            Iterator iter = rp.cellIterator();
            // These lists return summed widths or heights over an index range. They are used to
            // skip cells whose whole span has zero width or zero height.
            DynamicValueList columns = ReportHelper.createColumnWidthList(rp);
            DynamicValueList rows = ReportHelper.createRowHeightList(rp);
            while (iter.hasNext()){
                CellElement ce = (CellElement)iter.next();
                // r may be moved down below, and the adjusted row is also the one used when
                // borders are copied to neighbours.
                int r = ce.getRow();
                int c = ce.getColumn();
                // c0 stays null when the span's total width or height is zero, so such a cell gets
                // no table slot, though its borders are still copied below.
                Cell c0 = null;
                // 如果列宽是0, 或者行高是0, 则不导出Word
                if (columns.getRangeValue(c, c + ce.getColumnSpan()) != 0 && rows.getRangeValue(r, r + ce.getRowSpan()) != 0) {
                    c0 = createCellFromCellElement(ce, columns, rows);
                }
                if (c0 != null) {
                    // Word 中的RowSpan不能跨越行高为0的Row
                    int index = r + ce.getRowSpan();
                    // Leading zero-height rows in the span are skipped, so the cell starts on a
                    // row that survives deletion. For example, a cell at row 3 spanning 3 rows,
                    // where row 3 has height 0, is placed at row 4, matching the rowspan of 2 set
                    // on the cell.
                    while (r < index && rows.get(r) <= 0) {
                    	r++;
                    }
                    
                    resultTable.addCell(c0, r, c);
                }
              
                // A visible bottom or right border is copied as a top or left border onto whatever
                // RtfCell already sits in the next slot, so the shared edge is drawn on both
                // sides. Slots outside the table, or slots holding no RtfCell, are left alone.
                Style rst = ce.getStyle();
                if (rst != null){
                    if (rst.getBorderBottom() != 0){
                        if (r + 1 < rowCount) {
                            // 补齐下边线
                            Object obj = resultTable.getElement(r + 1, c);
                            if (obj instanceof RtfCell){
                                RtfCell rtfCell = (RtfCell)obj;
                                applyStyleToRtfCell(rtfCell, 
                                		Style.DEFAULT_STYLE.deriveBorderTop(rst.getBorderBottom(), rst.getBorderBottomColor()));
                            }
                        }
                    }
                    // 补齐右边线
                    if (rst.getBorderRight() != 0){
                        if (c + 1 < columnCount){
                            Object obj = resultTable.getElement(r, c + 1);
                            if (obj instanceof RtfCell){
                                RtfCell rtfCell = (RtfCell)obj;
                                applyStyleToRtfCell(rtfCell,
                                		Style.DEFAULT_STYLE.deriveBorderLeft(rst.getBorderRight(), rst.getBorderRightColor()));
                            }
                        }
                    }
                }
            }

            // 把0宽度的列,也对应的在RTF中去掉,具体就是通过删除列宽为0处的表格列的方式实现
            for (int j = rp.getColumnCount() - 1; j >= 0; j--){
                // Columns are deleted from the last index down, so earlier indices stay valid
                // during deletion.
                if (rp.getColumnWidth(j) == 0){
                    resultTable.deleteColumn(j);
                }
            }
            // Rows the table holds beyond the page's row count, such as the extra row created for
            // a page with no rows, are removed first, again from the end.
            for (int j = resultTable.size() - 1; j >= rp.getRowCount(); j--){
            	resultTable.deleteRow(j);
            }
            // 隐藏行不导出
            float rpHeight = 0;
            int max = 0;
            int maxRow = rp.getRowCount() - 1;
            // Zero-height rows are deleted from the bottom up. This matches the start-row and
            // rowspan adjustments made when the cells were added.
            for (int j = rp.getRowCount() - 1; j >= 0; j--){
                if (rp.getRowHeight(j) == 0){
                    resultTable.deleteRow(j);
                    maxRow--;
                } else {
                	// iText's Table sets no row height: Word sizes the rows itself.
                    rpHeight += rp.getRowHeight(j);
                    if (rp.getRowHeight(j) > max) {
                    	max = rp.getRowHeight(j);
                    	maxRow = j;
                    }
                }
            }
            // 填充到页面中
            document.add(resultTable);
        }
        
        if (document != null) {
        	document.close();
        }
    }
    
    // 创建默认的单元格
    private Cell createDefaultCell(Color defaultColor, Style defaultStyle) throws Exception {
        // The default cell holds an empty paragraph in the default style's font. It is edged on
        // all four sides with single borders of width 1.0 in the page colour, so auto-filled slots
        // blend into the background.
        RtfCell defaultCell = new RtfCell(new Paragraph("", frFont2RTFFont(defaultStyle.getFRFont())));
        defaultCell.setBackgroundColor(defaultColor);
        RtfBorderGroup borderGroup = new RtfBorderGroup();
        // 边框线型 1 为单线
        borderGroup.addBorder(Rectangle.TOP, 1, 1.0f, defaultColor);
        borderGroup.addBorder(Rectangle.RIGHT, 1, 1.0f, defaultColor);
        borderGroup.addBorder(Rectangle.BOTTOM, 1, 1.0f, defaultColor);
        borderGroup.addBorder(Rectangle.LEFT, 1, 1.0f, defaultColor);
        defaultCell.setBorders(borderGroup);

        return defaultCell;
    }
    
    // 从单元格对象中创建出RtfCell对象
    private Cell createCellFromCellElement(CellElement ce, DynamicValueList columns, 
    		DynamicValueList rows) throws Exception {
        // The value is first normalised into an image or text. Painters are rendered to a bitmap,
        // CLOBs become strings, and large binary objects become images only when they can be
        // decoded.
        Style rst = ce.getStyle();
        Object o = ce.getValue();
    
        if (o instanceof Painter){
            // 这里Rtf导出只能是个image
            // ce的范围就是原来ce的大小
            int cw0 = columns.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan());
            int rh0 = rows.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan());
            // 输出图片的时候需要进行压缩处理，否则输出的word文件会比较大
            int width = (int)(cw0 * 9.65 / 10);
            int height = rh0;
            // The painter draws onto a transparent ARGB bitmap, which then follows the image path
            // below.
            BufferedImage img = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = img.createGraphics();
            // 这里会有个问题就是用单元格大小作为内容大小来绘图
            // 比如翻斗那种控件就有大小的问题, 图可能显示不好, 但是换成images就没这问题了
            ((Painter) o).paint(g2, width, height, rst);
            g2.dispose();
            o = img;
        } else if (o instanceof Clob) {
            o = Utils.clob2String((Clob) o);
        } else if (o instanceof BinaryObject) {
        	BinaryObject temp = (BinaryObject)o;
        	Image temp_o = null;
        	// Payloads under 5,000,000 bytes never call getImage and fall back to getValue. Larger
        	// ones become an image if getImage returns one; otherwise the BinaryObject stays as it
        	// is and goes to the text path.
        	if (temp.getBytes().length < 5 * 1000 * 1000 || (temp_o = temp.getImage()) != null) {
        		// 5M以下或者可以直接创建图像
        		o = temp_o == null ? temp.getValue() : temp_o;
        	} 
        }

        Cell cell = null;
        if (o instanceof Image){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Image img = (Image)o;
            // Every image is re-encoded as PNG bytes for the RTF image element.
            BaseUtils.writeImage(img, "png", baos);
            // The image is then scaled from pixels to points by 0.75, so 400 by 300 becomes 300 by
            // 225.
            com.fr.third.com.lowagie.text.Image image = 
                com.fr.third.com.lowagie.text.Image.getInstance(baos.toByteArray());
    
            //此处RTF的坐标系在点的处理.
            image.scaleAbsolute(img.getWidth(null) * 0.75f, img.getHeight(null) * 0.75f);
            cell = new RtfCell(image);
        } else {
            if (o instanceof Formula) {
                // A formula exports its computed result, not its expression.
                o = ((Formula)o).getResult();
            }
            String text = PaintUtils.valueToText(o, rst.getFormat());
            // RTF中的"\r"字符有特殊用处，所以要去掉
            text = text.replaceAll("\\r", "");
            Paragraph pg = new Paragraph(text, frFont2RTFFont(rst.getFRFont()));
           
            // 修正在RTF导出的时候，行间距计算没对应问题
            pg.setSpacingBefore(rst.getSpacingBefore() * 0.5f);
            pg.setSpacingAfter(rst.getSpacingAfter() * 0.5f);
            // Leading is twice the style's line spacing, so a spacing of 6 gives 12, while the
            // spacing before and after is halved.
            pg.setLeading(rst.getLineSpacing() * 2f);
            
            cell = new RtfCell(pg);
        }
        // 导出Word中补齐0宽度和0高度
        if (cell != null) {
        	// The rowspan drops by one for each zero-height row inside the span, because those
        	// rows are deleted from the table later.
        	int rowspan = ce.getRowSpan();
        	for (int i = ce.getRow(); i < ce.getRow() + ce.getRowSpan(); i++) {
        		if (rows.get(i) == 0) {
        			rowspan--;
        		}
        	}
        	
        	
	        ((RtfCell)cell).setColspan(ce.getColumnSpan());
	        ((RtfCell)cell).setRowspan(rowspan);
            applyStyleToRtfCell((RtfCell)cell, rst);
        }
        return cell;
    }
    
    // 把Style中的格式Apply到Cell上
    private void applyStyleToRtfCell(RtfCell rtfCell, Style rst) {
    	// 背景色
        Background background = rst.getBackground();
        // White is only the fallback colour for blank borders. When the style has no plain colour
        // background, the cell's own background is left unset.
        Color backgroundColor = Color.white;
        if (background instanceof ColorBackground){
        	rtfCell.setBackgroundColor(((ColorBackground)background).getColor());
        	backgroundColor = ((ColorBackground)background).getColor();
        }
    	
        // Each side with a border code gets the translated style, width and colour. A side without
        // one gets a single 0.5 line in the background colour, which hides the default grid there.
        RtfBorderGroup borderGroup = new RtfBorderGroup();
        if (rst.getBorderTop() != 0){
            borderGroup.addBorder(Rectangle.TOP, 
            		frBorder2RTFBorder(rst.getBorderTop()),
            		frBorderWidth2RTFBorderWidth(rst.getBorderTop()),
            		rst.getBorderTopColor());
        } else {
        	borderGroup.addBorder(Rectangle.TOP, 1, 
        			0.5f,
        			backgroundColor);  // 用背景色画边框，免得输出留空的地方出现边框线
        }
        if (rst.getBorderLeft() != 0){
            borderGroup.addBorder(Rectangle.LEFT, 
            		frBorder2RTFBorder(rst.getBorderLeft()), 
            		frBorderWidth2RTFBorderWidth(rst.getBorderLeft()),
            		rst.getBorderLeftColor());
        } else {
        	borderGroup.addBorder(Rectangle.LEFT, 1, 
        			0.5f,
        			backgroundColor); 
        }
        if (rst.getBorderBottom() != 0){
            borderGroup.addBorder(Rectangle.BOTTOM,
            		frBorder2RTFBorder(rst.getBorderBottom()),
            		frBorderWidth2RTFBorderWidth(rst.getBorderBottom()),
            		rst.getBorderBottomColor());
        } else {
        	borderGroup.addBorder(Rectangle.BOTTOM, 1, 
        			0.5f,
        			backgroundColor); 
        }
        if (rst.getBorderRight() != 0){
            borderGroup.addBorder(Rectangle.RIGHT,
            		frBorder2RTFBorder(rst.getBorderRight()),
            		frBorderWidth2RTFBorderWidth(rst.getBorderRight()),
            		rst.getBorderRightColor());
        } else {
        	borderGroup.addBorder(Rectangle.RIGHT, 1, 
        			0.5f,
        			backgroundColor); 
        }       
        rtfCell.setBorders(borderGroup);
        
        
        // FR的对齐方式: 左2, 居中0, 右4; 上1, 下3
        int ha = rst.getHorizontalAlignment();
        // Horizontal codes 2, 0 and 4 map to iText's left, centre and right (0, 1, 2). Any other
        // value keeps the cell's default.
        if (ha == 2) {
            rtfCell.setHorizontalAlignment(0);
        } else if (ha == 0) {
            rtfCell.setHorizontalAlignment(1);
        } else if (ha == 4) {
            rtfCell.setHorizontalAlignment(2);
        }
        
        int va = rst.getVerticalAlignment();
        // Vertical codes 1, 0 and 3 map to iText's top, middle and bottom (4, 5, 6). Any other
        // value keeps the default.
        if (va == 1) {
        	 rtfCell.setVerticalAlignment(4);
        } else if (va == 0) {
        	rtfCell.setVerticalAlignment(5);
        } else if (va == 3) {
        	rtfCell.setVerticalAlignment(6);
        }
    }
    
    // 边框样式转换
    private int frBorder2RTFBorder(int frBorder) {
        // This is a fixed table from report border codes to RTF border style codes. Codes 3 and 14
        // share a result, and any code not listed, such as 2, falls back to 1.
        switch (frBorder) {
        case 0 : return 0; 
        case 1 : return 1; 
        case 3 :
        case 14 : return 5; 
        case 4 : return 4; 
        case 5 : return 1;
        case 6 : return 7;
        case 7 : return 4;
        case 9 : return 8;
        case 11 : return 9;
        case 15 : return 7;
        }
        return 1;
    }
    
    // 边框线样式大小转换
    private float frBorderWidth2RTFBorderWidth(int borderWidth) {
    	// The width reuses the line-style size that GraphHelper gives for the same border code.
    	return GraphHelper.getLineStyleSize(borderWidth);
    }
    
    // 字体类型转换
    private Font frFont2RTFFont(FRFont f0) {
        // Only styles 0 to 3 set a base style; any other value leaves 0. Shadow, strikethrough and
        // underline flags are then added on top, so a bold underlined font gets BOLD + UNDERLINE.
        int style = 0;
        switch (f0.getStyle()){
            case 0 : style = Font.NORMAL; break;
            case 1 : style = Font.BOLD; break;
            case 2 : style = Font.ITALIC; break;
            case 3 : style = Font.BOLDITALIC; break;
        }
        if (f0.isShadow()) {
            // 阴影
            style += 32;
        }
        if (f0.isStrikethrough()) {
            style += Font.STRIKETHRU;
        }
        if (f0.getUnderline() != 0) {
            style += Font.UNDERLINE;
        }
        // 仿宋_GB2312 在RTF中会出现乱码，此处把字体名转成GB编码的字节，并指定GB2312字符集(134)
        String family = f0.getFamily();
        // Every other family keeps encoding 0. For the special family, the name's GB18030 bytes
        // are read back as ISO-8859-1 characters, one per byte, so the bytes pass into the RTF
        // unchanged. A failed conversion keeps the original name.
        int encoding = 0;
        if ("仿宋_GB2312".equals(family)) {
        	try {
        		family = new String("仿宋_GB2312".getBytes("gb18030"),"iso-8859-1");
        		encoding = 134;
        	} catch (UnsupportedEncodingException uee) {}
        }
        // The font size is scaled by 0.75 like every other measure, so a 12-unit font becomes 9
        // points.
        return new RtfFont(family, f0.getSize() * 0.75f, style, f0.getForeground(), encoding);
    }
  
  
}
