/*
 * Static painting and layout helpers that draw report cells and float elements onto a Graphics2D,
 * and measure the width and height their text needs. paintGridCellContent draws the marker
 * triangles, arrows and icons, then hands the value to paintContent, which picks a drawing path by
 * content type: a Painter, an Image, or text made by valueToText and drawn by
 * paintCellStyleString. Text is split into lines by getLineTextList or getLineTextList_Vertical.
 * getLineTextCount follows the same wrapping rules to count lines for height estimates, and
 * modCellStyleString repeats the font-resizing of paintCellStyleString without drawing. The
 * Rectangle overloads translate the graphics to the element's bound origin and undo the
 * translation afterwards. All callers share two static fields: the font attribute cache and a
 * reusable rectangle.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.StringUtils;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.data.condition.ListCondition;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.cellElement.core.ResultSubReport;
import com.fr.report.core.barcode.BarCodeUtils;
import com.fr.report.core.barcode.BarcodeException;
import com.fr.report.core.barcode.BarcodeImpl;
import com.fr.util.Utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TransformAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.Clob;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;

/**
 * Holds only static members. The private constructor below means the class is never instantiated.
 */
public class PaintUtils {

    /**
     * Side length in pixels of each triangular corner marker. It is also the horizontal step that
     * places a second top-left marker next to the first.
     */
    public static final int Cell_Mark_Size = 6;
    /**
     * Marker colours for paintGridCellContent: highlight and present marks at top left, pagination
     * at top right, condition filter at bottom left, and the expand-direction arrow. The write
     * colour is declared here but not drawn in this class.
     */
    public static final Color Cell_HightLight_Mark_Color = Color.RED;
    public static final Color Cell_Present_Mark_Color = Color.CYAN;
    public static final Color Cell_Pagination_Mark_Color = Color.GREEN;
    public static final Color Cell_Write_Mark_Color = Color.BLUE;
    public static final Color Cell_ConditionFilter_Mark_Color = Color.ORANGE;
    public static final Color Cell_Direction_Mark_Color = Color.gray;

    //字体属性的缓存
    private static Hashtable fontAttributeMapCache = new Hashtable();

    /**
     * Scratch rectangle reused by the size-based paintBackground. Each call resets it with setRect
     * before painting, and the same instance is shared by every caller.
     */
    private static Rectangle2D tempRectangle2D = new Rectangle2D.Double(0, 0, 0, 0);

    /**
     * Blocks instantiation, because every member is static.
     */
    private PaintUtils() {
    }

