package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell shows: the adjust mode (0 none, 1 fit the row height to the content, 2 fit the
 * column width, 3 as the report's shrink mode says), whether the value shows as an image or as
 * HTML, which parts print and preview, whether zero values print, and the tooltip.
 */
public class CellGUIAttr implements XMLable, Cloneable, Serializable {
    private static final long serialVersionUID = 8205716403582830471L;

    public static final String XML_TAG = "CellGUIAttr";

    /**
     * The attribute of a cell that has none; never to be changed.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    private int adjustMode = 3;
    private String tooltipText;
    private boolean showAsImage = false;
    private boolean showAsHTML = false;
    private boolean printContent = true;
    private boolean printBorder = true;
    private boolean printBackground = true;
    private boolean previewContent = true;
    private boolean previewBorder = true;
    private boolean previewBackground = true;
    private boolean printZeroValue = true;

    public CellGUIAttr() {
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public void setPrintContent(boolean printContent) {
        this.printContent = printContent;
    }

    public boolean isPrintBorder() {
        return printBorder;
    }

    public void setPrintBorder(boolean printBorder) {
        this.printBorder = printBorder;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPreviewBorder() {
        return previewBorder;
    }

    public void setPreviewBorder(boolean previewBorder) {
        this.previewBorder = previewBorder;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public void setPreviewBackground(boolean previewBackground) {
        this.previewBackground = previewBackground;
    }

    public boolean isPrintZeroValue() {
        return printZeroValue;
    }

    public void setPrintZeroValue(boolean printZeroValue) {
        this.printZeroValue = printZeroValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("adjustMode")) != null) {
                adjustMode = Integer.parseInt(tmp);
            }
            if ((tmp = reader.getAttr("showAsImage")) != null) {
                showAsImage = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("showAsHTML")) != null) {
                showAsHTML = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("printContent")) != null) {
                printContent = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("printBorder")) != null) {
                printBorder = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("printBackground")) != null) {
                printBackground = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("previewContent")) != null) {
                previewContent = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("previewBorder")) != null) {
                previewBorder = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("previewBackground")) != null) {
                previewBackground = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("printZeroValue")) != null) {
                printZeroValue = Boolean.valueOf(tmp).booleanValue();
            }
        } else if (reader.isChildNode() && "TooltipText".equals(reader.getTagName())) {
            tooltipText = reader.getElementValue();
        }
    }

    /**
     * Writes only what differs from the defaults.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (adjustMode != 3) {
            writer.attr("adjustMode", adjustMode);
        }
        if (showAsImage) {
            writer.attr("showAsImage", showAsImage);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", showAsHTML);
        }
        if (!printContent) {
            writer.attr("printContent", printContent);
        }
        if (!printBorder) {
            writer.attr("printBorder", printBorder);
        }
        if (!printBackground) {
            writer.attr("printBackground", printBackground);
        }
        if (!previewContent) {
            writer.attr("previewContent", previewContent);
        }
        if (!previewBorder) {
            writer.attr("previewBorder", previewBorder);
        }
        if (!previewBackground) {
            writer.attr("previewBackground", previewBackground);
        }
        if (!printZeroValue) {
            writer.attr("printZeroValue", printZeroValue);
        }
        if (tooltipText != null) {
            writer.startTAG("TooltipText").textNode(tooltipText).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
