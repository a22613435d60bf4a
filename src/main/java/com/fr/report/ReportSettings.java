/*
 * Holds a report's page and print layout and moves it to and from XML: paper size, margins,
 * orientation, resolution, page order, shrink-to-fit mode, header and footer heights, centring,
 * first page number, background flags and a frozen cell position. writeXML emits an attribute or
 * child tag only when a value differs from the field's starting value. readXML overwrites only the
 * fields whose attribute or tag is present, so an omitted value comes back only when the receiving
 * object still holds its starting value. readXML branches on whether the reader is at the
 * element's attributes or at one of its child nodes. clone gives the copy its own paper size,
 * margin, frozen position and background, so the copy can be changed on its own.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

public class ReportSettings
        implements XMLable, Cloneable, Serializable {

    /**
     * Shared instance built with the no-argument constructor, so it starts out with every starting
     * value declared below.
     */
    public final static ReportSettings DEFAULTSETTINGS = new ReportSettings();
    /**
     * Starting value of resolution; writeXML omits the resolution attribute when the value equals
     * it.
     */
    public final static int DEFAULT_RESOLUTION = 96;

    /**
     * Kept as a plain int; 0 is the starting value and is never written to XML.
     */
    private int orientation = 0;
    /**
     * writeXML compares this with PaperSize.PAPERSIZE_A4 using equals and writes a PaperSize tag
     * only when they differ.
     */
    private PaperSize paperSize = new PaperSize(); // A4纸张大小。
    /**
     * writeXML treats 0.27 top, 0.75 left, 0.27 bottom and 0.75 right as the values to leave out.
     */
    private Margin margin = new Margin(0.27, 0.75, 0.27, 0.75); //默认的纸张边框大小
    private boolean lonelyPage = false;
    private int resolution = DEFAULT_RESOLUTION;
    private int pageOrder = 0;

    private boolean isHorizontalCenterOnPage = false; //默认不水平居中
    private boolean isVerticalCenterOnPage = false; //默认不垂直居中

    private int firstPageNumber = 1;
    private Background background = ColorBackground.getInstance(Color.white);
    private boolean isPreviewBackground = true;
    private boolean isPrintBackground = true;

    /**
     * Null by default; writeXML emits a FrozenColumnRow child only when ColumnRow.validate accepts
     * it, and readXML stores only a parsed value that passes the same check.
     */
    private ColumnRow writeFrozenColumnRow;

    private double headerHeight = 0d; //默认0。
    private double footerHeight = 0d; //默认0。

    /**
     * Int mode starting at 1; readXML also accepts the older boolean attribute shrinkToFit,
     * mapping true to 1 and false to 0.
     */
    private int shrinkToFitMode = 1;
    private static final long serialVersionUID = -3314213013399129839L;

    public ReportSettings() {
    }
	
	/**
     * @return Returns the writeFrozenColumnRow.
     */
    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    /**
     * @param writeFrozenColumnRow The writeFrozenColumnRow to set.
     */
    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public boolean isLonelyPage() {
        return lonelyPage;
    }

    public void setLonelyPage(boolean lonelyPage) {
        this.lonelyPage = lonelyPage;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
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

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public boolean isHorizontalCenterOnPage() {
        return isHorizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean isHorizontalCenterOnPage) {
        this.isHorizontalCenterOnPage = isHorizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return isVerticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean isVerticalCenterOnPage) {
        this.isVerticalCenterOnPage = isVerticalCenterOnPage;
    }

    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    public void setFirstPageNumber(int firstPageNumber) {
        this.firstPageNumber = firstPageNumber;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isPreviewBackground() {
        return isPreviewBackground;
    }

    public void setPreviewBackground(boolean isPreviewBackground) {
        this.isPreviewBackground = isPreviewBackground;
    }

    public boolean isPrintBackground() {
        return isPrintBackground;
    }

    public void setPrintBackground(boolean isPrintBackground) {
        this.isPrintBackground = isPrintBackground;
    }

    public double getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(double headerHeight) {
        this.headerHeight = headerHeight;
    }

    public double getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(double footerHeight) {
        this.footerHeight = footerHeight;
    }

    //------------------------------------------------------------------------
    //                          XMLable Interface Methods
    //------------------------------------------------------------------------
    public static final String XML_TAG = "ReportSettings";

    //读不到的属性保持原值
    public void readXML(XMLableReader reader) {
        String tmpStr;
        // Attribute pass: each attribute is parsed only when present, and a malformed number makes
        // Integer.parseInt or Double.parseDouble throw NumberFormatException, leaving the fields
        // set earlier in this pass already changed.
        if (reader.isAttr()) {
            if ((tmpStr = reader.getAttr("firstPageNumber")) != null) {
                setFirstPageNumber(Integer.parseInt(tmpStr));
            }
            if ((tmpStr = reader.getAttr("orientation")) != null) {
                setOrientation(Integer.parseInt(tmpStr));
            }
            if ((tmpStr = reader.getAttr("resolution")) != null) {
                setResolution(Integer.parseInt(tmpStr));
            }
            if ((tmpStr = reader.getAttr("pageOrder")) != null) {
                setPageOrder(Integer.parseInt(tmpStr));
            }
            // The boolean form is applied first, so when both attributes are present the numeric
            // one wins; for example shrinkToFit="true" with shrinkToFitMode="2" ends with 2.
            if ((tmpStr = reader.getAttr("shrinkToFit")) != null) {
                setShrinkToFitMode((Boolean.valueOf(tmpStr).booleanValue() ? 1 : 0));
            }
            if ((tmpStr = reader.getAttr("shrinkToFitMode")) != null) {
                setShrinkToFitMode(Integer.parseInt(tmpStr));
            }
            // Boolean.valueOf gives true only for "true" in any letter case, so any other text
            // sets the flag to false.
            if ((tmpStr = reader.getAttr("isLonelyPage")) != null) {
                setLonelyPage(Boolean.valueOf(tmpStr).booleanValue());
            }
            if ((tmpStr = reader.getAttr("isHorizontalCenterOnPage")) != null) {
                setHorizontalCenterOnPage(Boolean.valueOf(tmpStr).booleanValue());
            }
            if ((tmpStr = reader.getAttr("isVerticalCenterOnPage")) != null) {
                setVerticalCenterOnPage(Boolean.valueOf(tmpStr).booleanValue());
            }
            if ((tmpStr = reader.getAttr("firstPageNumber")) != null) {
                setFirstPageNumber(Integer.parseInt(tmpStr));
            }
            if ((tmpStr = reader.getAttr("headerHeight")) != null) {
                setHeaderHeight(Double.parseDouble(tmpStr));
            }
            if ((tmpStr = reader.getAttr("footerHeight")) != null) {
                setFooterHeight(Double.parseDouble(tmpStr));
            }
            if ((tmpStr = reader.getAttr("previewBackground")) != null) {
                setPreviewBackground(Boolean.valueOf(tmpStr).booleanValue());
            }

            if ((tmpStr = reader.getAttr("printBackground")) != null) {
                setPrintBackground(Boolean.valueOf(tmpStr).booleanValue());
            }
        }

        // Child pass: the tag name picks the branch, and an unrecognised tag changes nothing.
        if (reader.isChildNode()) {
            String child = reader.getTagName();
            if (child.equals("PaperSize")) {
                // The existing PaperSize is edited in place, so a tag with only a width keeps the
                // current height; a null paper size is replaced by a new PaperSize first.
                PaperSize ps = getPaperSize();
                if (ps == null) {
                    ps = new PaperSize();
                    setPaperSize(ps);
                }
                if ((tmpStr = reader.getAttr("width")) != null) {
                    ps.setWidth(Double.parseDouble(tmpStr));
                }
                if ((tmpStr = reader.getAttr("height")) != null) {
                    ps.setHeight(Double.parseDouble(tmpStr));
                }
            } else if (child.equals("Margin")) {
                // As with PaperSize, each side is updated only when its attribute is given, so
                // missing sides keep their current values.
                Margin margin = getMargin();
                if (margin == null) {
                    margin = new Margin();
                    setMargin(margin);
                }
                if ((tmpStr = reader.getAttr("top")) != null) {
                    margin.setTop(Double.parseDouble(tmpStr));
                }
                if ((tmpStr = reader.getAttr("left")) != null) {
                    margin.setLeft(Double.parseDouble(tmpStr));
                }
                if ((tmpStr = reader.getAttr("bottom")) != null) {
                    margin.setBottom(Double.parseDouble(tmpStr));
                }
                if ((tmpStr = reader.getAttr("right")) != null) {
                    margin.setRight(Double.parseDouble(tmpStr));
                }
            } else if (child.equals("Background")) {
                setBackground(BaseXMLUtils.readBackground(reader));
            } else if (reader.getTagName().equals("FrozenColumnRow")) {
                // A position that fails ColumnRow.validate is dropped, and the previous frozen
                // position stays.
                if ((tmpStr = reader.getAttr("columnrow")) != null) {
                    ColumnRow cr = ColumnRow.valueOf(tmpStr);
                    if (ColumnRow.validate(cr)) {
                        setWriteFrozenColumnRow(cr);
                    }
                }
            }
        }
    }

    /**
     * Every attribute of the ReportSettings tag is written before any child tag is started,
     * because the chained startTAG, attr and end calls below attach attributes to the tag just
     * started.
     */
    public void writeXML(XMLPrintWriter writer) {

        writer.startTAG(XML_TAG);

        // Each attribute below is written only when it differs from its field's starting value, so
        // an object left at its defaults produces a ReportSettings tag with no attributes.
        if (getFirstPageNumber() != 1) {
            writer.attr("firstPageNumber", getFirstPageNumber());
        }

        if (getOrientation() != 0) {
            writer.attr("orientation", getOrientation());
        }

        if (getResolution() != DEFAULT_RESOLUTION) {
            writer.attr("resolution", getResolution());
        }

        if (getPageOrder() != 0) {
            writer.attr("pageOrder", getPageOrder());
        }

        // Only the numeric shrinkToFitMode is produced; the boolean shrinkToFit form is accepted
        // on read but never written.
        if (shrinkToFitMode != 1) {
            writer.attr("shrinkToFitMode", getShrinkToFitMode());
        }

        if (isLonelyPage()) {
            writer.attr("isLonelyPage", isLonelyPage());
        }

        if (isHorizontalCenterOnPage()) {
            writer.attr("isHorizontalCenterOnPage", isHorizontalCenterOnPage());
        }

        if (isVerticalCenterOnPage()) {
            writer.attr("isVerticalCenterOnPage", isVerticalCenterOnPage());
        }


        // The attribute is left out only when the height is exactly 0, the field's starting value.
        if (getHeaderHeight() != 0) {
            writer.attr("headerHeight", getHeaderHeight());
        }

        if (getFooterHeight() != 0) {
            writer.attr("footerHeight", getFooterHeight());
        }

        // Only a false value of either flag is written.
        if (!isPreviewBackground()) {
            writer.attr("previewBackground", isPreviewBackground());
        }

        if (!isPrintBackground()) {
            writer.attr("printBackground", isPrintBackground());
        }

        if (ColumnRow.validate(writeFrozenColumnRow)) {
            // The position is stored as its toString form, which readXML parses back with
            // ColumnRow.valueOf.
            writer.startTAG("FrozenColumnRow")
                    .attr("columnrow", writeFrozenColumnRow.toString())
                    .end();
        }

        // 大小
        PaperSize ps = getPaperSize();
        // A null paper size writes nothing, and a size equal to the A4 constant is left out as the
        // starting value.
        if (ps != null &&
                !ps.equals(PaperSize.PAPERSIZE_A4)) {
            writer.startTAG("PaperSize")
                    .attr("width", ps.getWidth())
                    .attr("height", ps.getHeight())
                    .end();
        }

        // 边框
        Margin margin = getMargin();
        if (margin != null) {
            // The tag is written unless all four sides match 0.27/0.75/0.27/0.75 exactly, the
            // starting Margin(0.27, 0.75, 0.27, 0.75).
            if (margin.getTop() != 0.27 ||
                    margin.getLeft() != 0.75 ||
                    margin.getBottom() != 0.27 ||
                    margin.getRight() != 0.75) {
                writer.startTAG("Margin")
                        .attr("top", margin.getTop())
                        .attr("left", margin.getLeft())
                        .attr("bottom", margin.getBottom())
                        .attr("right", margin.getRight())
                        .end();

            }
        }

        // Compared with a new white ColorBackground, the starting value, so a default background
        // produces no tag.
        Background bg = getBackground();
        if (!ColorBackground.getInstance(Color.white).equals(bg)) {
            BaseXMLUtils.writeBackground(writer, bg);
        }

        // Closes the ReportSettings tag opened at the top of this method.
        writer.end();

    }

    //---------------------------------------------------------------------
    //                      Cloneable Interface Methods
    //---------------------------------------------------------------------
    public Object clone()
            throws CloneNotSupportedException {
        // super.clone shares every reference, so the mutable parts are then replaced with their
        // own clones; paper size and margin must be non-null here, since they are cloned without a
        // check.
        ReportSettings rs = (ReportSettings) super.clone();

        rs.setPaperSize((PaperSize) getPaperSize().clone());

        rs.setMargin((Margin) getMargin().clone());

        if (writeFrozenColumnRow != null) {
            rs.setWriteFrozenColumnRow((ColumnRow) writeFrozenColumnRow.clone());
        }

        // A null background stays null in the copy instead of being cloned.
        if (getBackground() != null) {
            rs.setBackground((Background) getBackground().clone());
        } else {
            rs.setBackground(null);
        }


        return rs;
    }
}
