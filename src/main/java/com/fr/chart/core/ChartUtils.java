/*
 * Static helpers shared by chart drawing and export code. The drawing helpers paint pseudo-3D
 * bars, ellipses and cylinders on a Graphics2D; draw3DCylinder is built from the other two plus
 * one more ellipse. These helpers change the graphics' paint and composite and do not restore
 * them, so callers must save and reset those. Other helpers turn cell strings such as "A1,A3:B3"
 * into ColumnRow arrays and intersect two lines. Others turn colors, formats, font styles and
 * images into strings or JSON for JavaScript, and convert dates to and from whole local day counts
 * from a fixed reference day.
 */
package com.fr.chart.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.DateUtils;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.cellElement.TextFormat;
import com.fr.util.Base64;
import com.fr.util.Utils;
import com.fr.web.core.service.AttachmentService;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Some utilities for chart.
 */
public class ChartUtils {

    /**
     * Private so the class, which holds only static methods, cannot be instantiated.
     */
    private ChartUtils() {

    }

    /**
     * 最大程度的还原double实际值.
     * 做为人用的数据显示，当前这样的精度算很高很高.除非数字超过2<sup>53</sup>
     * @param ip
     * @return
     */
    public static double fixDoubleValue(double ip) {
        // Reads the IEEE 754 bits: bit 63 is the sign, bits 52 to 62 the biased exponent and bits
        // 0 to 51 the fraction.
        long dl = Double.doubleToRawLongBits(ip);
        // The shift is arithmetic, so a set sign bit gives -1, not 0, and picks the negative sign.
        int symbol = ((dl >> 63) == 0L) ? 1 : -1;
        int exp = (int) ((dl >> 52) & 0x7FFL);
        // Normal numbers get the hidden leading bit 2^52 added to the fraction. Subnormal ones
        // (exponent 0) have no hidden bit; their fraction is doubled instead, which together with
        // the shared offset scales them by 2^-1074.
        double a = exp == 0 ? ((dl & 0xFFFFFFFFFFFFFL) << 1) : ((dl & 0xFFFFFFFFFFFFFL) | 0x10000000000000L);
        // 1075 is the exponent bias 1023 plus the 52 fraction bits. Example: 1.0 has exponent 1023
        // and fraction 0, so a = 2^52 and the result is 2^52 × 2^-52 = 1.0. For 0.0 and -0.0, a is
        // 0, so the result is a zero of the same sign.
        return symbol * a * Math.pow(2, exp - 1075);
    }

    /**
     * 从指定数组的获取一对象，如果位置大于数组长度，则跟数组长度取余.
     * @param index
     * @param obj
     * @return
     */
    public static Object getObject(int index, Object[] obj) {
        // A null or empty array gives null instead of throwing.
        if (obj != null) {
            if (obj.length > 0) {
                // The index wraps: index 7 on a 5-element array reads obj[2]. Java's % keeps the
                // sign of the left operand, so a negative index gives a negative position and
                // throws ArrayIndexOutOfBoundsException.
                return obj[index % obj.length];
            }
        }
        return null;
    }
    
