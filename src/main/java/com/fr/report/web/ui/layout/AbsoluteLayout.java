/*
 * The absolute layout's JSON config holds only an items array, with one widget config per entry of
 * the inherited widget list, in list order. It adds no gap, alignment or size keys. XML reading,
 * writing and cloning come unchanged from Layout.
 */
package com.fr.report.web.ui.layout;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.report.web.ui.Widget;
import com.fr.web.Repository;

/**
 * 绝对布局
 */
public class AbsoluteLayout extends Layout {

    public AbsoluteLayout() {

    }

    /**
     * 输出JSON配置
     *
     * @param repository 仓库
     * @return JSON对象
     * @throws JSONException JSON异常
     */
    public JSONObject createJSONConfig(Object o, Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // The config is built fresh here, so unlike Layout2 subclasses no vgap or hgap keys
        // appear.
        jo.put("items", createJSONItems(o, repository));
        return jo;
    }

    /**
     * 返回widget的JSON数组
     *
     * @param repository 仓库
     * @return widget的JSON数组
     * @throws JSONException JSON异常
     */
    protected JSONArray createJSONItems(Object o, Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        // The size is read once before the loop. An empty widget list yields an empty items array.
        for (int i = 0, len = widgetList.size(); i < len; i++) {
            JSONObject jo = ((Widget) widgetList.get(i)).createJSONConfig(o, repository);
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 返回类型
     *
     * @return 类型字符串
     */
    public String getXType() {
        return "absolutelayout";
    }
}
