/*
 * Button is a widget that shows a caption and an icon and that can have hotkeys, with flags to
 * hide the caption or the icon. createJSONConfig builds the client config on top of the widget's
 * own config, and the caption falls back to the cell value when no text is set. createChildConfig
 * gives the same data under separate src-suffixed keys. readXML and writeXML store each
 * non-default field as its own child element, and equals compares those fields plus the superclass
 * state.
 */
package com.fr.report.web.ui;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.util.Utils;
import com.fr.web.Repository;

/**
 * 按钮
 */
public class Button extends Widget {
    /**
     * supportedEvents returns this name and EVENT_CLICK.
     */
    public static final String EVENT_AFTERINIT = "afterinit"; //afterinit事件

    public static final String EVENT_CLICK = "click";  // click事件

    /**
     * text展现出来的,src是根据此名字计算的值
     */
    protected String text;
    /**
     * iconName
     */
    protected String iconName;
    
    /**
     * Both flags default to true. writeXML writes a ShowIcon or ShowText element only when the
     * flag is false, so leaving the element out restores true.
     */
    protected boolean showIcon = true;
    protected boolean showText = true;

    protected String hotkeys;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public boolean getShowIcon() {
        return showIcon;
    }

    /**
     * 设置是否显示icon
     * 
     * @param showIcon
     *            是否显示icon
     */
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean getShowText() {
        return showText;
    }

    /**
     * 设置是否显示文字
     * 
     * @param showText
     *            是否显示文字
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    /**
     * 获取快捷键
     *
     * @return 快捷键
     */
    public String getHotkeys() {
        return hotkeys;
    }

    /**
     * 设置快捷键
     *
     * @param hotkeys 快捷键
     */
    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    /**
     * 返回按钮的xtype
     *
     * @return xtype
     */
    public String getXType() {
        return "button";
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
     * 按钮支持的事件列表
     *
     * @return 事件
     */
    public String[] supportedEvents() {
        return new String[]{EVENT_AFTERINIT, EVENT_CLICK};
    }

    /**
     * 获得text
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * 获得图片文件名
     *
     * @return 图片文件名
     */
    public String getIconName() {
        return iconName;
    }

    /**
     * 设置text
     *
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置文件名
     *
     * @param iconName 文件名
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Uses src-suffixed key names. Unlike createJSONConfig, it adds the text and the icon whatever
     * the show flags are set to, and it does not fall back to a value. The icon's CSS info comes
     * from the icon manager, which is given the servlet URL.
     */
    protected JSONObject createChildConfig(Repository repository)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("src", this.getText());
        json.put("iconSrc", FRContext.getWidgetManager().getIconManager()
                .getCssInfo(this.getIconName(), repository.getServletURL()));
        json.put("showIconSrc", this.getShowIcon());
        json.put("showTextSrc", this.getShowText());
        return json;
    }

    /**
     * 创建json属性配置
     *
     * @param value      值, 如果text未设置, 则取value作为属性text值
     * @param repository 
     * @return json属性
     * @throws JSONException json异常
     */
    public JSONObject createJSONConfig(Object value, Repository repository)
            throws JSONException {
        // Starts from the superclass config and always adds render true.
        JSONObject json = super.createJSONConfig(value, repository);
        json.put("render", true);

        // The caption is chosen in this order: the explicit text if it is non-null, otherwise the
        // passed value turned into a string by Utils.objectToString. With text "OK" and value "X"
        // the key becomes "OK". With showText false, no text key is added at all.
        if (this.text != null && this.getShowText()) {
            json.put("text", this.getText());
        } else if ((value != null) && this.getShowText()) {
            json.put("text", Utils.objectToString(value));
        }

        // Hotkeys are sent when non-empty, but writeXML keeps them only when non-blank, so
        // whitespace-only hotkeys reach the client but are not saved.
        if (StringUtils.isNotEmpty(this.hotkeys)) {
            json.put("hotkeys", hotkeys);
        }

        // icon is added only when an icon name is set and showIcon is true.
        if (this.iconName != null && this.getShowIcon()) {
            json.put(
                    "icon",
                    FRContext.getWidgetManager().getIconManager().getCssInfo(
                            this.iconName, repository.getServletURL()));
        }

        return json;
    }

    /**
     * 读取xml, 依次读取text、icon
     *
     * @param reader xml读入器
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass handles its own part of the element first. Then each recognised child tag
        // sets one field, and an element with no value leaves the field unchanged.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("Text")) {
                String text;
                if ((text = reader.getElementValue()) != null) {
                    this.setText(text);
                }
            } else if (tagName.equals("Hotkeys")) {
                String value;
                if ((value = reader.getElementValue()) != null) {
                    this.setHotkeys(value);
                }
            } else if (tagName.equals("ShowIcon")) {
                String value;
                if ((value = reader.getElementValue()) != null) {
                    // new Boolean(value) is true only for "true" in any letter case; anything else
                    // hides the icon.
                    this.setShowIcon(new Boolean(value).booleanValue());
                }
            } else if (tagName.equals("ShowText")) {
                String value;
                if ((value = reader.getElementValue()) != null) {
                    this.setShowText(new Boolean(value).booleanValue());
                }
            } else if (tagName.equals("IconName")) {
                String value;
                if ((value = reader.getElementValue()) != null) {
                    this.setIconName(value);
                }
            } else if (Icon.XML_TAG.equals(tagName)) {
                String value;
                if ((value = reader.getAttr("name")) != null) {
                    this.setIconName(value);
                }
            }
        }
    }

    /**
     * 写出xml
     *
     * @param writer 输出写入器
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // After the superclass output, only non-default values are written: blank text and blank
        // hotkeys are skipped, each show flag is written only when false, and the icon name only
        // when non-null.
        super.writeXML(writer);
        if (StringUtils.isNotBlank(text)) {
            writer.startTAG("Text").textNode(text).end();
        }

        if (StringUtils.isNotBlank(hotkeys)) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }

        if (!showIcon) {
            writer.startTAG("ShowIcon").textNode(String.valueOf(showIcon))
                    .end();
        }

        if (!showText) {
            writer.startTAG("ShowText").textNode(String.valueOf(showText))
                    .end();
        }

        if (iconName != null) {
            writer.startTAG("IconName").textNode(String.valueOf(iconName))
                    .end();
        }
    }

    /**
     * 判断两个对象是否相等
     *
     * @param obj 对象
     * @return 相等返回true, 否则false
     */
    public boolean equals(Object obj) {
        // Superclass equality plus text, icon name, both show flags and hotkeys, with null-aware
        // comparison of the strings.
        if (obj == null || !(obj instanceof Button)) {
            return false;
        }

        Button button = (Button) obj;
        return super.equals(obj)
                && ComparatorUtils.equals(this.getText(), button.getText())
                && ComparatorUtils.equals(this.getIconName(), button
                .getIconName())
                && this.getShowIcon() == button.getShowIcon()
                && this.getShowText() == button.getShowText()
                && ComparatorUtils.equals(hotkeys, button.getHotkeys());
    }

    /**
     * All fields added by Button are strings or booleans, so the copy from super.clone needs no
     * further work here.
     */
    public Object clone() throws CloneNotSupportedException {
        Button button = (Button) super.clone();
        return button;
    }

}
