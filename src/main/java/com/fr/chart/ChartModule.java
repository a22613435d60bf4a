/*
 * Abstract base for chart parts that keeps their common look (background, shadow, border style and
 * colour, transparency and rounded corners) in one GeneralInfo and forwards these accessors to it.
 * Persistence goes through the same object: XML under a GI child and JSON under an info key, while
 * clone copies it and equals compares it.
 */
package com.fr.chart;

import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.chart.core.Shadow;

import java.awt.Color;

public abstract class ChartModule implements XMLable {
    private static final long serialVersionUID = -7710020079813598300L;
    //通用属性
    private GeneralInfo info = new GeneralInfo();

    /**
     * 获取图表通用属性
     *
     * @return 获取图表通用属性
     */
    public GeneralInfo getInfo() {
        return this.info;
    }

    /**
     * 设置图表通用属性
     *
     * @param ci 通用属性
     */
    public void setInfo(GeneralInfo ci) {
        this.info = ci;
    }

    /**
     * 背景
     * @return 背景
     */
    public Background getBackground() {
        return info.getBackground();
    }

    /**
     * 设置背景
     * @param background 新背景
     */
    public void setBackground(Background background) {
        info.setBackground(background);
    }

    /**
     * 阴影
     * @return 阴影
     */
    public Shadow getShadow() {
        // Uses the shadow field of GeneralInfo directly instead of an accessor, unlike the other
        // properties.
        return info.shadow;
    }

    /**
     * 设置阴影
     * @param shadow 阴影
     */
    public void setShadow(Shadow shadow) {
        info.shadow = shadow;
    }

    /**
     * 边框线类型样式
     * @return 返回边框样式
     */
    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    /**
     * 设置边框线类型样式
     * @param change 新样式
     */
    public void setBorderStyle(int change) {
        info.setBorderStyle(change);
    }

    /**
     * 边框颜色
     * @return 颜色
     */
    public Color getBorderColor() {
        return info.getBorderColor();
    }

    /**
     * 设置边框颜色
     * @param change 新颜色
     */
    public void setBorderColor(Color change) {
        info.setBorderColor(change);
    }

    /**
     * 透明度
     * @return float
     */
    public float getAlpha() {
        return info.getAlpha();
    }

    /**
     * 设置透明度
     * @param alpha float
     */
    public void setAlpha(float alpha) {
        info.setAlpha(alpha);
    }

    /**
     * 设置背景是否是圆角
     *
     * @param isRoundBorder 是否圆角
     */
    public void setRoundBorder(boolean isRoundBorder) {
        info.setRoundBorder(isRoundBorder);
    }

    /**
     * 背景是否是圆角
     *
     * @return 是则返回true
     */
    public boolean isRoundBorder() {
        return info.isRoundBorder();
    }

    /**
     * 输出XML
     * @param writer 流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes nothing when info is null; readXML only picks up a child tagged GI.
        if (info != null) {
            info.writeXML(writer);
        }
    }

    /**
     * 读取XML
     * @param reader 流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("GI".equals(reader.getTagName())) {
                // Replaces info with a freshly read GeneralInfo instead of merging into the old
                // one.
                info = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
            }
        }
    }

    /**
     * 克隆实例
     * @return 实例
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the info reference, so it is swapped for its own clone to keep the
        // two modules from sharing settings.
        ChartModule cm = (ChartModule) super.clone();
        cm.info = (GeneralInfo) this.info.clone();
        return cm;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ChartModule)) {
            return false;
        }
        // Only the GeneralInfo is compared here; fields a subclass adds count only if that
        // subclass compares them.
        if (!Equals.equals(((ChartModule) o).getInfo(), this.getInfo())) {
            return false;
        }
        return true;
    }

    /**
     * 转化为JSONObject
     *
     * @return JSONObject
     * @throws JSONException JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (info != null) {
            // A null info yields an empty object rather than an error.
            jo.put("info", info.toJSONObject());
        }
        return jo;
    }
}
