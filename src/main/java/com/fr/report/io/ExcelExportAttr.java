/*
 * Holds Excel export options: whether hidden rows and hidden columns are exported, plus a password
 * and a protected word. writeXML writes them as attributes of one ExcelExportAttr element, leaving
 * out default flags and blank strings and encoding both strings with passwordString. readXML
 * reverses this with unPasswordString, and it also accepts ExportHidedRow and ExportHidedColumn
 * child elements.
 */
package com.fr.report.io;

import com.fr.base.StringUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.Serializable;

/**
 * 导出参数设置 
 */
public class ExcelExportAttr implements XMLReadable, Cloneable, Serializable {
	/**
	 * 是否导出隐藏行
	 */
    private boolean isExportHidedRow = true;

    /**
     * 是否导出隐藏列
     */
    private boolean isExportHidedColumn = true;

    /**
     * Null until set; both hidden-row and hidden-column flags default to true.
     */
    private String password = null;

    /**
     * protectedWord.
     */
    private  String protectedWord = null;

    /**
     * 是否导出隐藏行
     * @return true 导出，否则不导出
     */
    public boolean isExportHidedRow() {
        return this.isExportHidedRow;
    }

    /**
     * 设置是否导出隐藏行
     * @param isHide true 导出，否则不导出
     */
    public void setExportHidedRow(boolean isHide) {
        this.isExportHidedRow = isHide;
    }

    /**
     * 是否导出隐藏列
     * @return true 导出，否则不导出
     */
    public boolean isExportHidedColumn() {
        return this.isExportHidedColumn;
    }

    /**
     * 设置是否导出隐藏列
     * @param isHide true 导出，否则不导出
     */
    public void setExportHidedColumn(boolean isHide) {
        this.isExportHidedColumn = isHide;
    }

    /**
     * 返回密码
     * @return 密码
     */
    public String getPassword() {
        return this.password;
    } 

    /**
     * 设置密码
     * @param p 密码
     */
    public void setPassword(String p) {
        this.password = p;
    } 

    /**
     * 把对象写入到XML文件
     * XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer){
        writer.startTAG("ExcelExportAttr");

        // Only a false flag is written, since true is the default; a missing attribute therefore
        // reads back as true.
        if (!isExportHidedColumn()) {
            writer.attr("hideColumn", isExportHidedColumn);
        }
        if (!isExportHidedRow()) {
            writer.attr("hideRow", isExportHidedRow);
        }
        // Blank strings are skipped, so an empty password is not saved and reads back as null.
        if (StringUtils.isNotBlank(getPassword())) {
            writer.attr("pwd", ReportXMLUtils.passwordString(password)); 
        }

        if (StringUtils.isNotBlank(getProtectedWord())) {
            writer.attr("protectedWord", ReportXMLUtils.passwordString(getProtectedWord()));
        }
        writer.end();
     }

    /**
     * 读取XML文件
     * XMLableReader
     */
    public void readXML(XMLableReader reader) {
        String value = null;
        if(reader.isAttr()){
            if ((value = reader.getAttr("hideRow"))!=null) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text,
                // such as "yes", sets the flag to false.
                this.setExportHidedRow((Boolean.valueOf(value)).booleanValue());
            }
            if ((value = reader.getAttr("hideColumn"))!=null) { 
                this.setExportHidedColumn((Boolean.valueOf(value)).booleanValue());
            } 
            if ((value = reader.getAttr("pwd")) != null) {
                this.setPassword(ReportXMLUtils.unPasswordString(value));
            }
            if ((value = reader.getAttr("protectedWord")) != null) {
                this.setProtectedWord(ReportXMLUtils.unPasswordString(value));
            }
        }
        // The child elements carry the same flags as element text and follow the same rule for
        // true and false.
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if ("ExportHidedRow".equals(tagName)) {
                if ((value = reader.getElementValue())!= null) {
                    this.setExportHidedRow((Boolean.valueOf(value)).booleanValue());
                }
            } else if ("ExportHidedColumn".equals(tagName)) {
                if ((value = reader.getElementValue())!= null) {
                    this.setExportHidedColumn((Boolean.valueOf(value)).booleanValue());
                }
            }
        }   
    }
    
    public Object clone() throws CloneNotSupportedException {    	
    	// super.clone already copies both flags and shares the two strings, which are immutable;
    	// the explicit sets repeat the flag copy.
    	ExcelExportAttr cloned = (ExcelExportAttr)super.clone();
    	cloned.setExportHidedColumn(this.isExportHidedColumn());
    	cloned.setExportHidedRow(this.isExportHidedRow());
        return cloned;
    }

    /**
     * The protected word is stored, written and read apart from the password, with the same
     * encoding.
     */
    public String getProtectedWord() {
        return protectedWord;
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord = protectedWord;
    }
}
