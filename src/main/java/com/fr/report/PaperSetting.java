package com.fr.report;

import java.io.Serializable;

/**
 * The paper a report is printed or paged on: size, margins and orientation (0 portrait,
 * 1 landscape).
 */
public class PaperSetting implements Cloneable, Serializable {
    private static final long serialVersionUID = 8364906384672015287L;

    private PaperSize paperSize;
    private Margin margin;
    private int orientation;

    /**
     * A4 portrait with the default margins.
     */
    public PaperSetting() {
        this(new PaperSize(), new Margin(), ReportConstants.PORTRAIT);
    }

    public PaperSetting(PaperSize paperSize, Margin margin, int orientation) {
        this.paperSize = paperSize;
        this.margin = margin;
        this.orientation = orientation;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting cloned = (PaperSetting) super.clone();
        if (paperSize != null) {
            cloned.paperSize = (PaperSize) paperSize.clone();
        }
        if (margin != null) {
            cloned.margin = (Margin) margin.clone();
        }
        return cloned;
    }
}