    /**
     * Paint the cellElement on the Grid
     *
     * @param g       Graphics
     * @param ce      CellElement
     * @param width   int
     * @param height  int
     */
    public static void paintGridCellContent(Graphics2D g, CellElement ce, int width, int height) {
        // 画左上角的标记
        int size = Cell_Mark_Size;
        // Counts the markers already placed along the top edge, so that the next one starts at
        // count * size. If a cell has both a highlight and a present value, the present triangle
        // spans x 6..12.
        int count = 0;
        // The highlight mark appears only when the highlight group exists and holds at least one
        // entry. An empty group draws nothing.
        if (ce.getHighlightGroup() != null && ce.getHighlightGroup().size() > 0) {
            Paint oldPaint = g.getPaint();
            g.setPaint(Cell_HightLight_Mark_Color);
            // The filled triangle has corners (0,0), (0,size) and (size,0), so it fits in the
            // cell's top-left corner.
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            gp.moveTo(0, 0);
            gp.lineTo(0, size);
            gp.lineTo(size, 0);
            GraphHelper.fill(g, gp);
            // Each marker restores the previous paint, so later markers and the content are not
            // drawn in the marker colour.
            g.setPaint(oldPaint);
            count++;
        }
        if (ce.getPresent() != null) {
            Paint oldPaint = g.getPaint();
            g.setPaint(Cell_Present_Mark_Color);
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            // The triangle is shifted right by the markers already drawn. With no highlight, count
            // is 0 and it sits in the corner.
            gp.moveTo(0 + count * size, 0);
            gp.lineTo(0 + count * size, 6);
            gp.lineTo(size + count * size, 0);
            GraphHelper.fill(g, gp);
            g.setPaint(oldPaint);
            count++;
        }

        //右上角的分页标志
        if (ce.getCellPageAttr() != null && (ce.getCellPageAttr().isPageAfterColumn() || ce.getCellPageAttr().isPageBeforeColumn() ||
                ce.getCellPageAttr().isPageAfterRow() || ce.getCellPageAttr().isPageBeforeRow())) {
            // The pagination triangle is drawn when any of the four page-break flags is set. It is
            // mirrored into the top-right corner: (width,0), (width,size), (width-size,0).
            Paint oldPaint = g.getPaint();
            g.setPaint(Cell_Pagination_Mark_Color);
            GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            gp.moveTo(width, 0);
            gp.lineTo(width, size);
            gp.lineTo(width - size, 0);
            GraphHelper.fill(g, gp);
            g.setPaint(oldPaint);
        }

        // 画出右下角的控件图标
        if (ce.getWidget() != null) {
            // The widget icon is scaled to 15x15 in the bottom-right corner and drawn at 0.67
            // alpha with SRC_ATOP.
            Image ico = ((ImageIcon)ReportUtils.createWidgetIcon(ce.getWidget())).getImage();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float) 0.67));
            g.drawImage(ico, width - 15, height - 15, 15, 15, null);
            // Sets the composite to opaque SRC_OVER, so the content drawn next is not translucent.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        }
        CellExpandAttr cellExpandAttr = ce.getCellExpandAttr();
        if (cellExpandAttr != null) {
            // Direction 0 draws a downward arrow inside a 5-pixel box: a stem from (2,0) to (2,5)
            // with heads to (0,2) and (4,2). Direction 1 draws the same shape pointing right. Any
            // other direction draws no arrow.
            if (cellExpandAttr.getDirection() == 0) {
                // 向下的箭头
                Paint oldPaint = g.getPaint();
                g.setPaint(Cell_Direction_Mark_Color);
                GraphHelper.drawLine(g, 2D, 0D, 2D, 5D);
                GraphHelper.drawLine(g, 2D, 5D, 0D, 2D);
                GraphHelper.drawLine(g, 2D, 5D, 4D, 2D);
                g.setPaint(oldPaint);
            } else if (cellExpandAttr.getDirection() == 1) {
                // 向右的箭头
                Paint oldPaint = g.getPaint();
                g.setPaint(Cell_Direction_Mark_Color);
                GraphHelper.drawLine(g, 0D, 2D, 5D, 2D);
                GraphHelper.drawLine(g, 5D, 2D, 2D, 0D);
                GraphHelper.drawLine(g, 5D, 2D, 2D, 4D);
                g.setPaint(oldPaint);
            }
        }

        // 左下角的条件过滤标示，直接用数据列中判断连接关系是否为空来判定的。
        Object val = ce.getValue();
        // A cell without a value keeps the marks drawn above, but gets no filter mark and no
        // content.
        if (val == null) {
            return;
        }
        if (val instanceof DSColumn && ((DSColumn)val).getCondition() != null) {
            // The filter mark is drawn for any condition that is not a ListCondition, or for a
            // ListCondition that has at least one join condition. An empty ListCondition counts as
            // no filter. The triangle is (0,h), (size+1,h), (0,h-1-size).
            if (!(((DSColumn)val).getCondition() instanceof ListCondition) || (((ListCondition)((DSColumn)val).getCondition()).getJoinConditionCount() != 0)) {
                Paint oldPaint = g.getPaint();
                g.setPaint(Cell_ConditionFilter_Mark_Color);
                GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
                gp.moveTo(0, height);
                gp.lineTo(size + 1, height);
                gp.lineTo(0, height - 1 - size);

                GraphHelper.fill(g, gp);
                g.setPaint(oldPaint);
            }
        }

        // In the grid a Formula is replaced by its content, so paintContent receives that content
        // rather than the formula's computed result.
        if (val instanceof Formula) {
            val = ((Formula)val).getContent();
        }
        // A sub-report cell shows a fixed icon instead of its value. The icon is capped at 16x16,
        // or at the cell size if that is smaller, and drawn with image layout 1.
        if (val instanceof ResultSubReport) {
            GraphHelper.paintImage(g, width, height, (Image)BaseUtils.readImage("/com/fr/design/images/m_insert/subReport.png"),
                    ce.getStyle(), 1, width > 16 ? 16 : width, height > 16 ? 16 : height);
        } else {
            // Every other value, including formula content, goes through the generic dispatch by
            // content type.
            paintContent(g, val, ce.getStyle(), width, height);
        }
    }

    /**
     * Paint the floatElement
     *
     * @param g       Graphics
     * @param fe      FloatElement
     * @param width   int
     * @param height  int
     */
    public static void paintFloatElement(Graphics2D g, FloatElement fe, int width, int height) {
        // Background first, then content, then border, so the border is drawn over the content.
        paintBackground(g, fe.getStyle(), width, height);
        Object val = fe.getValue();
        // As in the grid, a Formula shows its content rather than its result.
        if (val instanceof Formula) {
            val = ((Formula)val).getContent();
        }
        paintContent(g, val, fe.getStyle(), width, height);
        paintBorder(g, fe.getStyle(), width, height);
    }

    /**
     * Paint the floatElement
     *
     * @param g       Graphics
     * @param fe      FloatElement
     * @param oBound  Rectangle
     * @param visible Rectangle
     */
    public static void paintFloatElement(Graphics2D g, FloatElement fe, Rectangle oBound, Rectangle visible) {
        // Unlike the size-based overload, the value is passed as it is. A Formula is therefore
        // drawn from its result in paintContent.
        paintBackground(g, fe.getStyle(), oBound, visible);
        paintContent(g, fe.getValue(), fe.getStyle(), oBound, visible);
        paintBorder(g, fe.getStyle(), oBound, visible);
    }

    /**
     * Paint the content {@link Painter} or String
     *
     * @param g       Graphics
     * @param content Object
     * @param style   Style
     * @param width   int
     * @param height  int
     */
    public static void paintContent(Graphics2D g, Object content, Style style, int width, int height) {
        // Null content, or a zero width or height, draws nothing. Negative sizes are not filtered
        // here.
        if (content == null || width == 0 || height == 0) {
            return;
        }
        // A null style falls back to the default style, so the calls below can read the format and
        // image layout.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        // Formulas are drawn by result. A null result becomes null content, valueToText turns it
        // into "", and paintCellStyleString returns on blank text, so nothing is drawn.
        if (content instanceof Formula) {
            content = ((Formula)content).getResult();
        }

        // A Painter draws itself into the width by height area using the style.
        if (content instanceof Painter) {
            ((Painter)content).paint(g, width, height, style);
        } else if (content instanceof Image) {
            // Images follow the style's image layout.
            GraphHelper.paintImage(g, width, height, (Image)content, style, style.getImageLayout(), -1, -1);
        } else {
        	 // Any other object is formatted with the style's Format and drawn as styled text.
        	 paintCellStyleString(g, width, height, valueToText(content, style.getFormat()), style);
        }
    }

    /**
     * Paint the content {@link Painter} or String
     *
     * @param g         Graphics
     * @param oContent  Object
     * @param style     Style
     * @param oBound    Rectangle
     * @param visible   Rectangle
     */
    public static void paintContent(Graphics2D g, Object oContent, Style style, //NOPMD
    		Rectangle oBound, Rectangle visible) {
        // The clip is saved first so it can be restored exactly after painting.
        Shape oClip = g.getClip();
        // The translation comes before the clip, so `visible` is read in the element's own
        // coordinates, relative to the bound origin.
        g.translate(oBound.getX(), oBound.getY());
        g.clip(visible);


        // After translating, the size-based overload paints from (0,0) at the full bound size. The
        // clip limits the output to the visible part.
        paintContent(g, oContent, style, oBound.width, oBound.height);


        // The translation is undone before the clip is restored, leaving the graphics as the
        // caller passed it.
        g.translate(-oBound.getX(), -oBound.getY());
        g.setClip(oClip);
    }

    /**
     * Renders the HTML string offscreen at the bound size, then paints the image through the
     * clipped image path of paintContent.
     */
    public static void paintHTMLContent(Graphics2D g, String oContent, Style style, Rectangle oBound, Rectangle visible) {//NOPMD
    	paintContent(g, createHTMLContentBufferedImage(oContent, oBound), style, oBound, visible);
    }

    public static BufferedImage createHTMLContentBufferedImage(String oContent, Rectangle oBound) {//NOPMD
    	// The image has the bound's width and height and uses an ABGR layout with an alpha
    	// channel.
    	BufferedImage image = GraphHelper.createBufferedImage((int)oBound.width, (int)oBound.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = image.createGraphics();
        //set paint white
        g.setPaint(Color.white);
        //创建text/html的JEditorPane
        JEditorPane html = new JEditorPane();
        // The content type must be set before setText, so that the string is parsed as HTML and
        // not shown as plain text.
        html.setContentType("text/html");
        // The pane is sized one pixel smaller than the bound in each direction before the text is
        // set and painted.
        html.setSize((int)oBound.getWidth() -1 , (int)oBound.getHeight()-1);
        html.setText(oContent);

        // The pane is painted straight into the image's graphics, with no window around it.
        html.paint(g);
        // Each child that is a Container is laid out, and its first child is painted at the
        // container's position. The translation is reversed after each one so the offsets do not
        // add up.
        int compCount = html.getComponentCount();
        for (int i = 0; i < compCount; i++) {
            Component comp = html.getComponent(i);
            if (comp instanceof Container) {
                Container con = (Container) comp;
                comp.doLayout();
                if (con.getComponentCount() > 0) {
                    Component com = con.getComponent(0);
                    g.translate(con.getX(), con.getY());
                    com.paint(g);
                    g.translate(-con.getX(), -con.getY());
                }
            }
        }
        // The graphics are disposed before the image is returned. The caller receives only the
        // finished image.
        image.flush();
        g.dispose();
        return image;
    }

    /**
     * paint background
     *
     * @param g         Graphics
     * @param style     Style
     * @param width     int
     * @param height    int
     */
    public static void paintBackground(Graphics2D g, Style style, double width, double height) { //NOPMD
        // A null style paints no background. The Rectangle overload uses the default style in this
        // case instead.
        if (style == null) {
            return;
        }
        Background background = style.getBackground();
        if (background != null) {
            // The shared rectangle is overwritten on every call with the current size, starting at
            // (0,0).
            tempRectangle2D.setRect(0, 0, width, height);
            background.paint(g, tempRectangle2D);
        }
    }

    /**
     * Paint the background of a normal Cell or
     * float Element.
     * @param g            the graphics context.
     * @param style        the style of the element.
     * @param oBound       the Bounds of the Cell.
     * @param visible      the visible area of the Cell.
     */
    public static void paintBackground(Graphics2D g, Style style, //NOPMD
    		Rectangle oBound, Rectangle visible) {
    	 // A null style is replaced by the default style, whose background is then painted if it
    	 // has one.
    	 if (style == null) {
             style = Style.DEFAULT_STYLE;
         }
         Background background = style.getBackground();
         if (background != null) {
        	 // This overload does not translate the graphics. The area is the visible rectangle
        	 // shifted by the bound origin, in the caller's coordinates. Bound (50,10) with
        	 // visible (5,0,40,20) paints (55,10,40,20).
        	 background.paint(g, new Rectangle(oBound.x + visible.x, oBound.y + visible.y,
        			 visible.width, visible.height));
         }
    }

    /**
     * paint border
     *
     * @param g         Graphics
     * @param style     Style
     * @param width     int
     * @param height    int
     */
    public static void paintBorder(Graphics2D g, Style style, double width, double height) {
        // A null style draws no border. A zero line style on a side means that side is skipped.
        if (style == null) {
            return;
        }

        // Half of each line's thickness, truncated to int. Each line is extended by its
        // neighbours' half-widths so the corners join. If the left line is 3 thick, the top line
        // starts at x = -1.
        int borderLeftSize = 0, borderRightSize = 0, borderTopSize = 0, borderBottomSize = 0;
        if (style.getBorderLeft() != 0) {
            borderLeftSize = (int)(GraphHelper.getLineStyleSize(style.getBorderLeft()) / 2);
        }
        if (style.getBorderRight() != 0) {
            borderRightSize = (int)(GraphHelper.getLineStyleSize(style.getBorderRight()) / 2);
        }
        if (style.getBorderTop() != 0) {
            borderTopSize = (int)(GraphHelper.getLineStyleSize(style.getBorderTop()) / 2);
        }
        if (style.getBorderBottom() != 0) {
            borderBottomSize = (int)(GraphHelper.getLineStyleSize(style.getBorderBottom()) / 2);
        }

        // Sides are drawn in the order top, left, bottom, right, so later sides cover earlier ones
        // where they meet. The graphics paint is left at the last border colour.
        if (style.getBorderTop() != 0) {
            g.setPaint(style.getBorderTopColor());
            GraphHelper.drawLine(g,
                    0 - borderLeftSize, 0,
                    width + borderRightSize, 0,
                    style.getBorderTop());
        }
        if (style.getBorderLeft() != 0) {
            g.setPaint(style.getBorderLeftColor());
            GraphHelper.drawLine(g,
                    0, 0 - borderTopSize,
                    0, height + borderBottomSize,
                    style.getBorderLeft());
        }

        if (style.getBorderBottom() != 0) {
            g.setPaint(style.getBorderBottomColor());
            GraphHelper.drawLine(g,
                    0 - borderLeftSize, height,
                    width + borderRightSize, height,
                    style.getBorderBottom());
        }
        if (style.getBorderRight() != 0) {
            g.setPaint(style.getBorderRightColor());
            GraphHelper.drawLine(g,
                    width, 0 - borderTopSize,
                    width, height + borderBottomSize,
                    style.getBorderRight());
        }

    }

    /**
     * Paint the border of a normal Cell or float
     * Element.
     * @param g            the graphics context.
     * @param style        the style of the element.
     * @param oBound       the Bounds of the Cell.
     * @param visible      the visible area of the Cell.
     */
    public static void paintBorder(Graphics2D g, Style style, Rectangle oBound, Rectangle visible) {//NOPMD

    	// The first translation moves to the bound origin. The cell rectangle at (0,0) is then cut
    	// down to the visible area, if one is given, and the borders are drawn around that
    	// cut-down rectangle rather than the full cell.
    	g.translate(oBound.getX(),oBound.getY());

    	// Starts as the whole cell in local coordinates. A null `visible` leaves it at full size.
    	Rectangle rect = new Rectangle(0, 0, (int)oBound.width, (int)oBound.height);
    	if (visible != null) {
    		// Example: a 100x20 cell with visible (30,0,40,20) gives rect (30,0,40,20). The
    		// borders then frame a 40-pixel-wide strip that starts 30 pixels in.
    		rect = rect.intersection(visible);
    	}
    	// The second translation puts (0,0) at the top-left corner of the visible part, so the
    	// line coordinates below can run from 0 to the rect size.
    	g.translate(rect.getX(),rect.getY());

    	// A null style falls back to the default style, so a border is drawn only if the default
    	// style has one.
    	if (style == null) {
    		style = Style.DEFAULT_STYLE;
    	}

        // The half-width extension works as in the size-based overload, so corners overlap instead
        // of leaving gaps.
        int borderLeftSize = 0, borderRightSize = 0, borderTopSize = 0, borderBottomSize = 0;
        if (style.getBorderLeft() != 0) {
            borderLeftSize = (int)(GraphHelper.getLineStyleSize(style.getBorderLeft()) / 2);
        }
        if (style.getBorderRight() != 0) {
            borderRightSize = (int)(GraphHelper.getLineStyleSize(style.getBorderRight()) / 2);
        }
        if (style.getBorderTop() != 0) {
            borderTopSize = (int)(GraphHelper.getLineStyleSize(style.getBorderTop()) / 2);
        }
        if (style.getBorderBottom() != 0) {
            borderBottomSize = (int)(GraphHelper.getLineStyleSize(style.getBorderBottom()) / 2);
        }

        // Same top, left, bottom, right order as the other overload, measured against the visible
        // rectangle's size.
        if (style.getBorderTop() != 0) {
            g.setPaint(style.getBorderTopColor());
            GraphHelper.drawLine(g,
                    0 - borderLeftSize, 0,
                    rect.getWidth() + borderRightSize, 0,
                    style.getBorderTop());
        }
        if (style.getBorderLeft() != 0) {
            g.setPaint(style.getBorderLeftColor());
            GraphHelper.drawLine(g,
                    0, 0 - borderTopSize,
                    0, rect.getHeight() + borderBottomSize,
                    style.getBorderLeft());
        }

        if (style.getBorderBottom() != 0) {
            g.setPaint(style.getBorderBottomColor());
            GraphHelper.drawLine(g,
                    0 - borderLeftSize, rect.getHeight(),
                    rect.getWidth() + borderRightSize, rect.getHeight(),
                    style.getBorderBottom());
        }
        if (style.getBorderRight() != 0) {
            g.setPaint(style.getBorderRightColor());
            GraphHelper.drawLine(g,
            		rect.getWidth(), 0 - borderTopSize,
            		rect.getWidth(), rect.getHeight() + borderBottomSize,
                    style.getBorderRight());
        }



        // Both translations are undone in reverse order, returning the graphics to the caller's
        // origin. No clip is set or changed here.
        g.translate(-rect.getX(),-rect.getY());
        g.translate(-oBound.getX(),-oBound.getY());
    }

    /**
     * 简单解析element的内容
     *
     * @param value  value.
     * @param format format.
     * @return object to string.
     */
    public static String valueToText(Object value, Format format) {
        // Null input gives an empty string.
        String text = "";
        Object result = value;
        Object resultFormat = null;
        if (value != null) {
            if (value instanceof Formula) {
                Formula f = (Formula)value;
                // A Formula whose result counts as null for ReportHelper returns its raw content,
                // and the format is not applied.
                if (ReportHelper.isNull(f.getResult())) {
                    return f.getContent();
                }
                result = f.getResult();
            } else if (value instanceof Clob) {
                // A Clob is read into a String first, so the formats below work on its text.
                result = Utils.clob2String((Clob)value);
            }
            if (format != null) {
                // For a date format the value is converted to a Date, with true passed to
                // object2Date. If no date comes out, the plain string form is used.
                if (format instanceof DateFormat) {
                    Date date = DateUtils.object2Date(result, true);
                    if (date != null) {
                        text = format.format(date);
                    } else {
                        text = Utils.objectToString(result);
                    }
                } else if (format instanceof NumberFormat) {
                    // A Number is formatted directly. If the formatter throws, the plain string is
                    // used instead.
                    if (result instanceof Number) {
                        try {
                            text = ((NumberFormat)format).format(result);
                        } catch (Exception e) {
                            text = Utils.objectToString(result);
                        }
                    } else {
                        // A non-number is converted to a string and then parsed as a double.
                        // "12.5" with the pattern "0.00" becomes "12.50", while "abc" fails to
                        // parse and stays "abc".
                        text = Utils.objectToString(result);
                        try {
                            double d = Double.parseDouble(text);
                            text = ((NumberFormat)format).format(d);
                        } catch (Exception ignore) {
                        }
                    }
                } else {
                    // Any other Format is tried once. On an exception the plain string is used.
                    try {
                        text = format.format(result);
                    } catch (Exception ex) {
                        text = Utils.objectToString(result);
                    }
                }
            } else {
                text = Utils.objectToString(result);
            }
        }
        return text;
    }

    /**
     * True only for ASCII letters A-Z and a-z. The wrapping code keeps runs of these letters
     * together as words, while every other character, including accented letters and CJK, can
     * break on its own.
     */
    public static boolean isLetter(char c) {
        if ((c >= 'A' && c <= 'Z') ||
                (c >= 'a' && c <= 'z')) {
            return true;
        }
        return false;
    }

    /**
     * 更具style格式化给定字符串，返回结果有几行
     *
     * @param text   字符串
     * @param style  格式
     * @param width  宽度
     * @return 行数
     */
    public static int getLineTextCount(String text, Style style, double width) {
        // Rotated text never wraps, so it counts as one line. Text and style must be non-null
        // here.
        if (style.getRotation() != 0) {
            return 1;
        }
        int result = 0;
        // Character widths come from the style's font, the same metrics getLineTextList uses, so
        // both give the same line breaks.
        FontMetrics metrics = GraphHelper.getFontMetrics(style.getFRFont());

        char[] texts = text.toCharArray();
        // A non-zero text style means no width wrapping. Only real newlines and the two-character
        // escape backslash-n end lines. "a\nb" counts 2, "a\n" counts 1, and empty text counts 0.
        if (style.getTextStyle() != 0) {
            boolean lineHasText = false;
            for (int i = 0; i < texts.length; i++) {
            	 //解析"\n"转义
                if (texts[i] == '\\') {
                    if (i + 1 < texts.length && texts[i + 1] == 'n') {
                        i++;
                        result++;
                        lineHasText = false;
                    } else {
                        if (lineHasText == false) {
                            lineHasText = true;
                        }
                    }
                } else if (texts[i] == '\n') {
                    result++;
                    lineHasText = false;
                } else {
                    if (lineHasText == false) {
                        lineHasText = true;
                    }
                }
            }
            if (lineHasText == true) {
                result++;
            }
            return result;
        }
        // The usable width is the cell width minus the left and right padding.
        double newLineWidth = width - style.getPaddingLeft() - style.getPaddingRight();
        boolean lineHasText = false;
        // lineWidth is the width already committed to the current line. wordWidth is the pending
        // unit: either a run of letters or a single other character.
        int lineWidth = 0;
        int wordWidth = 0;
        for (int i = 0; i < texts.length; i++) {

            //连续的英文字母作为一个单词处理
            if (i != 0 && (isLetter(texts[i]) == true && isLetter(texts[i - 1]) == true)) {
                if (wordWidth + metrics.charWidth(texts[i]) > newLineWidth) {
                    if (lineWidth > 0) {
                        result++;
                        lineHasText = false;
                        lineWidth = 0;
                    }
                    result++;
                    wordWidth = 0;
                }
                wordWidth += metrics.charWidth(texts[i]);
            } else {
                //"\n"
                if (texts[i] == '\n') {
                    // At a newline, if the pending word does not fit on a non-empty line, it takes
                    // its own line, so two lines are counted. Otherwise one line is counted. The
                    // same rule is used for the backslash-n escape and at the end of the text.
                    if (lineWidth + wordWidth > newLineWidth && lineHasText) {
                        result++;
                        result++;
                    } else {
                        result++;
                    }
                    lineHasText = false;
                    lineWidth = 0;
                    wordWidth = 0;
                } else if (texts[i] == '\\') {
                    //解析表达式中的'\n'
                    if (i + 1 < texts.length && texts[i + 1] == 'n') {
                        i++;
                        if (lineWidth + wordWidth > newLineWidth && lineHasText) {
                            result++;
                            result++;
                        } else {
                            result++;
                        }
                        lineHasText = false;
                        lineWidth = 0;
                        wordWidth = 0;
                    } else {
                        // A doubled backslash is consumed as one backslash. It is then treated as
                        // an ordinary single character.
                        if (texts[i] == '\\' && i + 1 < texts.length && texts[i + 1] == '\\') {//连续的\\相当于一个\
                            i++;
                        }
                        if (lineWidth + wordWidth > newLineWidth && lineHasText) {
                            result++;
                            lineWidth = 0;
                        }
                        if (lineHasText == false) {
                            lineHasText = true;
                        }
                        lineWidth += wordWidth;
                        wordWidth = metrics.charWidth(texts[i]);
                    }
                } else {
                    // The pending word is committed to the line, and a new line is started first
                    // if it would overflow. The current character becomes the new pending unit.
                    if (lineWidth + wordWidth > newLineWidth && lineHasText) {
                        result++;
                        lineWidth = 0;
                    }
                    if (lineHasText == false) {
                        lineHasText = true;
                    }
                    lineWidth += wordWidth;
                    wordWidth = metrics.charWidth(texts[i]);
                }
            }
        }
        // The final line always counts at least 1, even when lineHasText is false. Example: usable
        // width 30, each character 10 wide, "ab cd" gives 2 lines ("ab " and "cd").
        if (lineWidth + wordWidth > newLineWidth && lineHasText) {
            result++;
            result++;
        } else {
            result++;
        }


        return result;
    }

    /**
     * 根据给定样式和文本, 自动换行
     *
     * @param text      text
     * @param style     style
     * @param width     width
     * @return line text 结果列表
     */
    public static java.util.List getLineTextList(String text, Style style, double width) {
        // Null or empty text gives an empty list. Any other text gives at least one line.
        final List textList = new ArrayList();
        if (text == null || text.length() <= 0){
            return textList;
        }
        // A null style falls back to the default style for font, padding and text style.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // Rotated text is returned whole as a single line.
        if (style.getRotation() != 0) {
            //旋转不换行，目前只支持这种
            textList.add(text);
            return textList;
        }

        FontMetrics metrics = GraphHelper.getFontMetrics(style.getFRFont());

        // With a non-zero text style the text is split only at newlines and backslash-n escapes,
        // never by width.
        if (style.getTextStyle() != 0) {
            //不自动换行，只处理换行符
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char tempChar = text.charAt(i);
                //解析"\n"转义
                if (tempChar == '\\') {
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                        i++;
                        textList.add(sb.toString());
                        sb.delete(0, sb.length());
                    } else {
                        sb.append(tempChar);
                    }
                } else if (tempChar == '\n') {
                    textList.add(sb.toString());
                    sb.delete(0, sb.length());
                } else {
                    sb.append(tempChar);
                }

            }

            // Only leftover text makes a final line, so a trailing break adds no empty line.
            // Consecutive breaks do add empty lines: "a\n\nb" gives "a", "", "b".
            if (sb.length() > 0) {
                textList.add(sb.toString());
                sb.delete(0, sb.length());
            }
            return textList;
        }
        // Uses the same usable width and pending-word model as getLineTextCount. sb holds the
        // committed line, and tempSB holds the pending letter run or single character.
        double newLineWidth = width - style.getPaddingLeft() - style.getPaddingRight();
        StringBuffer sb = new StringBuffer();
        int sbWidth = 0;
        StringBuffer tempSB = new StringBuffer();
        int tempWidth = 0;

        for (int i = 0; i < text.length(); i++) {

            //连续的英文字母作为一个单词处理
            if (i != 0 && (isLetter(text.charAt(i)) == true && isLetter(text.charAt(i - 1)) == true)) {
                // A letter run too wide for the usable width is split. The committed line is
                // emitted first, then the run so far, and the current letter starts a new
                // fragment.
                if (tempWidth + metrics.charWidth(text.charAt(i)) > newLineWidth) {
                    if (sbWidth > 0) {
                        textList.add(sb.toString());
                        sb.delete(0, sb.length());
                        sbWidth = 0;
                    }
                    textList.add(tempSB.toString());
                    tempSB.delete(0, tempSB.length());
                    tempWidth = 0;
                }
                tempSB.append(text.charAt(i));
                tempWidth += metrics.charWidth(text.charAt(i));
            } else {
                //换行
                if (text.charAt(i) == '\n') {
                    // At a newline, a pending word that would overflow a non-empty line is emitted
                    // as its own line. Otherwise it joins the current line. Both buffers are then
                    // cleared.
                    if (sbWidth + tempWidth > newLineWidth && sb.length() > 0) {
                        textList.add(sb.toString());
                        textList.add(tempSB.toString());
                    } else {
                        sb.append(tempSB);
                        textList.add(sb.toString());
                    }
                    sb.delete(0, sb.length());
                    sbWidth = 0;
                    tempSB.delete(0, tempSB.length());
                    tempWidth = 0;
                } else if (text.charAt(i) == '\\') {
                    //解析表达式中的'\n'
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                        i++;
                        if (sbWidth + tempWidth > newLineWidth && sb.length() > 0) {
                            textList.add(sb.toString());
                            textList.add(tempSB.toString());
                        } else {
                            sb.append(tempSB);
                            textList.add(sb.toString());
                        }
                        sb.delete(0, sb.length());
                        sbWidth = 0;
                        tempSB.delete(0, tempSB.length());
                        tempWidth = 0;
                    } else {
                        // A doubled backslash is consumed as one backslash, and that backslash is
                        // treated like any other single character.
                        if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '\\') {//连续的\\相当于一个\
                            i++;
                        }
                        if (sbWidth + tempWidth > newLineWidth && sb.length() > 0) {
                            textList.add(sb.toString());
                            sb.delete(0, sb.length());
                            sbWidth = 0;
                        }
                        sb.append(tempSB);
                        sbWidth += tempWidth;
                        tempSB.delete(0, tempSB.length());
                        tempWidth = 0;
                        tempSB.append(text.charAt(i));
                        tempWidth = metrics.charWidth(text.charAt(i));
                    }
                } else {
                    // The pending unit is committed, after the current line is flushed if adding
                    // it would overflow. The current character then becomes the new pending unit.
                    if (sbWidth + tempWidth > newLineWidth && sb.length() > 0) {
                        textList.add(sb.toString());
                        sb.delete(0, sb.length());
                        sbWidth = 0;
                    }
                    sb.append(tempSB);
                    sbWidth += tempWidth;
                    tempSB.delete(0, tempSB.length());
                    tempWidth = 0;
                    tempSB.append(text.charAt(i));
                    tempWidth = metrics.charWidth(text.charAt(i));
                }
            }
        }
        // Example: usable width 30, 10-pixel characters, "ab cd". At the end sb is "ab " (30) and
        // tempSB is "cd" (20). Since 50 > 30, the lines are "ab " and "cd".
        if (sbWidth + tempWidth > newLineWidth && sb.length() > 0) {
            textList.add(sb.toString());
            textList.add(tempSB.toString());
        } else {
            sb.append(tempSB);
            textList.add(sb.toString());
        }
        return textList;
    }

    /**
     * 根据给定样式和文本, 按竖排文字分行
     *
     * @param text      text
     * @param style     style
     * @param height    height
     * @return line text 结果列表
     */
    public static java.util.List getLineTextList_Vertical(String text, Style style, double height) {
        // Styles whose vertical-text value is not 1 are handed to getLineTextList, with the height
        // passed as the width argument.
        if(style.getVerticalText()!=1){
            return getLineTextList(text,style,height);
        }
    	final List textList = new ArrayList();
        if (text == null || text.length() <= 0) {
            return textList;
        }
        if (style == null) {
            return getLineTextList(text, Style.DEFAULT_STYLE, height);
        }
        if (style.getRotation() != 0) {
            //旋转不换行，目前只支持这种
            textList.add(text);
            return textList;
        }

        //竖排的各列
        List result = new ArrayList();
        int resultWidth = 0;

        FontMetrics metrics = GraphHelper.getFontMetrics( style.getFRFont());
        // Each character in a vertical column advances by the font's line height.
        int pacetXSmall = metrics.getHeight();//垂直情况下的字距
        // Text style 0 wraps the characters into columns by height. Any other text style keeps
        // everything in one column.
        if (style.getTextStyle() == 0) {//按高度换列
        	double noNewLineHeight= height;
        	boolean lineStart = true;  // 表示是否为列首，在空格开头情况处理
            int lineHeight=0;// 竖列高度
            int lineWidth=0; // 竖列字数

            StringBuffer verticalExpression = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
            	char tempChar = text.charAt(i);
            	//空格 且新列开始 直接跳
            	if(tempChar==' ' && lineStart==true){
            		continue;
            	}
            	//换行，另起一栏
            	if (tempChar == '\n') {
                    result.add(verticalExpression.toString());
                    verticalExpression.delete(0, verticalExpression.length());
                    lineHeight=0;
                    lineWidth=0;
                    continue;
                }
            	if(tempChar!=' '){
            		lineStart=false;
            	}
                //解析"\n"转义换行
                if (tempChar == '\\') {
                    if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                        i++;
                        result.add(verticalExpression.toString());
                        verticalExpression.delete(0, verticalExpression.length());
                        lineHeight=0;
                        lineWidth++;
                        resultWidth=Math.max(resultWidth,lineWidth);
                        lineWidth=0;
                        continue;
                    }else{
                    	verticalExpression.append( tempChar);
                    	lineHeight+=pacetXSmall;
                   	 	lineWidth++;
                   	 	resultWidth=Math.max(resultWidth,lineWidth);
                    }
                } else {
                	 verticalExpression.append( tempChar);
                	 lineHeight+=pacetXSmall;
                	 lineWidth++;
                	 resultWidth=Math.max(resultWidth,lineWidth);
                }

                //超出高度，最后一个字移到下一列
                if(lineHeight > noNewLineHeight){
                	 result.add(verticalExpression.substring(0, verticalExpression.length()-1));
                     verticalExpression.delete(0, verticalExpression.length()-1);
                     lineHeight=pacetXSmall;
                     resultWidth=Math.max(resultWidth,lineWidth-1);
                     lineWidth=1;
                }
           }
            //尾巴
            result.add(verticalExpression.toString());

        } else {//不换列，去掉换行符

	        StringBuffer verticalExpression = new StringBuffer();
	        for (int i = 0; i < text.length(); i++) {
	       	 if(i <text.length()){
	       		char tempChar = text.charAt(i);
	       		if (tempChar == '\n') {
                    continue;
	       		}else if(tempChar =='\\'){
	                    //解析"\n"转义
	                    if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
	                        i++;
	                    }else{
	                    	verticalExpression.append( tempChar);
	    	                resultWidth ++;
	                    }
	                }else{
	                	verticalExpression.append( tempChar);
		                resultWidth ++;
	                }
	       	 }
	        }

	        result.add(verticalExpression.toString());
	        verticalExpression.delete(0, verticalExpression.length());
        }

        //把各列转置为横向的行
        for (int i = 0; i < resultWidth; i++) {
            StringBuffer row = new StringBuffer();
            // Text direction 1 reads the columns left to right. Any other value walks them from
            // last to first.
            if (style.getTextDirection() == 1) {
                for (int j = 0; j < result.size(); j++) {
                    if (((String)result.get(j)).length() > i) {
                        char tempChar = ((String)result.get(j)).charAt(i);
                        row.append(tempChar);
                        //窄字符后补一个空格
                        if (metrics.charWidth(tempChar) == 6) {
                            row.append(' ');
                        }
                    } else {
                        row.append(' ');
                        row.append(' ');
                    }
                }
            } else {
                for (int j = result.size() - 1; j >= 0; j--) {
                    if (((String)result.get(j)).length() > i) {
                        char tempChar = ((String)result.get(j)).charAt(i);
                        row.append(tempChar);
                        //窄字符后补一个空格
                        if (metrics.charWidth(tempChar) == 6) {
                            row.append(' ');
                        }
                    } else {
                        row.append(' ');
                        row.append(' ');
                    }
                }
            }
            textList.add(row.toString());
        }
        return textList;
    }

    /**
     * 根据字体计算单元格内容的显示宽度
     */
    public static double getPreferredWidth(CellElement cellElement,
                                         int width) {
        // A null cell has width 0.
        if (cellElement == null) {
            return 0;
        }
        // A Formula contributes its result, and a null result counts as an empty string.
        Object content = cellElement.getValue();
        if (content instanceof Formula) {
            if (((Formula)content).getResult() != null) {
                content = ((Formula)content).getResult();
            } else {
                content = "";
            }
        }
        int preferWidth = 0;
        Style style = cellElement.getStyle();
        style = style == null ? Style.DEFAULT_STYLE : style;
        String text = valueToText(content, style.getFormat());
        // The width is the single-line string width in the style's font plus a fixed 4 pixels. No
        // wrapping is considered.
        preferWidth = GraphHelper.getFontMetrics(style.getFRFont()).stringWidth(text);
        preferWidth += 4;

        return preferWidth;
    }

    /**
     * 计算CellElement显示的内容所需要的高度.
     * @param cellElement    the cellElement.
     * @param width         the width of the cell of the cellElement.
     * @return the preferred Height of the cellElement.
     */
    public static int analyzeCellElementPreferredHeight(CellElement cellElement, int width) {
        // The cell must be non-null. A Formula is reduced to its result, or to "" when there is
        // none, before it is formatted.
        Object content = cellElement.getValue();
        Style style = cellElement.getStyle();
        style = style == null ? Style.DEFAULT_STYLE : style;
        if (content instanceof Formula) {
            if (((Formula)content).getResult() != null) {
                content = ((Formula)content).getResult();
            } else {
                content = "";
            }
        }
        return analyzeCellElementPreferredHeight(valueToText(content, style.getFormat()),style, width);
    }

    /**
     * 根据样式计算字符显示所需要的高度.
     * @param text      the text.
     * @param style     the style of the element.
     * @param width     the width of the cell.
     * @return the height of the string.
     */
    public static int analyzeCellElementPreferredHeight(String text, Style style, int width) {
        // Null or empty text needs no height, so it returns 0.
        style = style == null ? Style.DEFAULT_STYLE : style;
        if (text == null || text.length() <= 0) {
            return 0;
        }
        if (style.getRotation() != 0) {
            // Rotated text returns the height of the rotated string's bounding box.
            return (int)(GraphHelper.stringDimension(text, style.getFRFont(), - style.getRotation(), BaseCoreConstants.DEFAULT_FRC).getHeight());
        } else {
            //得到换行后的行数
            int textLineCount = getLineTextCount(text, style, width);
            FontMetrics fontMetrics = GraphHelper.getFontMetrics(style.getFRFont());
            int height = fontMetrics.getHeight();
            // Each line takes font height plus line spacing, and the spacing before and after is
            // added once. Font height 16, spacing 2, 3 lines and 1 before and after give 18*3+2 =
            // 56.
            return (height + style.getLineSpacing()) * textLineCount + style.getSpacingAfter() + style.getSpacingBefore();
        }
    }

    /**
     * 根据CellStyle和化简后的文本重新设置样式.
     * @param width      the width of the cell.
     * @param height     the height of the cell.
     * @param text       the text.
     * @param oldstyle   the style of the element.
     * @return the adjusted style.
     */
    public static Style modCellStyleString(int width, int height, String text, Style oldstyle) {
    	// Works out the style paintCellStyleString would draw with, without drawing. oldstyle must
    	// be non-null. The font is changed only for text styles 2 and 3.
    	Style style = oldstyle;
        FRFont ff;
        List textList;
        // Lines are split the same way as when painting, so the fit test sees the same lines.
        if(style.getVerticalText()==1){
        	textList = getLineTextList_Vertical(text, style, height);
        }else{
            textList = getLineTextList(text, style, width);
        }
        // Text style 2 only shrinks the font, and only when the text overflows.
        if (style.getTextStyle() == 2) {
            //字号自适应
            ff = style.getFRFont();
            int fitWidth = 0;
            // The needed height is font height times the number of lines. Line spacing is not
            // counted.
            int neededHeight = GraphHelper.getFontMetrics(ff).getHeight() * textList.size();
            String longestString = "";
            for (int i = 0; i < textList.size(); i++) {
                // Finds the widest line in pixels. Later sizes are tested against that line alone,
                // without rewrapping.
                if (GraphHelper.getFontMetrics(ff).stringWidth((String)textList.get(i)) > fitWidth) {
                    longestString = (String)textList.get(i);
                    fitWidth = GraphHelper.getFontMetrics(ff).stringWidth((String)textList.get(i));
                }
            }
            if (fitWidth > 0 || neededHeight > 0) {
                // The font is reduced one point at a time until the widest line fits the usable
                // width and the lines fit the height. If size 1 is reached first, the original
                // style is returned.
                if (fitWidth > width - style.getPaddingLeft() - style.getPaddingRight() || neededHeight > height) {
                    while (true) {
                        if (ff.getSize() <= 1) {
                            return style;
                        }
                        ff = ff.applySize(ff.getSize() - 1);
                        fitWidth = GraphHelper.getFontMetrics(ff).stringWidth(longestString);
                        neededHeight = GraphHelper.getFontMetrics(ff).getHeight() * textList.size();
                        if (fitWidth <= width - style.getPaddingLeft() - style.getPaddingRight() && neededHeight <= height) {
                            break;
                        }
                    }
                    style = style.deriveFRFont(ff);

                }

            }
        } else if (style.getTextStyle() == 3) {
            //按比例缩放字号
            ff = style.getFRFont();
            List showList = new ArrayList();
            Style autoStyle = Style.DEFAULT_STYLE.deriveTextStyle(0);
            int bigestHeight = GraphHelper.getFontMetrics(ff).getHeight();

            for(int i = 0; i < textList.size(); i++) {
                autoStyle = autoStyle.deriveFRFont(ff);
                List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                for(int j = 0; j < tempList.size(); j++) {
                    showList.add((String)tempList.get(j));
                }
            }
            // If the rewrapped lines are too tall, the font shrinks one point at a time until they
            // fit. At size 1 the original style is returned.
            if (showList.size() * bigestHeight > height) {
                while (true) {
                    if (ff.getSize() <= 1) {
                        return style;
                    }
                    ff = ff.applySize(ff.getSize() - 1);

                    showList.clear();
                    for(int i = 0; i < textList.size(); i++) {
                        autoStyle = autoStyle.deriveFRFont(ff);
                        List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                        for(int j = 0; j < tempList.size(); j++) {
                            showList.add((String)tempList.get(j));
                        }
                    }
                    bigestHeight = GraphHelper.getFontMetrics(ff).getHeight();
                    if (showList.size() * bigestHeight <= height) {
                        break;
                    }
                }
                style = style.deriveFRFont(ff);
            } else if (showList.size() * bigestHeight < height) {
                while (true) {
                    if (ff.getSize() >= 100) {
                        break;
                    }
                    ff = ff.applySize(ff.getSize() + 1);
                    showList.clear();
                    for(int i = 0; i < textList.size(); i++) {
                        autoStyle = autoStyle.deriveFRFont(ff);
                        List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                        for(int j = 0; j < tempList.size(); j++) {
                            showList.add((String)tempList.get(j));
                        }
                    }
                    bigestHeight = GraphHelper.getFontMetrics(ff).getHeight();
                    if (showList.size() * bigestHeight > height) {// 超出后退回上一个字号
                        ff = ff.applySize(ff.getSize() - 1);
                        style = style.deriveFRFont(ff);
                        showList.clear();
                        for(int i = 0; i < textList.size(); i++) {
                            autoStyle = autoStyle.deriveFRFont(ff);
                            List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                            for(int j = 0; j < tempList.size(); j++) {
                                showList.add((String)tempList.get(j));
                            }
                        }
                        bigestHeight = GraphHelper.getFontMetrics(ff).getHeight();
                        break;
                    }
                }
            }
        }
        return style;
    }

    /**
     * Draws the text in the style's font and colour and returns the style it used, which may have
     * a resized font for text styles 2 and 3.
     */
    public static Style paintCellStyleString(Graphics2D g, int width, int height, String text, Style oldstyle) {
        Paint oldPaint = g.getPaint();


        // Blank text returns before the graphics are touched.
        if (StringUtils.isBlank(text)) {
            return oldstyle;
        }

        Style style = oldstyle;
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        FontRenderContext frc = g.getFontRenderContext();
        FRFont ff = style.getFRFont();

        // Under the English locale the font family is replaced by "Dialog", keeping the style and
        // size.
        Locale l = FRContext.getLocale();
        if (Locale.ENGLISH.equals(l)) {
            ff = FRFont.getInstance("Dialog", ff.getStyle(), ff.getSize());
        }

        // The font and paint are set only when they differ from the current ones. The original
        // paint is restored at the end of the method.
        if (!ComparatorUtils.equals(ff, g.getFont())) {
            g.setFont(ff);
        }

        Color color = ff.getForeground();
        if (!ComparatorUtils.equals(color, g.getPaint())) {
            g.setPaint(color);
        }

        Font oldfont;
        // These metrics belong to the font just set, and are used for line height and widths in
        // the non-resizing paths.
        FontMetrics fm = g.getFontMetrics();

        int align = style.getHorizontalAlignment();

        List textList;
        // Rotated horizontal text is drawn as one rotated string with no wrapping. Vertical text
        // ignores rotation and takes the line path.
        if (style.getRotation() != 0 && style.getVerticalText() == 0) {
            // 有角度
            Map ha = createFontAttributeMap(ff);

            AffineTransform tx = new AffineTransform();
            tx.rotate(-Math.toRadians(style.getRotation()));
            ha.put(TextAttribute.TRANSFORM, new TransformAttribute(tx));

            // The draw point starts at the cell centre. Alignment moves it only when the rotated
            // box is smaller than the cell in that direction.
            double startX = width / 2.0;
            double startY = height / 2.0;
            Dimension2D originDimension = GraphHelper.stringDimension(text, style.getFRFont(), -style.getRotation(), frc);
            // Horizontal alignment 2 puts the point half the box width from the left edge.
            // Alignment 4 puts it half the box width from the right edge, less paddingLeft times
            // the cosine of the angle.
            if (originDimension.getWidth() < width) {
                if (align == 2) {
                    startX = originDimension.getWidth() / 2.0;
                } else if (align == 4) {
                    startX = width - originDimension.getWidth() / 2.0 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation()));
                }
            }

            // Vertical alignment 1 moves the point toward the top, and 3 toward the bottom, with
            // the padding offset scaled by the sine of the angle.
            if (originDimension.getHeight() < height) {
                if (style.getVerticalAlignment() == 1) {
                    startY = originDimension.getHeight() / 2.0;
                } else if (style.getVerticalAlignment() == 3) {
                    startY = height - originDimension.getHeight() / 2.0 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
                }
            }
            GraphHelper.drawRotatedString(g, text, startX, startY, -style.getRotation());
        } else {
            if(style.getVerticalText()==1){
              textList = getLineTextList_Vertical(text, style, height);
            }else{
                textList = getLineTextList(text, style, width);
            }
            // A non-positive width or an empty line list returns before anything is drawn.
            if (width <= 0 || textList.size() == 0) {
                return style;
            }

            int ascent = fm.getAscent();
            int valuePadding = fm.getHeight();

            //计算文本的高度
            int textHeight = valuePadding * textList.size() +
                    (style.getSpacingBefore() + style.getSpacingAfter() + style.getLineSpacing() * textList.size());

            //根据文本的高度确定竖直方向上的位置
            int startY = 0;
            // Vertical alignment 1 starts at the top and 3 at the bottom. startY goes negative
            // when the text is taller than the cell. Alignment 0 centres only when there is room.
            // Any other value starts at the top.
            if (style.getVerticalAlignment() == 1) {
                //起始点就是0
            } else {
                if (style.getVerticalAlignment() == 3) {
                    //起始点是最下方
                    startY = (height - textHeight);
                } else if (style.getVerticalAlignment() == 0) {
                    //起始点是中间
                    if (height > textHeight) {
                        startY = (height - textHeight) / 2;
                    }
                }
            }

            // Turns the top offset into the first baseline. Example: height 50, two 16-pixel lines
            // with no spacing, centred: (50-32)/2 = 9, plus an ascent of 13, gives 22.
            startY = startY + (ascent) + (style.getSpacingBefore() + style.getLineSpacing());

            // Text style 2 shrinks the font one point at a time until the widest line and the
            // total height fit. If size 1 is reached, the font on the graphics is left unchanged.
            if (style.getTextStyle() == 2) {
                //字号自适应
                oldfont = g.getFont();

                int fitWidth = 0;
                int neededHeight = fm.getHeight() * textList.size();
                String longestString = "";
                for (int i = 0; i < textList.size(); i++) {
                    if (fm.stringWidth((String)textList.get(i)) > fitWidth) {
                        longestString = (String)textList.get(i);
                        fitWidth = fm.stringWidth((String)textList.get(i));
                    }
                }
                if (fitWidth > 0 || neededHeight > 0) {
                    if (fitWidth > width - style.getPaddingLeft() - style.getPaddingRight() || neededHeight > height) {
                        while (true) {
                            if (ff.getSize() <= 1) {
                                break;
                            }
                            ff = ff.applySize(ff.getSize() - 1);
                            fitWidth = GraphHelper.getFontMetrics(ff).stringWidth(longestString);
                            neededHeight = GraphHelper.getFontMetrics(ff).getHeight() * textList.size();
                            if (fitWidth <= width - style.getPaddingLeft() - style.getPaddingRight() && neededHeight <= height) {
                                style = style.deriveFRFont(ff);
                                if (!ComparatorUtils.equals(ff, g.getFont())) {
                                    g.setFont(ff);
                                }
                                break;
                            }
                        }
                    }

                }
                // The line height is read again from the font that was finally chosen, because the
                // offset and line advance below depend on it.
                int valuePadding1 = g.getFontMetrics(ff).getHeight();

                // The vertical start is recomputed with the resized line height. Spacing before
                // and between lines is not included here.
                if (style.getVerticalAlignment() == 1) {
                    startY = 0;
                } else if (style.getVerticalAlignment() == 0) {
                    if (height > valuePadding1 * textList.size()) {
                        startY = (height - valuePadding1 * textList.size()) / 2;
                    } else {
                        startY = 0;
                    }
                } else if (style.getVerticalAlignment() == 3) {
                    startY = height - valuePadding1 * textList.size();
                }
                startY = startY + g.getFontMetrics().getAscent();
                for (int i = 0; i < textList.size(); i++) {

                    //根据水平方向上对齐的方式确定文本的起始坐标
                    double startX = style.getPaddingLeft();
                    int textWidth = g.getFontMetrics().stringWidth((String)textList.get(i));

                    // Alignment 0 centres in the width minus right padding, and 4 aligns to the
                    // right padding. Any other value starts at the left padding.
                    if (align != 2) {
                        if (align == 0) {
                            startX = (width - textWidth - style.getPaddingRight()) / 2.0;
                        } else if (align == 4) {
                            startX = width - style.getPaddingRight() - textWidth;
                        }
                    }

                    // 两端对齐
                    if (align == 6 && ((String)textList.get(i)).length() > 0) {
                        String letter = (String)textList.get(i);
                        double interval = (width - style.getPaddingLeft() - style.getPaddingRight() - g.getFontMetrics().charWidth(letter.charAt(letter.length() - 1))) / (letter.length() - 1 == 0 ? 1 : letter.length() - 1);

                        for (int j = 0; j < letter.length(); j++) {
                            char c = letter.charAt(j);

                            String strA = new String(new StringBuffer().append(c));
                            double startDouble = style.getPaddingLeft() + j * interval;

                            GraphHelper.drawString(g, strA, startDouble, startY);
                        }
                    } else {
                        GraphHelper.drawString(g, (String)textList.get(i), startX, startY);
                    }
                    // Each line advances by the resized line height plus line spacing.
                    startY += valuePadding1 + style.getLineSpacing();
                }
                // Puts back the font that was on the graphics before resizing.
                g.setFont(oldfont);
            } else if (style.getTextStyle() == 3) {
                //按比例缩放字号
                FRFont ff1 = ff;
                oldfont = g.getFont();
                // Text style 3 sets the trial font on the graphics, so the metrics used for
                // drawing below match the size that was chosen.
                g.setFont(ff1);
                List showList = new ArrayList();
                Style autoStyle = Style.DEFAULT_STYLE.deriveTextStyle(0);
                // Starts from the original line height. It is replaced whenever a trial size is
                // measured.
                int bigestHeight = valuePadding;

                for(int i = 0; i < textList.size(); i++) {
                    autoStyle = autoStyle.deriveFRFont(ff1);
                    List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                    for(int j = 0; j < tempList.size(); j++) {
                        showList.add((String)tempList.get(j));
                    }
                }

                // Shrinks or grows the font like modCellStyleString. The graphics font follows
                // each trial size, and the returned style is updated only when a fitting size is
                // found.
                if (showList.size() * bigestHeight > height) {
                    while (true) {
                        if (ff1.getSize() <= 1) {
                            break;
                        }
                        ff1 = ff1.applySize(ff1.getSize() - 1);

                        showList.clear();
                        for(int i = 0; i < textList.size(); i++) {
                            autoStyle = autoStyle.deriveFRFont(ff1);
                            List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                            for(int j = 0; j < tempList.size(); j++) {
                                showList.add((String)tempList.get(j));
                            }
                        }
                        g.setFont(ff1);
                        bigestHeight = g.getFontMetrics(ff1).getHeight();
                        if (showList.size() * bigestHeight <= height) {
                            style = style.deriveFRFont(ff1);
                            break;
                        }
                    }
                } else if (showList.size() * bigestHeight < height) {
                    while (true) {
                        if (ff1.getSize() >= 100) {
                            break;
                        }
                        ff1 = ff1.applySize(ff1.getSize() + 1);
                        showList.clear();
                        for(int i = 0; i < textList.size(); i++) {
                            autoStyle = autoStyle.deriveFRFont(ff1);
                            List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                            for(int j = 0; j < tempList.size(); j++) {
                                showList.add((String)tempList.get(j));
                            }
                        }
                        g.setFont(ff1);
                        bigestHeight = g.getFontMetrics(ff1).getHeight();
                        if (showList.size() * bigestHeight > height) {// 超出后退回上一个字号
                            ff1 = ff1.applySize(ff1.getSize() - 1);
                            style = style.deriveFRFont(ff1);
                            showList.clear();
                            for(int i = 0; i < textList.size(); i++) {
                                autoStyle = autoStyle.deriveFRFont(ff1);
                                List tempList = PaintUtils.getLineTextList((String)textList.get(i), autoStyle, width);
                                for(int j = 0; j < tempList.size(); j++) {
                                    showList.add((String)tempList.get(j));
                                }
                            }
                            g.setFont(ff1);
                            bigestHeight = g.getFontMetrics(ff1).getHeight();
                            break;
                        }
                    }
                }

                // Vertical placement uses the rewrapped line list and the final line height.
                if (style.getVerticalAlignment() == 1) {
                    startY = 0;
                } else if (style.getVerticalAlignment() == 0) {
                    if (height > bigestHeight * showList.size()) {
                        startY = (height - bigestHeight * showList.size()) / 2;
                    } else {
                        startY = 0;
                    }
                } else if (style.getVerticalAlignment() == 3) {
                    startY = height - bigestHeight * showList.size();
                }
                startY = startY + g.getFontMetrics().getAscent();

                // Draws the rewrapped showList, not the original lines, advancing by the final
                // line height plus line spacing.
                for(int i = 0; i < showList.size(); i++) {
                    //根据水平方向上对齐的方式确定文本的起始坐标
                    double startX = style.getPaddingLeft();
                    int textWidth = g.getFontMetrics().stringWidth((String)showList.get(i));

                    if (align != 2) {
                        if (align == 0) {
                            startX = (width - textWidth - style.getPaddingRight()) / 2.0;
                        } else if (align == 4) {
                            startX = width - style.getPaddingRight() - textWidth;
                        }
                    }

                    // 两端对齐
                    if (align == 6) {
                        String letter = (String)showList.get(i);
                        double interval = (width - style.getPaddingLeft() - style.getPaddingRight() - g.getFontMetrics().charWidth(letter.charAt(letter.length() - 1))) / (letter.length() - 1 == 0 ? 1 : letter.length() - 1);

                        for (int j = 0; j < letter.length(); j++) {
                            char c = letter.charAt(j);

                            String strA = new String(new StringBuffer().append(c));
                            double startDouble = style.getPaddingLeft() + j * interval;

                            GraphHelper.drawString(g, strA, startDouble, startY);
                        }
                    } else {
                        GraphHelper.drawString(g, (String)showList.get(i), startX, startY);
                    }
                    startY += bigestHeight + style.getLineSpacing();
                }
                g.setFont(oldfont);
            } else {
                // Plain text styles draw the wrapped lines at the font already set on the
                // graphics.
                for (int i = 0; i < textList.size(); i++) {
                    String aTextList = (String)textList.get(i);
                    int textWidth = fm.stringWidth(aTextList);
                    boolean isNeedClip = false;

                    // A line is marked as overflowing when it is wider than the usable width.
                    if (textWidth > width - style.getPaddingLeft() - style.getPaddingRight()) {
                        isNeedClip = true;
                    }
                    //根据水平方向上对齐的方式确定文本的起始坐标
                    int startX = style.getPaddingLeft();
                    if (align != 2) {
                        if (align == 0) {
                            // Centring here uses the full cell width and ignores padding, unlike
                            // the resizing paths.
                            startX = (width - textWidth) / 2;
                        } else if (align == 4) {
                            startX = width - style.getPaddingRight() - textWidth;
                                    //当存在中文和英文时，右对齐会突出，消除突出，减去没有用的右边距
                            if (Boolean.TRUE == FRCoreContext.TMAP.get(Thread.currentThread())) {
                                //只有tahoma字体才会存在这个问题
                                if (ComparatorUtils.equals(ff.getFontName(), "Tahoma")) {
                                    startX -= (aTextList.length() / 3);
                                }
                            }
                        }
                    }
                    //当文本在width长度得范围内，以及超出显示...不需要考虑两端对齐，因为此时已经自动换行。
                    if (aTextList.length() > 0 && (align == 6 && style.getTextStyle() == 0 || (align == 6 && style.getTextStyle() == 1 && !isNeedClip))) {
                        String letter = aTextList;
                        double interval = (width - style.getPaddingLeft() - style.getPaddingRight() - fm.charWidth(letter.charAt(letter.length() - 1))) / (letter.length() - 1 == 0 ? 1: (letter.length() - 1));
                        String strA;
                        double startDouble;
                        for (int j = 0; j < letter.length(); j++) {
                            char c = letter.charAt(j);
                            strA = new String(new StringBuffer().append(c));
                            startDouble = style.getPaddingLeft() + j * interval;
                            // With text style 1, only the first line's characters are drawn in
                            // this branch.
                            if (style.getTextStyle() != 1 || i == 0) {
                                GraphHelper.drawString(g, strA, startDouble, startY);
                            }
                        }
                    } else if(align == 6 && style.getTextStyle() == 1 && isNeedClip){
                       // 文本超出显示时，只画出宽度范围内的部分
                        String letter = aTextList;
                        StringBuffer letterBuffer = new StringBuffer();
                        for (int k = 0; k < letter.length(); k++) {
                            letterBuffer.append(letter.charAt(k));
                            int totalWidthText = fm.stringWidth(new String(letterBuffer));
                            if (totalWidthText > width) {
                                String aString = letterBuffer.substring(0, k);
                                GraphHelper.drawString(g, aString, startX, startY);
                                break;
                            }
                        }
                    } else {
                        GraphHelper.drawString(g, aTextList, startX, startY);
                    }
                    // Lines advance by the original font height plus line spacing.
                    startY += valuePadding + style.getLineSpacing();
                }
            }
        }
        // Restores the paint saved at entry. The font is not restored on this path.
        g.setPaint(oldPaint);
        return style;
    }

    /**
     * If the attribute and text give no valid barcode, a default BarcodeAttr with null text is
     * used. If that also fails, the error is logged and nothing is drawn. style must be non-null.
     */
    public static void paintBarcode(Graphics2D g, int width, int height, String text, Style style, BarcodeAttr attr) {
        BarcodeImpl barcodeimpl = null;
        try {

            barcodeimpl = BarCodeUtils.getBarcodeImpl(attr, text);
        } catch (BarcodeException e) {
            try {
                barcodeimpl = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
            } catch (BarcodeException e1) {
                FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                return;
            }
        }

        // The font and its foreground colour are applied only when the style has a font.
        if (style.getFRFont() != null) {
            // 设字体.
            barcodeimpl.setFont(style.getFRFont());
            barcodeimpl.setForeground(style.getFRFont().getForeground());
        }
        Background background = style.getBackground();
        // Only a plain colour background is passed on. Any other background type, or none, leaves
        // the barcode's own background.
        if (background != null && background instanceof ColorBackground) {
            barcodeimpl.setBackground(((ColorBackground)background).getColor());
        }

        // The barcode is centred in the cell. A 200x80 cell with a 150x50 barcode gives an offset
        // of (25,15). The offset goes negative when the barcode is larger than the cell.
        int left = (width - barcodeimpl.getWidth()) / 2;
        int top = (height - barcodeimpl.getHeight()) / 2;

        barcodeimpl.draw(g, left, top);
    }

    /**
     * 创建字体属性的Hashtable
     *
     * @return 返回创建的属性.
     */
    public static Map createFontAttributeMap(Font ff) {
        // Maps are cached per font in a synchronized Hashtable, keyed by font equality, so the
        // attributes are fetched once per distinct font.
        Map ha = (Map)fontAttributeMapCache.get(ff);
        if (ha == null) {
            ha = ff.getAttributes();
            fontAttributeMapCache.put(ff, ha);
        }

        // For a struck-through FRFont the strikethrough attribute is written into the cached map
        // on every call.
        if (ff instanceof FRFont && (((FRFont)ff).isStrikethrough())) {
            ha.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        // Callers get the cached map itself, so any entries they add remain for later calls with
        // an equal font.
        return ha;
    }

}
