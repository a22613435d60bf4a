package com.fr.report;

import java.io.Serializable;

/**
 * A paper size in inches.
 */
public class PaperSize implements Cloneable, Serializable {
    private static final long serialVersionUID = -2286829916262916567L;

    public static final PaperSize PAPERSIZE_9X11 = new PaperSize(9, 11);
    public static final PaperSize PAPERSIZE_10X11 = new PaperSize(10, 11);
    public static final PaperSize PAPERSIZE_10X14 = new PaperSize(10, 14);
    public static final PaperSize PAPERSIZE_11X17 = new PaperSize(11, 17);
    public static final PaperSize PAPERSIZE_15x11 = new PaperSize(15, 11);
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(8.5, 11);
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(8.5, 11);
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(8.5, 14);
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(11, 17);
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(17, 11);
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(5.5, 8.5);

    public static final PaperSize PAPERSIZE_A0 = mm(841, 1189);
    public static final PaperSize PAPERSIZE_A1 = mm(594, 841);
    public static final PaperSize PAPERSIZE_A2 = mm(420, 594);
    public static final PaperSize PAPERSIZE_A3 = mm(297, 420);
    public static final PaperSize PAPERSIZE_A3_XL = mm(322, 445);
    public static final PaperSize PAPERSIZE_A4 = mm(210, 297);
    public static final PaperSize PAPERSIZE_A4_XL = mm(236, 322);
    public static final PaperSize PAPERSIZE_A4_ML = mm(210, 330);
    public static final PaperSize PAPERSIZE_A5 = mm(148, 210);
    public static final PaperSize PAPERSIZE_A5_XL = mm(174, 235);
    public static final PaperSize PAPERSIZE_A6 = mm(105, 148);
    public static final PaperSize PAPERSIZE_A7 = mm(74, 105);
    public static final PaperSize PAPERSIZE_A8 = mm(52, 74);
    public static final PaperSize PAPERSIZE_B0 = mm(1000, 1414);
    public static final PaperSize PAPERSIZE_B1 = mm(707, 1000);
    public static final PaperSize PAPERSIZE_B2 = mm(500, 707);
    public static final PaperSize PAPERSIZE_B3 = mm(353, 500);
    public static final PaperSize PAPERSIZE_B4 = mm(250, 353);
    public static final PaperSize PAPERSIZE_B4_JIS = mm(257, 364);
    public static final PaperSize PAPERSIZE_B5_JIS = mm(182, 257);
    public static final PaperSize PAPERSIZE_B6_JIS = mm(128, 182);
    public static final PaperSize PAPERSIZE_A3_ROTATE = mm(420, 297);
    public static final PaperSize PAPERSIZE_A4_ROTATE = mm(297, 210);
    public static final PaperSize PAPERSIZE_A5_ROTATE = mm(210, 148);
    public static final PaperSize PAPERSIZE_A6_ROTATE = mm(148, 105);
    public static final PaperSize PAPERSIZE_B4_JIS_ROTATE = mm(364, 257);
    public static final PaperSize PAPERSIZE_B5_JIS_ROTATE = mm(257, 182);
    public static final PaperSize PAPERSIZE_B6_JIS_ROTATE = mm(182, 128);

    private double width;
    private double height;

    /**
     * A4.
     */
    public PaperSize() {
        this(210 / 25.4, 297 / 25.4);
    }

    /**
     * @param width width in inches
     * @param height height in inches
     */
    public PaperSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    private static PaperSize mm(double width, double height) {
        return new PaperSize(width / 25.4, height / 25.4);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Sizes within a thousandth of an inch are equal, so a size read back from XML equals its
     * constant.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof PaperSize)) {
            return false;
        }
        PaperSize other = (PaperSize) obj;
        return Math.abs(width - other.width) < 0.001 && Math.abs(height - other.height) < 0.001;
    }

    public int hashCode() {
        return (int) Math.round(width * 100) * 31 + (int) Math.round(height * 100);
    }

    public String toString() {
        return "PaperSize[" + width + "," + height + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
