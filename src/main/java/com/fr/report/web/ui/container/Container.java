/*
 * Base for widgets that hold other widgets. It owns a pixel size and a Layout, hands added child
 * widgets to that layout, and persists both to XML under ContainerSize and Layout tags. The layout
 * starts as an AbsoluteLayout, setLayout replaces null with a new one, and clone gives the copy
 * its own cloned layout.
 */
package com.fr.report.web.ui.container;

import com.fr.base.ArrayUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.layout.AbsoluteLayout;
import com.fr.report.web.ui.layout.Layout;

/**
 * 页面设计的容器类。
 */
public abstract class Container extends Widget {
    public final static String XML_TAG = "Container";

    /**
     * Default layout; children added before any setLayout call are placed here.
     */
    protected Layout layout = new AbsoluteLayout();
    // 容器的宽和高(像素), 0为未设定
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Size comes from the width and height attributes; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (reader.isChildNode() && "ContainerSize".equals(reader.getTagName())) {
            this.width = Integer.parseInt(reader.getAttr("width"));
            this.height = Integer.parseInt(reader.getAttr("height"));
        } else if (reader.isChildNode() && "Layout".equals(reader.getTagName())) {
            Object obj = ReportXMLUtils.readXMLable(reader);
            // A Layout tag that does not read back as a Layout leaves the current layout in place.
            if (obj instanceof Layout) {
                this.layout = (Layout) obj;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Size is always written, as 0 by 0 when never set, so reading it back restores the same
        // values.
        writer.startTAG("ContainerSize").attr("width", width).attr("height", height).end();
        ReportXMLUtils.writeXMLable(writer, layout, "Layout");
    }

    /**
     * 获取布局.
     *
     * @return 布局
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * 设置布局.
     *
     * @param layout 布局
     */
    public void setLayout(Layout layout) {
        if (layout == null) {
            layout = new AbsoluteLayout();
        }

        this.layout = layout;
    }

    public boolean isEditor() {
        return false;
    }

    /**
     * 支持的事件
     */
    public String[] supportedEvents() {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 添加组件到container,使用指定的参数
     *
     * @param widget         子组件
     * @param constraintsObj 参数
     */
    public void addWidget(Widget widget, Object constraintsObj) {
        // Placement is left wholly to the layout, so the meaning of the constraints object depends
        // on the layout in use.
        layout.addLayoutWidget(widget, constraintsObj);
    }

    /**
     * 添加组件到容器
     *
     * @param widget 子组件
     */
    public void addWidget(Widget widget) {
        // Null constraints let the layout choose the placement itself.
        this.addWidget(widget, null);
    }

    public Object clone() throws CloneNotSupportedException {
        Container cloned = (Container) super.clone();
        // Cloning the layout keeps the copy from sharing the same Layout object with the original.
        if (layout != null) {
            cloned.layout = (Layout) layout.clone();
        }
        return cloned;
    }
}
