/*
 * Container whose JSON config and xtype come wholly from its layout, so the panel adds nothing of
 * its own to the page config.
 */
package com.fr.report.web.ui.container;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.web.ui.layout.Layout;
import com.fr.web.Repository;

/**
 * 容器对应的Panel.会转化为Panel.
 */
public class Panel extends Container {

    public Panel() {
    }

    public Panel(String widgetName) {
        this.setWidgetName(widgetName);
    }

    /**
     * setLayout turns null into a new AbsoluteLayout, so this constructor never leaves the layout
     * null.
     */
    public Panel(Layout layout) {
        this.setLayout(layout);
    }

    public JSONObject createJSONConfig(Object widgetValue, Repository job) throws JSONException {
        return this.layout.createJSONConfig(widgetValue, job);
    }

    public String getXType() {
        return layout.getXType();
    }

}
