/*
 * Composite is an abstract widget that embeds a report as HTML. A subclass supplies the report for
 * a repository, and getTableTag renders it through HTMLWriter with a FormCellWriter, or gives an
 * empty div when there is no report. createJSONConfig puts that HTML under the html key of the
 * widget's config.
 */
package com.fr.report.web.ui;

import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.Report;
import com.fr.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.FormCellWriter;

/**
 * 经典报表在js环境中的描述
 * 
 */
public abstract class Composite extends Widget {
    public static final String EVENT_AFTERINIT = "afterinit";

    public static final String EVENT_AFTERLOAD = "afterload";

    public Composite() {
    }

    /**
     * May return null, in which case getTableTag falls back to an empty div.
     */
    public abstract Report getReport(Repository repository);

    public Tag getTableTag(final Repository repository) {
        Report report = this.getReport(repository);
        if (report == null) {
            return new Tag("div");
        } else {
            // The 0 arguments to the writer and to writeJSReport are passed as given.
            FormCellWriter writer = new FormCellWriter(repository, 0);
            return HTMLWriter.getInstance().writeJSReport(report, 0, writer, repository);
        }
    }

    /**
     * 可用事件
     * 
     * @return 可用事件
     */
    public String[] supportedEvents() {
        return new String[] { EVENT_AFTERINIT, EVENT_AFTERLOAD };
    }

    /**
     * 获取xtype
     * 
     * @return xtype
     */
    public String getXType() {
        return "composite";
    }

    /**
     * 是否是输入型控件
     * 
     * @return 是则返回true,否则false
     */
    public boolean isEditor() {
        return false;
    }

    public JSONObject createJSONConfig(Object value, Repository repository)
            throws JSONException {

        JSONObject json = super.createJSONConfig(value, repository);

        // The report is rendered again on every config build, because getTableTag runs each time.
        json.put("html", this.getTableTag(repository).toHtml());

        return json;
    }

    /**
     * 相同判断
     * 
     * @param obj
     *            待比较对象
     * @return 相同则返回true,否则false
     */
    public boolean equals(Object obj) {
        // Composite adds no fields of its own, so equality is the superclass check plus a type
        // check.
        if (obj == null || !(obj instanceof Composite))
            return false;

        return super.equals(obj);
    }

}
