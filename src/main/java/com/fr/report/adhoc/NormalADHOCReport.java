/*
 * Holds the settings that every ad hoc report shares: view name, title, subtitle, summary column
 * and filter condition. parseJSON fills them from a JSON object, and getADHOCData resolves the
 * view name to table data through the FRContext datasource manager. Subclasses such as
 * CrossedADHOCReport call this parseJSON first and then lay out cells from these values.
 */
package com.fr.report.adhoc;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.ListCondition;

public abstract class NormalADHOCReport implements ADHOCReport {

    private String viewName;
    private String title;
    private String subtitle;
    private ADHOCSummaryColumn summaryColumn;
    private Condition condition;

    /**
     * 即席分析中的数据集
     *
     * @return
     */
    public TableData getADHOCData() {
        // A null or empty view name returns null without querying the datasource manager.
        if (StringUtils.isEmpty(getViewName())) {
            return null;
        }
        return FRContext.getDatasourceManager().getADHOC(getViewName());
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public ADHOCSummaryColumn getSummaryColumn() {
        return summaryColumn;
    }

    public void setSummaryColumn(ADHOCSummaryColumn summaryColumn) {
        this.summaryColumn = summaryColumn;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public JSONObject createJSON() throws Exception {
        return null;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("title")) {
            setTitle(jo.getString("title"));
        }
        if (jo.has("subtitle")) {
            setSubtitle(jo.getString("subtitle"));
        }
        // Unlike the other keys, viewname is read without a has check.
        setViewName(jo.getString("viewname"));
        if (jo.has("summaryColumn")) {
            try {
                ADHOCSummaryColumn adhocSummaryColumn = new ADHOCSummaryColumn();
                // Only the first element of the summaryColumn array is used. Any exception while
                // parsing is swallowed, which keeps the earlier summary column.
                adhocSummaryColumn.parseJSON(jo.getJSONArray("summaryColumn").getJSONObject(0));
                setSummaryColumn(adhocSummaryColumn);
            } catch (Exception e) {
            }
        }
        if (jo.has("condition")) {
            // The parsed ListCondition becomes the filter that subclasses attach to their
            // outermost grouping cells.
            ListCondition lc = new ListCondition();
            lc.parseJSON(jo.getJSONObject("condition"));
            setCondition(lc);
        }
    }
}