    /**
     * 画3d矩形.
     * @param g2d
     * @param xx
     * @param yy
     * @param width
     * @param high
     * @param color
     * @param hasTranslucence
     * @param declinateLeft
     */
    public static void draw3DRectangle(Graphics2D g2d, double xx, double yy, double width, double high, Color color, boolean hasTranslucence, boolean declinateLeft) {
    	// A null color falls back to the first palette color, so callers may pass null.
    	if(color == null){
    		color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
    	}
        Paint paint = null;
        Color brighter = color.brighter();
        // With declinateLeft the body is split into horizontal bands. The top third shades from
        // color to its brighter tint, and the lower two thirds shade back to color, leaving a
        // highlight stripe one third down. Otherwise the same split runs left to right across the
        // width.
        if(declinateLeft) {
            // Translucent mode sets 70% opacity SRC_OVER before each of the two fills, and that
            // composite stays on g2d after return.
            if(hasTranslucence) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                paint = new GradientPaint((float) xx, (float) yy, color, (float) xx, (float) (yy + high / 3), brighter);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy, width, high / 3);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                paint = new GradientPaint((float) xx, (float) (yy + high / 3), brighter, (float) xx, (float) (yy + high), color);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy + high / 3, width, 2 * high / 3);
            } else {
                // The opaque top band is one unit taller than a third, so it overlaps the lower
                // band and no gap shows between them. Example: high = 90 fills yy to yy + 31 here,
                // then yy + 30 to yy + 90 next.
                paint = new GradientPaint((float) xx, (float) yy, color, (float) xx, (float) (yy + high / 3 + 1), brighter);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy, width, high / 3 + 1);
                // Only the lower band is forced to fully opaque SRC_OVER; the upper band used
                // whatever composite g2d already had.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
                paint = new GradientPaint((float) xx, (float) (yy + high / 3), brighter, (float) xx, (float) (yy + high), color);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy + high / 3, width, 2 * high / 3);
            }
        } else {
            if(hasTranslucence) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                paint = new GradientPaint((float) xx, (float) yy, color, (float) (xx + width / 3), (float) yy, brighter);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy, width / 3, high);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                paint = new GradientPaint((float) (xx + width / 3), (float) yy, brighter, (float) (xx + width), (float) yy, color);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx + width / 3, yy, 2 * width / 3, high);
            } else {
                // Same one-unit overlap as the vertical case, here across the width: width = 60
                // fills xx to xx + 21, then xx + 20 to xx + 60.
                paint = new GradientPaint((float) xx, (float) yy, color, (float) (xx + width / 3 + 1), (float) yy, brighter);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx, yy, width / 3 + 1, high);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
                paint = new GradientPaint((float) (xx + width / 3), (float) yy, brighter, (float) (xx + width), (float) yy, color);
                g2d.setPaint(paint);
                GraphHelper.fillRect(g2d, xx + width / 3, yy, 2 * width / 3, high);
            }
        }
    }
    
    /**
     * 画3d椭圆.
     * @param g2d
     * @param xx
     * @param yy
     * @param width
     * @param high
     * @param color
     * @param hasTranslucence
     * @param isPie
     */
    public static void draw3DEllipse(Graphics2D g2d, double xx, double yy, double width, double high, Color color, boolean hasTranslucence, boolean isPie) {
    	if(color == null){
    		color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
    	}

        Rectangle2D.Double rectangle = new Rectangle2D.Double(xx, yy + high / 2, width, high / 2);
        Area a1 = new Area(rectangle);
        
        Ellipse2D.Double ellipse = new Ellipse2D.Double(xx, yy, width, high);
        Area a2 = new Area(ellipse);
        a2.intersect(a1);

        // With isPie true nothing is painted. Otherwise the whole ellipse is filled in the flat
        // color, at 70% opacity when translucent; the opaque branch keeps g2d's current composite.
        if(!isPie) {
            if (hasTranslucence) {
                g2d.setPaint(color);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                g2d.fill(new Ellipse2D.Double(xx, yy, width, high));
            } else {
                g2d.setPaint(color);
                g2d.fill(new Ellipse2D.Double(xx, yy, width, high));
            }
        }
    }


    /**
     * 画3d圆柱.
     * @param g2d
     * @param xx
     * @param yy
     * @param width
     * @param high
     * @param color
     * @param hasTranslucence
     * @param declinateLeft
     */
    public static void draw3DCylinder(Graphics2D g2d, double xx, double yy, double width, double high, Color color, boolean hasTranslucence, boolean declinateLeft) {
    	// Parts are painted bottom to top, so later ones cover earlier ones. The body hides the
    	// upper half of the bottom ellipse, and the top ellipse covers the body's upper edge. The
    	// bottom ellipse receives declinateLeft as its isPie flag, so it is only painted when
    	// declinateLeft is false.
    	if(color == null){
    		color = ChartCoreConstants.CHART_COLOR_ARRAY[0];
    	}
        //bottom
        ChartUtils.draw3DEllipse(g2d, xx, yy + high - width / 8, width, width / 4, color, false, declinateLeft);
        //middle
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        // The body is drawn with translucency off and the composite reset to plain SRC_OVER, so it
        // is fully opaque.
        ChartUtils.draw3DRectangle(g2d, xx, yy, width, high, color, false, declinateLeft);
        //top
        g2d.setPaint(color);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        // Both end ellipses are width / 4 tall and start width / 8 above an edge, so each is
        // centered on the body's top or bottom edge. Example: width = 40 gives ellipses 10 tall
        // starting 5 above yy and 5 above yy + high.
        g2d.fill(new Ellipse2D.Double(xx, yy - width / 8, width, width / 4));
    }

    /**
     * 将格式如 A1,A2,A3:B3:C4   （逗号，或冒号表示区域范围）的字符串转换成ColumnRow数组 .
     * @param value
     * @return
     */
    public static ColumnRow[] convertStringToColumnRow(String value) {
        // Null or blank input gives an empty array, not null.
        if (value == null || value.trim().length() == 0) {
        	return new ColumnRow[0];
        }
        List cr = new ArrayList();
        // Pieces are handled in order and appended to cr, so the result keeps order of first
        // appearance and has no repeats. The repeat check uses List.contains, which relies on
        // ColumnRow.equals.
        String[] crsArray = Utils.splitString(value.trim(), ',');
        if (crsArray != null && crsArray.length > 0) {
            for (int i = 0; i < crsArray.length; i++) {
                dealStringWithOutComma(cr, crsArray[i]);
            }
        }
        return (ColumnRow[]) cr.toArray(new ColumnRow[cr.size()]);
    }

    //顺序转换 不带"，"的字符串，但可以带“:”
    private static void dealStringWithOutComma(List cr, String oneStr) {
        // Two or more colon-separated names are treated as corners, and the bounding box over all
        // valid names is filled. Example: "A3:B3:C4" covers columns A to C and rows 3 to 4, six
        // cells.
        String[] strs = oneStr.trim().split(":");
        ColumnRow crTemp;
        if (strs != null && strs.length > 1) {
            int minColumn = -1;
            int maxColumn = -1;
            int minRow = -1;
            int maxRow = -1;
            for (int j = 0; j < strs.length; j++) {
                crTemp = BaseUtils.convertCellStringToColumnRow(strs[j].trim());
                // A name that fails to parse (column or row -1) is skipped and does not widen the
                // box.
                if (crTemp.getColumn() == -1 || crTemp.getRow() == -1) {
                    continue;
                } else {
                    // minColumn == -1 means no valid corner has been seen yet, so the first valid
                    // one sets all four bounds.
                    if (minColumn == -1) {
                        minColumn = crTemp.getColumn();
                        maxColumn = crTemp.getColumn();
                        minRow = crTemp.getRow();
                        maxRow = crTemp.getRow();
                    } else {
                        minColumn = Math.min(minColumn, crTemp.getColumn());
                        maxColumn = Math.max(maxColumn, crTemp.getColumn());
                        minRow = Math.min(minRow, crTemp.getRow());
                        maxRow = Math.max(maxRow, crTemp.getRow());
                    }
                }
            }
            // Cells are added row by row, left to right: "A1:B2" yields A1, B1, A2, B2. If no name
            // was valid, all bounds stay -1 and the loops add just ColumnRow.valueOf(-1, -1).
            ColumnRow cur = null;
            for (int n = minRow; n <= maxRow; n++) {
                for (int m = minColumn; m <= maxColumn; m++) {
                    cur = ColumnRow.valueOf(m, n);
                    if (!cr.contains(cur)) {
                        cr.add(cr.size(), cur);
                    }
                }
            }
        } else {
            // A single name is added as parsed, without the -1 check used for ranges.
            crTemp = BaseUtils.convertCellStringToColumnRow(oneStr.trim());
            if (!cr.contains(crTemp)) {
                cr.add(cr.size(), crTemp);
            }
        }
    }

    /**
     * 两条线段的交点
     * @param p1
     * @param p2
     * @param p3
     * @param p4
     * @return
     */
    public static Point2D intersectsPoint(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        //分母
        double scale = (p4.getY() - p3.getY()) * (p2.getX() - p1.getX()) - (p2.getY() - p1.getY()) * (p4.getX() - p3.getX());
        // scale is the cross product of the two direction vectors and is zero for parallel lines.
        // The 0.01 cutoff is absolute, so short non-parallel segments are rejected too:
        // perpendicular segments of length 0.05 give |scale| = 0.0025 and return null.
        if (Math.abs(scale) < 0.01) {
            return null;
        }
        //分子 x坐标
        double xx = (p4.getY() - p3.getY()) * p3.getX() - (p4.getX() - p3.getX()) * p3.getY();
        double xxx = (p2.getY() - p1.getY()) * p1.getX() - (p2.getX() - p1.getX()) * p1.getY();
        // The result is where the two infinite lines meet; it is not checked against the segment
        // ends. Example: (0,0)-(2,2) and (0,2)-(2,0) give scale = -8, xx = -4 and xxx = 0, so x =
        // (2 × -4 - 2 × 0) / -8 = 1. By the same steps y = 1.
        double x = ((p2.getX() - p1.getX()) * xx - (p4.getX() - p3.getX()) * xxx) / scale;
        //分子 y坐标
        double yy = (p4.getY() - p3.getY()) * p3.getX() - (p4.getX() - p3.getX()) * p3.getY();
        double yyy = (p2.getY() - p1.getY()) * p1.getX() - (p2.getX() - p1.getX()) * p1.getY();
        double y = ((p2.getY() - p1.getY()) * yy - (p4.getY() - p3.getY()) * yyy) / scale;
        return new Point2D.Double(x, y);
    }

    /**
     * 两条线段的交点
     * @param r1
     * @param r2
     * @return
     */
    public static Point2D intersectsPoint(Line2D r1, Line2D r2) {
        // Uses each Line2D's end points, so the same infinite-line result and near-parallel null
        // apply.
        return intersectsPoint(r1.getP1(), r1.getP2(), r2.getP1(), r2.getP2());
    }

    /**
     * Chart color 2JS
     * @param color
     * @return
     */
    public static String color2JS(Color color) {
        if (color == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Alpha is dropped: Color(1, 168, 225) gives "rgb(1,168,225)" whatever its transparency.
        sb.append("rgb(").append(color.getRed())
                .append(",").append(color.getGreen())
                .append(",").append(color.getBlue()).append(")");

        return sb.toString();
    }

    /**
     * Format 2 JS
     * @param format
     * @return
     */
    public static String format2JS(Format format) {
        if (format == null) {
            return null;
        }
        String dateFormat = "";
        // Date patterns get a leading "D", decimal patterns are returned bare and TextFormat
        // becomes "T"; any other Format gives the empty string. Example: a SimpleDateFormat with
        // pattern yyyy-MM-dd gives "Dyyyy-MM-dd".
        if (format instanceof SimpleDateFormat) {
            dateFormat = new StringBuffer().append("D").append(((SimpleDateFormat) format).toPattern().trim()).toString();
        } else if (format instanceof DecimalFormat) {
            dateFormat = ((DecimalFormat) format).toPattern().trim();
        } else if (format instanceof TextFormat) {
            dateFormat = "T";
        }
        return dateFormat;
    }

    /**
     * 字体格式 2JS
     *
     * @param fontStyle
     * @return
     */
    public static String fontStyle2JS(int fontStyle) {
        String style = "";
        // Only these four exact style values are mapped; any other value yields the empty string,
        // as PLAIN does.
        if (fontStyle == Font.PLAIN) {
            style = "";
        } else if (fontStyle == Font.BOLD) {
            style = "bold";
        } else if (fontStyle == Font.ITALIC) {
            style = "italic";
        } else if (fontStyle == (Font.ITALIC | Font.BOLD)) {
            style = "bold italic";
        }
        return style;
    }


    /**
     * Image 2JS
     * @param jsonObject 返回的json
     * @param image 存储的图片
     * @throws com.fr.base.core.json.JSONException
     *
     */
    public static void image2JS(JSONObject jsonObject, Image image) throws JSONException {
    	// A null image leaves jsonObject unchanged. Otherwise it gets two keys for the same image:
    	// "iesrc", holding the ID of the image stored as an attachment, and "src", holding an
    	// inline PNG data URL.
    	if(image == null) return;
    	
        jsonObject.put("iesrc", AttachmentService.addAttachment(image).getID());
        jsonObject.put("src", new StringBuffer().append("data:image/png;base64,").append(Base64.encode(image, "png")).toString());
    }

    /**
     * 日期转成 Number
     *
     * @param date Date
     * @return double
     */
    public static double date2Int(Date date) {
        // A null date means the current time. The result is the whole number of local days from
        // the reference day built below to date, as computed by getTwoDay; a date ten days after
        // it gives 10.0.
        if (date==null) {
            date = new Date();
        }
        return getTwoDay(date, new Date("1900/01/01"));
    }

    /**
     * 返回日期转成 Integer 或 Double
     *
     * @param obj Integer or Double
     */
    public static Object object2DateDouble(Object obj) {
        // obj must not be null, since toString is called on it. Text that parses as a number is
        // returned as that Number, so numeric strings are never read as dates.
        Number num = Utils.string2Number(obj.toString());
        if (num != null) {
            return num;
        }

        // Otherwise, text that parses as a date becomes a Double day count from date2Int; anything
        // else comes back as the original object.
        Date date = DateUtils.string2Date(obj.toString(), true);
        if (date != null) {
            obj = new Double(date2Int(date));
        }
        return obj;
    }

    /**
     * Integer 转成 Date
     *
     * @param in int
     * @return ret Date
     */
    public static Date int2Date(int in) {
        // Whole local days are added, as date2Int counts them, so daylight saving changes do not
        // shift the result. Example: in = 1 gives 1900/01/02 00:00 local time.
        Calendar calendar = new GregorianCalendar();
        // new Date(String) reads the text in the default time zone, so counting starts at local
        // midnight.
        calendar.setTime(new Date("1900/01/01"));
        calendar.add(Calendar.DATE, in);
        return calendar.getTime();
    }

    /**
     * 根据两个时间类型返回两个时间之间相差的天数
     *
     * @param dateOne 日期一
     * @param dateTwo 日期二
     * @return double
     */
    public static double getTwoDay(Date dateOne, Date dateTwo) {
        // Long division truncates toward zero before the conversion to double, so partial days are
        // lost: 36 hours gives 1.0 and minus 36 hours gives -1.0.
        // Both times are shifted by the default zone's offset at that instant, so daylight saving
        // changes between the two dates do not cost a day.
        TimeZone zone = TimeZone.getDefault();
        long one = dateOne.getTime() + zone.getOffset(dateOne.getTime());
        long two = dateTwo.getTime() + zone.getOffset(dateTwo.getTime());
        // The divisor 24 × 3600 × 1000 = 86,400,000 fits in an int, and the subtraction runs in
        // long, so long spans do not overflow.
        return (one - two) / (24 * 3600 * 1000);
    }
}
