/*
 * Web settings for page view: the base listeners and tool bars plus two flags, stored as
 * attributes of a WebPage child element written after the base content.
 */
package com.fr.report.web;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class WebPage extends WebContent {

    // Page的状态值:是否用表分页来展示Paginated Report。
    private boolean pageView = false;

    /**
     * 是否作为图片展示。
     */
    private boolean isShowAsImage = false;

    public WebPage() {
        super();
    }

    public boolean isPageView() {
        return pageView;
    }

    public void setPageView(boolean pageView) {
        this.pageView = pageView;
    }

    public boolean isShowAsImage() {
        return isShowAsImage;
    }

    /**
     * 设置是否作为图片展示。
     *
     * @param showAsImage 是否作为图片展示。
     */
    public void setShowAsImage(boolean showAsImage) {
        this.isShowAsImage = showAsImage;
    }

    /**
     * The base class reads first, so its attribute-pass reset still happens. Each flag changes
     * only when its attribute is present, and only "true" in any case gives true.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("WebPage")) {
                String display;
                if ((display = reader.getAttr("isPage")) != null) {
                    setPageView(new Boolean(display).booleanValue());
                }
                // 设置图片的展现方式。
                if ((display = reader.getAttr("isShowAsImage")) != null) {
                    setShowAsImage(new Boolean(display).booleanValue());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Both flags are always written, even when false, so the WebPage element is always
        // present.
        writer.startTAG("WebPage").attr("isPage", pageView).attr("isShowAsImage", isShowAsImage).end();
    }
}
