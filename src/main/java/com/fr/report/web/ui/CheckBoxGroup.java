/*
 * CheckBoxGroup is a check box group editor whose options come from a Dictionary. createJSONData
 * evaluates that dictionary with a calculator extended by the session's parameters and the
 * request's dependence parameter. It appends one value/text pair per entry that has a non-empty
 * view, dropping repeats when removeRepeat is on. createJSONConfig tells the client whether to
 * return the selection as an array or as a delimited string with optional start and end symbols.
 * XML keeps the dictionary as a Dictionary child, plus an RAAttr element only when returnArray is
 * false.
 */
package com.fr.report.web.ui;

import com.fr.base.ArrayUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.WidgetService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CheckBoxGroup extends WriteUnableRepeatEditor {

    //statechange 事件
    public static final String STATECHANGE = "statechange";

    /**
     * Null means no dictionary: createJSONData then adds nothing to the superclass data, and
     * dependence() is empty.
     */
    private Dictionary mvList; //m-v列表
    /**
     * Defaults: a comma delimiter, empty start and end symbols, and array return. createJSONConfig
     * and writeXML leave out values equal to these defaults.
     */
    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    private boolean returnArray = true;

    /**
     * checkboxgroup xtype
     *
     * @return "checkboxgroup"
     */
    public String getXType() {
        return "checkboxgroup";
    }

    /**
     * 是否是输入型控件
     *
     * @return 是则返回true, 否则false
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * 设置m-v列表
     *
     * @param mvList m-v列表
     */
    public void setDictionary(Dictionary mvList) {
        this.mvList = mvList;
    }

    /**
     * 获取m-v列表
     *
     * @return m-v列表
     */
    public Dictionary getDictionary() {
        return mvList;
    }

    /**
     * 获取数组分隔符
     *
     * @return 数组分隔符
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * 设置数组分隔符
     *
     * @param delimiter 分隔符
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * 获取左边字符串
     *
     * @return 左边
     */
    public String getStartSymbol() {
        return startSymbol;
    }

    /**
     * 设置左边字符串
     *
     * @param startSymbol 左边
     */
    public void setStartSymbol(String startSymbol) {
        this.startSymbol = startSymbol;
    }

    /**
     * 获取右边字符串
     *
     * @return 右边
     */
    public String getEndSymbol() {
        return endSymbol;
    }

    /**
     * 设置右边字符串
     *
     * @param endSymbol 右边
     */
    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }

    /**
     * 获取返回array属性
     *
     * @return 是则返回true, 否则false
     */
    public boolean isReturnArray() {
        return returnArray;
    }

    /**
     * 设置是否返回array
     *
     * @param ra 是则返回true, 否则false
     */
    public void setReturnArray(boolean ra) {
        this.returnArray = ra;
    }

    /**
     * 获取依赖
     *
     * @return 依赖
     */
    public String[] dependence() {
        // Returns a fresh empty array when there is no dictionary, so callers never receive null
        // from this branch.
        return this.mvList == null ? new String[0] : mvList.getDependence();
    }

    /**
     * 返回支持的事件列表
     *
     * @return 事件列表
     */
    public String[] supportedEvents() {
        // The superclass events come first, and statechange is appended at the end.
        return (String[]) ArrayUtils.addAll(super.supportedEvents(), new String[]{STATECHANGE});
    }

    /**
     * 生成JSON列表
     *
     * @param sessionIDInfor session信息
     * @param calculator     计算器
     * @param req            请求
     * @return JSON列表
     * @throws Exception 产生的异常
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor,
                                                    Calculator calculator, HttpServletRequest req) throws Exception {
        // Entries from the superclass stay first; dictionary entries are appended after them.
        JSONArray jsonArray = super.createJSONData(sessionIDInfor, calculator, req);
        if (this.mvList == null) {
            return jsonArray;
        }
        // Two namespaces are pushed: the session's execute parameters, then the request's
        // dependence parameter, which the dictionary evaluation can read. They are not popped
        // here, so the caller's calculator still holds them after return.
        calculator.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
        calculator.pushNameSpace(new WidgetService.DependenceNameSpace(WebUtils.getHTTPRequestParameter(
                req, "dependence")));
        // reset is called before entrys so that each call enumerates the dictionary again.
        mvList.reset();
        Iterator it = mvList.entrys(calculator);
        List history = new ArrayList();

        while (it.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            // Both model and view go through WidgetService.toJSONString, which is also given the
            // request.
            String model = WidgetService.toJSONString(mv.getModel(), req);
            String view = WidgetService.toJSONString(mv.getView(), req);
            // An entry whose view is empty is skipped whether or not repeats are removed.
            if (StringUtils.isNotEmpty(view)) {
                // Repeats are judged by Dictionary.MV equality against the list of entries already
                // emitted. Two equal entries followed by a different one give two items when
                // removeRepeat is on and three when it is off.
                if (this.isRemoveRepeat()) {
                    if (!history.contains(mv)) {
                        jsonArray.put(
                                (new JSONObject()).put("value", model)
                                        .put("text", view));
                        history.add(mv);
                    }

                } else {
                    jsonArray.put((new JSONObject()).put("value", model).put("text", view));
                }
            }
        }
        return jsonArray;
    }

    /**
     * 创建json属性
     *
     * @param value 值
     * @param repository 
     * @return json属性
     * @throws JSONException json异常
     */
    public JSONObject createJSONConfig(Object value, Repository repository)
            throws JSONException {
        JSONObject json = super.createJSONConfig(value, repository);

        // The returnArray key is sent only when true; when false it is left out.
        if (returnArray) {
            json.put("returnArray", true);
        }
        // The delimiter is sent only when it differs from the default, so ";" gives
        // "delimiter":";" while "," sends nothing.
        if (!ComparatorUtils.equals(delimiter, ",")) {
            json.put("delimiter", delimiter);
        }
        if (!StringUtils.isEmpty(startSymbol)) {
            json.put("startSymbol", startSymbol);
        }
        if (!StringUtils.isEmpty(endSymbol)) {
            json.put("endSymbol", endSymbol);
        }
        // dependence is included only when the dictionary declares at least one dependence.
        String[] d = dependence();
        if (!ArrayUtils.isEmpty(d)) {
            json.put("dependence", d);
        }
        return json;
    }

    /**
     * 读取xml，依次读入mv列表
     *
     * @param reader xml读入器
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its part first. Then a Dictionary child replaces mvList and an
        // RAAttr child sets the return-format fields.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("Dictionary")) {
                this.mvList = DataXMLUtils.readXMLDictionary(reader);
            }

            // The presence of an RAAttr element alone sets returnArray to false; its isArray
            // attribute is not consulted.
            if (reader.getTagName().equals("RAAttr")) {
                this.returnArray = false;
                // A missing delimiter, start or end attribute leaves that field at its current
                // value.
                if (reader.getAttr("delimiter") != null) {
                    this.delimiter = reader.getAttr("delimiter");
                }
                if (reader.getAttr("start") != null) {
                    this.startSymbol = reader.getAttr("start");
                }
                if (reader.getAttr("end") != null) {
                    this.endSymbol = reader.getAttr("end");
                }

            }
        }

    }

    /**
     * 输出xml
     *
     * @param writer 写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (mvList != null) {
            ReportXMLUtils.writeXMLable(writer, mvList, "Dictionary");
        }
        // RAAttr is written only when returnArray is false. Inside it, the delimiter is written
        // only when it is not a comma, and each symbol only when non-empty, which matches what
        // readXML expects.
        if (!returnArray) {
            writer.startTAG("RAAttr").attr("isArray", returnArray);
            if (!",".equals(delimiter)) {
                writer.attr("delimiter", delimiter);
            }
            if (!StringUtils.isEmpty(startSymbol)) {
                writer.attr("start", startSymbol);
            }
            if (!StringUtils.isEmpty(endSymbol)) {
                writer.attr("end", endSymbol);
            }
            writer.end();
        }
    }

    /**
     * 判断两对象是否相等
     *
     * @param obj 待判断的对象
     * @return 相等返回true, 否则false
     */
    public boolean equals(Object obj) {
        // Equality needs the same type, equal superclass state, an equal dictionary (null-aware),
        // the same delimiter and the same returnArray flag.
        return obj instanceof CheckBoxGroup
                && super.equals(obj)
                && ComparatorUtils.equals(this.mvList,
                ((CheckBoxGroup) obj).mvList)
                && ComparatorUtils.equals(this.delimiter,
                ((CheckBoxGroup) obj).delimiter)
                && this.returnArray == ((CheckBoxGroup) obj).returnArray
                && super.equals(obj);
    }

    /**
     * The dictionary is cloned so that the copy can be changed without affecting this group; the
     * other fields are strings and a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        CheckBoxGroup checkBoxGroup = (CheckBoxGroup) super.clone();
        if (this.mvList != null) {
            checkBoxGroup.mvList = (Dictionary) mvList.clone();
        }
        return checkBoxGroup;
    }

}
