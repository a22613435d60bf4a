/*
 * Reads and replaces a cell's dictionary or barcode presentation, and renders a value with a style
 * into a new ABGR image. The dictionary and barcode helpers go through the cell's Present. The
 * getters return null when the Present is of another kind. The setters update the existing Present
 * in place, create a new one, or clear it when given null. The image helpers size an image, let
 * PaintUtils paint the content, and release the graphics context.
 */
package com.fr.report.cellElement.core;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.GraphHelper;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;
import com.fr.report.core.PaintUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 一些跟 cellelement 相关的工具方法
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * 取得CellElement的字典，如果CellElement不是通常的格式，则返回null
     *
     * @param ce CellElement
     * @return Dictionary
     */
    public static Dictionary getDictionary(CellElement ce) {
        Present p = ce.getPresent();
        if (p instanceof DictPresent) {
            return ((DictPresent) p).getDictionary();
        }
        return null;
    }

    /**
     * 设置CellElement的字典，字典为null时清除字典形态，否则设置或新建字典形态
     *
     * @param ce CellElement
     * @param d  Dictionary
     */
    public static void setDictionary(CellElement ce, Dictionary d) {
        // A null dictionary clears the Present only when it is a DictPresent; any other Present is
        // left untouched. A non-null dictionary replaces any other kind of Present, such as a
        // barcode one, with a new DictPresent.
        Present p = ce.getPresent();
        if (p instanceof DictPresent) {
            if (d == null) {
                ce.setPresent(null);
            } else {
                ((DictPresent) p).setDictionary(d);
            }
        } else {
            if (d != null) {
                ce.setPresent(new DictPresent(d));
            }
        }
    }

    /**
     * 取得 CellElement 的条形码属性。不是条形码形态的 cellelement 返回 null
     *
     * @param ce CellElement
     * @return BarcodeAttr
     */
    public static BarcodeAttr getBarcodeAttr(CellElement ce) {
        Present p = ce.getPresent();
        if (p instanceof BarcodePresent) {
            return ((BarcodePresent) p).getBarcode();
        }
        return null;
    }

    /**
     * 设置 CellElement 的条形码属性。属性为null时清除条形码形态，否则设置或新建条形码形态
     *
     * @param ce           CellElement
     * @param barcodeAttr  BarcodeAttr
     */
    public static void setBarcodeAttr(CellElement ce, BarcodeAttr barcodeAttr) {
        // Follows the same rules as setDictionary: null clears only a BarcodePresent, and a
        // non-null value replaces any other Present with a new BarcodePresent.
        Present p = ce.getPresent();
        if (p instanceof BarcodePresent) {
            if (barcodeAttr == null) {
                ce.setPresent(null);
            } else {
                ((BarcodePresent) p).setBarcode(barcodeAttr);
            }
        } else {
            if (barcodeAttr != null) {
                ce.setPresent(new BarcodePresent(barcodeAttr));
            }
        }
    }

    /**
     * 将值连同样式的背景(无背景时为白色)绘制成图片
     *
     * @param value 值
     * @param style Style 样式
     * @param width 宽度
     * @param height 高度
     * @return image 返回图片
     */
    public static Image value2ImageWithBackground(Object value, Style style, int width, int height) {
        // The background is painted over the full width and height before the content. When the
        // style has no background, a white ColorBackground is used instead.
        BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = (Graphics2D) image.createGraphics();
        // 背景色
        g2d.setPaint(Color.white);
        (style.getBackground() != null ? style.getBackground() :
                ColorBackground.getInstance(Color.WHITE)).paint(g2d, new Rectangle(width, height));

        PaintUtils.paintContent(g2d, value, style, width, height);
        image.flush();
        g2d.dispose();

        return image;
    }
    
    
    /**
     * Unlike value2ImageWithBackground, no background is painted, so beyond the image's initial
     * contents only the pixels drawn by paintContent are set.
     */
    public static Image value2Image(Object value, Style style, int width, int height){
        BufferedImage image = GraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = (Graphics2D) image.createGraphics();
        g2d.setPaint(Color.white);

        PaintUtils.paintContent(g2d, value, style, width, height);
        image.flush();
        g2d.dispose();

        return image;
    }

    /**
     * The image takes its size from pixelRect, while both gridRect and pixelRect are passed on to
     * PaintUtils for painting.
     */
    public static Image value2Image(Object value, Style style, Rectangle gridRect, Rectangle pixelRect) {
        BufferedImage image = GraphHelper.createBufferedImage(pixelRect.width, pixelRect.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = (Graphics2D) image.createGraphics();
        g2d.setPaint(Color.white);

        PaintUtils.paintContent(g2d, value, style, gridRect, pixelRect);
        image.flush();
        g2d.dispose();

        return image;
    }
}
