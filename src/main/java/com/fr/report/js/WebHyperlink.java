/*
 * Represents a link to any web address: createURL yields an FR.doHyperlinkByGet call with the
 * encoded URL, a JSON object of the non-null parameters, the target frame and the new-window
 * features. The useCJK flag, on by default, decides whether parameter names and values are
 * cjkEncoded, while the URL is encoded either way. writeXML and readXML store the URL, and the
 * flag only when it is off, as child elements inside a JavaScript element that names this class.
 */
package com.fr.report.js;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.parameter.Parameter;
import com.fr.web.Repository;

import java.util.logging.Level;

/**
 * 该类用来表示网页超链的路径. <br>
 */
public class WebHyperlink extends AbstractHyperlink {
    private String url;
    /**
     * Set to true by each constructor; readXML changes it only through a non-blank CJK element.
     */
    private boolean useCJK;

    /**
     * 构造函数.
     */
    public WebHyperlink() {
        this.url = "";
        this.useCJK = true;
    }

    /**
     * 构造函数.
     * 
     * @param url
     *            路径.
     */
    public WebHyperlink(String url) {
        this(url, "");

    }

    /**
     * 构造函数.
     * 
     * @param url
     *            路径.
     * @param targetFrame
     *            目标窗口
     */
    public WebHyperlink(String url, String targetFrame) {
        this.setURL(url);
        this.setTargetFrame(targetFrame);
        this.useCJK = true;
    }

    /**
     * 得到URL.
     * 
     * @return URL.
     */
    public String getURL() {
        return this.url;
    }

    /**
     * 设置URL.
     * 
     * @param url
     *            要设置的URL.
     */
    public void setURL(String url) {
        this.url = url;
    }

    public boolean isUseCJK() {
        return this.useCJK;
    }

    public void setUseCJK(boolean useCJK) {
        this.useCJK = useCJK;
    }

    /**
     * 创建路径. <br>
     * 
     * @return 路径.
     */
    public String createURL(Repository reposity) {
        // Build failures are logged as warnings and return null instead of throwing.
        try {
            return createWebPath(reposity);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 创建WEB超链路径.
     * 
     * @param reposity 仓库
     *           
     * @return 超链路径
     */
    private String createWebPath(Repository reposity) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("FR.doHyperlinkByGet");
        sb.append("(\"");
        // The URL is cjkEncoded and then passed through encodeURIComponent whatever useCJK says;
        // only parameters depend on the flag.
        sb.append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(getURL())));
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
     * 创建Web超链的参数
     * 
     * @return Web超链的参数
     */
    private JSONObject createParaPath(Repository reposity) throws Exception {
        // JSON格式序列化
        JSONObject paraPath = new JSONObject();
        // parameters is read with no null check, so it must be set before createURL runs.
        // Parameters with a null value are left out and values come from valueToString. Example:
        // with useCJK off, parameters a=1 and b=null give an object whose only key is a.
        for (int i = 0; i < parameters.length; i++) {
            Parameter paraM = this.parameters[i];
            if (paraM.getValue() != null) {
                paraPath.put(this.useCJK ? CodeUtils.cjkEncode(paraM.getName())
                        : paraM.getName(),
                        this.useCJK ? CodeUtils.cjkEncode(paraM.valueToString())
                                : paraM.valueToString());
            }
        }
        return paraPath;
    }

    public void readXML(XMLableReader reader) {
        String roles = null;
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("URL")) {
                // A blank URL element keeps the current URL.
                if (StringUtils.isNotBlank((roles = reader.getElementValue()))) {
                    this.setURL(roles);
                }
            } else if (tagName.equals("CJK")) {
                if (StringUtils.isNotBlank((roles = reader.getElementValue()))) {
                    this.setUseCJK(Boolean.valueOf(roles).booleanValue());
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("JavaScript").attr("class", this.getClass().getName());
    	super.writeXML(writer);
        writer.startTAG("URL").textNode(getURL()).end();
        // Only a false flag is written; a missing CJK element reads back as the constructor
        // default of true.
        if (!this.isUseCJK()) {
            writer.startTAG("CJK").textNode("" + this.isUseCJK()).end();
        }
        writer.end();
    }

    /**
	 * 判断是否相等
	 * 
	 * 先调用父类的equals方法
	 * 
	 * @param o 一个对象
	 * @return 如果父类equals成立且两个WebHyperlink对象的useCJK，url均相等返回true，
	 *         否则false
	 */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof WebHyperlink)) {
            return false;
        }
        return super.equals(o) && this.useCJK == ((WebHyperlink) o).useCJK
                && ComparatorUtils.equals(this.url, ((WebHyperlink) o).url);
    }
}
