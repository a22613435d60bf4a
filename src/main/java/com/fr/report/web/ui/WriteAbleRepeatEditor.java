/*
 * Adds two settings to the inherited editor: a watermark text and a flag for removing repeated
 * input. Both travel through the JSON config sent to the page, the XML read and write, and
 * equality. The flag starts true and is written to XML only when false, so an absent noRepeat tag
 * reads back as true. The watermark is emitted only when it is not blank.
 */
package com.fr.report.web.ui;

import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.Repository;

/**
 * Editor that supports a watermark and removing repeated input.
 */
public abstract class WriteAbleRepeatEditor extends DirectWriteEditor {

    /**
     * Defaults to true, so an editor never given a noRepeat tag keeps removing repeats.
     */
    private boolean removeRepeat = true;
    private String waterMark;

    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }

    public String getWaterMark() {
        return waterMark;
    }

    /**
     * 获取重复录入是否被移除
     *
     * @return 如果移除 返回true
     */
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    /**
     * 设置重复录入是否被移除
     *
     * @param removeRepeat 是
     */
    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    /**
     * 生成JSON的配置
     *
     * @param reportlet View
     * @param repository 请求信息
     * @return 生成config
     * @throws com.fr.base.core.json.JSONException 如果出错。
     */
    @Override
    public JSONObject createJSONConfig(Object reportlet, Repository repository) throws JSONException {
        JSONObject jo = super.createJSONConfig(reportlet, repository);
        // A blank watermark is left out of the config, so the page then sees no watermark key at
        // all.
        if (StringUtils.isNotBlank(getWaterMark())) {
            jo.put("watermark", getWaterMark());
        }
        // Only the true case is sent; when the flag is false the norepeat key is simply absent.
        if (isRemoveRepeat()) {
            jo.put("norepeat", true);
        }
        return jo;
    }

    /**
     * 读取编辑器的属性
     *
     * @param reader 读取XML
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Each call handles the text of one element. Boolean.valueOf gives true only for "true",
        // ignoring case, so any other content, such as "no", turns repeat removal off.
        if (reader.isCharacters()) {
            String tagName = reader.getTagName();
            if ("waterMark".equals(tagName)) {
                setWaterMark(reader.getContent());
            }
            if("noRepeat".equals(tagName)) {
                setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }
        }
    }

    /**
     * 写入编辑的属性
     *
     * @param writer 保存到的writer流。
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (StringUtils.isNotBlank(this.waterMark)) {
            writer.startTAG("waterMark").textNode(this.waterMark).end();
        }
        // Only the non-default false is stored, as the text false, which readXML turns back into
        // false.
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }

    }

    /**
     * 到另一个对象对比是否相同。
     *
     * @param object 另一个对象
     * @return 是否。
     */
    public boolean equals(Object object) {
        return object instanceof WriteAbleRepeatEditor &&
                super.equals(object) &&
                ComparatorUtils.equals(waterMark, ((WriteAbleRepeatEditor) object).waterMark) &&
                (removeRepeat == ((WriteAbleRepeatEditor) object).removeRepeat);
    }

}
