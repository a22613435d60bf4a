package com.fr.report.web.ui.container;

import com.fr.base.ArrayUtils;
import com.fr.report.web.ui.Widget;
import com.fr.report.web.ui.layout.AbsoluteLayout;
import com.fr.report.web.ui.layout.Layout;

/**
 * 页面设计的容器类。
 */
public abstract class Container extends Widget {
    public final static String XML_TAG = "Container";

    protected Layout layout;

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
        // A null layout is replaced by an AbsoluteLayout.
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
        // The layout owns the children, so how constraintsObj is used depends on the current
        // layout.
        layout.addLayoutWidget(widget, constraintsObj);
    }

    /**
     * 添加组件到容器
     *
     * @param widget 子组件
     */
    public void addWidget(Widget widget) {
        // Null constraints leave placement to the layout.
        this.addWidget(widget, null);
    }
}
