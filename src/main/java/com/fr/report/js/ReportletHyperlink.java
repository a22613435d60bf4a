/*
 * Represents a link to another report: createURL yields a JavaScript call that opens the report
 * path resolved through the Repository, passing a JSON object of parameters, the target frame and
 * the new-window features. The parameter object holds the hyperlink's own parameters, with
 * formulas evaluated and dates and doubles formatted, plus a flag for showing the parameter
 * interface. When extension is on, it also holds the session's execution parameters topped up with
 * the workbook's defaults. byPost chooses which of the two call names is used. writeXML and
 * readXML store the path as the text of a ReportletName element whose attributes carry only the
 * flags that are true.
 */
package com.fr.report.js;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.Repository;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * 通过WebReport URL表示超链的链接. <br>
 *
 * 主要是报表内的超链, 由于超链需要跳转到其它的决策报模块, 故需到决策仓库中去获取路径.
 */
public class ReportletHyperlink
    extends AbstractHyperlink {
    private String reportPath = "";
    /**
     * Function names the generated call starts with; byPost selects postMethod, otherwise
     * getMethod is used.
     */
    private String postMethod = "FR.doHyperlinkByPost";
    private String getMethod = "FR.doHyperlinkByGet";
    private boolean extendParameters = false;
    private boolean showParameterInterface = false;
    private boolean byPost = false; //默认为get提交

    public ReportletHyperlink() {
    }

    /**
     * 构造函数.
     *
     * @param path 路径.
     */
    public ReportletHyperlink(String path) {
        this(path, "");
    }

    /**
     * 构造函数.
     *
     * @param path 路径.
     * @param targetFrame 目标窗口
     */
    public ReportletHyperlink(String path, String targetFrame) {
        this.setReportletPath(path);
        this.setTargetFrame(targetFrame);
    }

    /**
     * 得到报表名.
     *
     * @return 报表名.
     */
    public String getReportletPath() {
        return reportPath;
    }

    /**
     * 设置报表名.
     *
     * @param path 要设置的报表名.
     */
    public void setReportletPath(String path) {
        this.reportPath = path;
    }

    /**
     * 是否将模板参数扩展
     * @return 是否将模板参数扩展
     */
    public boolean isExtendParameters() {
        return this.extendParameters;
    }

    /**
     * 设置是否将模板参数扩展
     * @param extendParameters 是否将模板参数扩展
     */
    public void setExtendParameters(boolean extendParameters) {
        this.extendParameters = extendParameters;
    }

    /**
     * 是否显示参数界面
     * @return 是否显示参数界面
     */
    public boolean isShowParameterInterface() {
        return showParameterInterface;
    }

    /**
     * 设置是否显示参数界面
     * @param showParameterInterface 是否显示参数界面
     */
    public void setShowParameterInterface(boolean showParameterInterface) {
        this.showParameterInterface = showParameterInterface;
    }

    /**
     * 是否post提交
     * @return 是否post提交
     */
    public boolean isByPost() {
        return byPost;
    }

    /**
     * 设置是否post提交
     * @param byPost 是否post提交
     */
    public void setByPost(boolean byPost) {
        this.byPost = byPost;
    }

    /**
     * 创建跳转的地址.
     *
     * @param reposity 决策仓库.
     * @return 地址.
     */
    public String createURL(Repository reposity) {
        // Any failure while building, such as a null repository or a missing session, is logged as
        // a warning and returned as null instead of an exception.
        try {
            return createReportPath(reposity);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

     /**
     * 创建访问报表所指定的访问路径.
     *
     * @param reposity 决策仓库集中管理者.
     * @return 创建URL.
     */
    private String createReportPath(Repository reposity) throws Exception {
        // Example: path a.cpt, no parameters, interface off, GET, target _blank and features f
        // give FR.doHyperlinkByGet("<a.cpt as resolved by the repository>", {"__pi__":false},
        // "_blank", "f"). Target and features go between the quotes as they are.
        StringBuffer sb = new StringBuffer();
        if(this.byPost){
        	sb.append(this.postMethod);
        }else{
        	sb.append(this.getMethod);
        }
        sb.append("(\"");
        sb.append(reposity.checkoutReportletPath(this.getReportletPath()));
        sb.append("\", ");
        sb.append(createParaPath(reposity));
        sb.append(", \"");
        sb.append(getTargetFrame());
        sb.append("\", \"");
        sb.append(features4NewWindow());
        sb.append("\")");
        return sb.toString();
    }

    /**
     * 创建超链参数路径
     *
     * @return 超链参数路径.
     */
    private JSONObject createParaPath(Repository reposity)
        throws Exception {
        // Keys and values are both cjkEncoded, so names and values holding CJK characters are sent
        // as encoded text.
        JSONObject paraPath = new JSONObject();
        //先增加超链中的参数
        if (this.parameters != null) {
            for (int i = 0; i < this.parameters.length; i++) {
                //下面求得超链参数对应的Object值
                Parameter paraM = this.parameters[i];
                Object objValue = paraM.getValue();
                String strValue = "";
                // A null value is sent as an empty string, but a formula whose result is null
                // drops the parameter entirely.
                if (objValue != null) {
                    if (objValue instanceof Formula) {
                        objValue = ((Formula)objValue).getResult();
                    }
                    if(objValue == null){
                        continue;
                    }
                    // Dates use the default date-time format and doubles go through
                    // Utils.doubleToString; any other value uses toString.
                    if (objValue instanceof Date) {
                        strValue = FRContext.getDefaultValues().getDateTimeFormat().format(objValue);
                    } else if (objValue instanceof Double) {
                        strValue = Utils.doubleToString((Double)(objValue));
                    } else {
                        strValue = objValue.toString();
                    }
                }

                paraPath.put(CodeUtils.cjkEncode(paraM.getName()), CodeUtils.cjkEncode(strValue));
            }
        }
        
        // Always written, so the object has at least this key even when there are no parameters.
        paraPath.put("__pi__", this.showParameterInterface);

        if (isExtendParameters()) { // 如果扩充则把session中保存的参数全部加在后面
            // Needs a session, since getSessionIDInfor is dereferenced; a null map skips the whole
            // extension step.
            Map parameterMap = reposity.getSessionIDInfor().getParameterMap4Execute();
            if (parameterMap != null) {
                // 要把原来参数模板中有默认值的参数加上, 再加上保存在sessionIDInfo中的参数
                Parameter[] defaultParameters = (reposity.getSessionIDInfor().getWorkBookDefine() == null ? new Parameter[0]
                        : reposity.getSessionIDInfor().getWorkBookDefine().getParameters());
                int defLen = defaultParameters.length;
                for (int i = 0; i < defLen; i++) {
                    // A default is filled in only where the map has no non-null value for that
                    // name, so session values win, and a formula default is replaced by its
                    // result. Example: map {a:1} with defaults a=0 and b=2 gains b=2 while a stays
                    // 1.
                    if (parameterMap.get(defaultParameters[i].getName()) == null) {
                        Object v = defaultParameters[i].getValue();
                        if (v instanceof Formula) {
                            v = ((Formula)defaultParameters[i].getValue()).getResult();
                        }
                        parameterMap.put(defaultParameters[i].getName(), v);
                    }
                }

                for (Iterator iter = parameterMap.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry obj = (Map.Entry)iter.next();

                    // Values are turned into text by string concatenation, so a null value is sent
                    // as the text "null".
                    paraPath.put(CodeUtils.cjkEncode((String)obj.getKey()),
                              CodeUtils.cjkEncode("" + obj.getValue()));
                }
            }
        }
        return paraPath;
    }

    /**
     * 把该标签写入到流中
     *
     * @param writer XMLPrintWriter,流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The JavaScript wrapper tag, naming this class in its class attribute, encloses the
        // superclass's output and the ReportletName element.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("ReportletName");
        //当extendParameters为true时, 才写属性值
        if (isExtendParameters()) {
            writer.attr("extendParameters", isExtendParameters());
        }
        //当showParaInter为true时, 才写属性值
        if (isShowParameterInterface()) {
            writer.attr("showPI", isShowParameterInterface());
        }
        // Like the other flags, byPost is written only when true, and readXML keeps the default
        // false when the attribute is missing.
        if(this.byPost){
        	writer.attr("byPost", this.byPost);
        }
        writer.textNode(getReportletPath());
        writer.end();
        writer.end();
    }

    /**
     *  读取JavaScript
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ReportletName")) {
                String tmpStr = null;
                //如果没有extendParameters属性值，则默认为false
                if (StringUtils.isNotBlank((tmpStr = reader.getAttr("extendParameters")))) {
                    setExtendParameters(Boolean.valueOf(tmpStr).booleanValue());
                }
                if (StringUtils.isNotBlank((tmpStr = reader.getAttr("showPI")))) {
                    setShowParameterInterface(Boolean.valueOf(tmpStr).booleanValue());
                }
                if (StringUtils.isNotBlank((tmpStr = reader.getAttr("byPost")))) {
                    setByPost(Boolean.valueOf(tmpStr).booleanValue());
                }
                //读取报表路径
                if (StringUtils.isNotBlank((tmpStr = reader.getElementValue()))) {
                    // A blank element keeps the current path instead of clearing it.
                    setReportletPath(tmpStr);
                }
            }
        }
    }

    /**
	 * 判断是否相等
	 * 先调用父类的equals方法
	 * @param o 一个对象
     * @return 如果父类equals成立且两个ReportletHyperlink对象的extendParameters，reportPath，byPost均相等返回true，否则false
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReportletHyperlink)) {
            return false;
        }
        return super.equals(o)
                && this.extendParameters == ((ReportletHyperlink)o).extendParameters
                && ComparatorUtils.equals(
                        this.reportPath, ((ReportletHyperlink)o).reportPath)
                && this.byPost == ((ReportletHyperlink)o).byPost;
    }
}
