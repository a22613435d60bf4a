/*
 * Holds a cell formula as text stored without its leading "=", together with a transient computed
 * result and two keep-flags. setContent strips the "=" and getContent puts it back, so toString,
 * isEmpty, equals and writeXML all see the "=" form. The result is left out of default
 * serialization. writeObject writes it after the other fields, wrapping an Image in
 * ImageSerializable, and readObject must read it back in that same order and unwrap it. readXML
 * and writeXML carry the flags and text in an Attributes tag, with the result in a following
 * object tag.
 */
package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.ColumnRowRelated;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.antlr.ANTLRException;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

public class Formula implements XMLable, ColumnRowRelated {

    /**
     * Stored without a leading "="; the empty default makes getContent return "=" and isEmpty
     * return true.
     */
    private String  content = "";
    private transient Object result  = null;
    private boolean reserveInResult = false;
    private boolean reserveOnWrite = true;

    /**
     * Constructor
     */
    public Formula() {
    }

    /**
     * 构造函数
     * @param formula 公式
     */
    public Formula(String formula) {
        setContent(formula);
    }

    /**
     * Returns the text as is when, after trimming, it already starts with "="; otherwise it adds
     * one in front. Example: after setContent("==X") the stored text is "=X", which is returned
     * unchanged rather than as "==X".
     */
    public String getContent(){
        if(this.content.trim().startsWith("=")){
            return this.content;
        }
        return "=" + content;
    }

    /**
     * Trims and drops the first "=" only when the trimmed text starts with one. So " =SUM(A1) "
     * becomes "SUM(A1)", while "A1 " is kept untrimmed.
     */
    public void setContent(String content){
        this.content = content;
        if(this.content.trim().startsWith("=")){
            this.content = this.content.trim().substring(1);
        }
    }

    public Object getResult(){
        return result;
    }

    public void setResult(Object result){
        this.result = result;
    }

    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * 是否在写时保留
     * @return 是否在写时保留
     */
    public boolean isReserveOnWrite() {
        return reserveOnWrite;
    }

    /**
     * 设置是否在写时保留
     * @param reserveOnWrite 是否在写时保留
     */
    public void setReserveOnWrite(boolean reserveOnWrite) {
        this.reserveOnWrite = reserveOnWrite;
    }

    public boolean isEmpty(){
        return "=".equals(this.getContent());
    }

    /**
     * Parses the stored text with Calculator. Blank text or a parse error yields an empty array,
     * and the error is logged as a warning.
     */
    public ColumnRow[] getRelatedColumnRows() {
        if (StringUtils.isNotBlank(content)) {
            try {
                return Calculator.relatedColumnRowArray(content);
            } catch (ANTLRException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return new ColumnRow[0];
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        ois.defaultReadObject();

        Object r = ois.readObject();
        if (r != null) {
            if (r instanceof ImageSerializable) {
                this.result = ((ImageSerializable) r).getImage();
            } else {
                this.result = r;
            }
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        // java.awt.Image is not Serializable, so an image result is wrapped here; readObject turns
        // the wrapper back into the image.
        if (result != null && result instanceof Image) {
            oos.writeObject(new ImageSerializable((Image) result));
        } else {
            oos.writeObject(result);
        }
    }

    /**
     * 读入XML
     * @param reader 读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                String reserveExecute;
                if ((reserveExecute = reader.getAttr("reserveExecute")) != null) {
                    setReserveInResult(Boolean.valueOf(reserveExecute));
                }
                
                String reserveInWeb;
                if ((reserveInWeb = reader.getAttr("reserveInWeb")) != null) {
                    setReserveOnWrite(Boolean.valueOf(reserveInWeb));
                }
                
                String content = null;
                if ((content = reader.getElementValue()) != null) {
                    setContent(content);
                }
                
            } else if ("O".equals(tagName)) {
                setResult(ReportXMLUtils.readObject(reader));
            }
        }
    }


	/**
	 * 写入XML
	 * @param writer 写入流
	 */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        // Only non-default flag values are written: reserveExecute when true, reserveInWeb when
        // false. readXML therefore keeps the field defaults for attributes that are absent.
        if (isReserveInResult()) {
            writer.attr("reserveExecute", isReserveInResult());
        }
        
        if (!isReserveOnWrite()) {
            writer.attr("reserveInWeb", isReserveOnWrite());
        }
        writer.textNode(getContent());
        writer.end();

        if (result != null) {
            ReportXMLUtils.writeObject(writer, result);
        }
    }

    /**
	 * Equals
	 * @param o 比较对象
	 * @return 如果与传入的公式对象o相等则返回true,否则返回false
	 */
	public boolean equals(Object o) {
		// The result is not compared, so two formulas that differ only in result are equal.
		return o instanceof Formula
				&& isReserveInResult() == ((Formula) o).isReserveInResult()
                && isReserveOnWrite() == ((Formula) o).isReserveOnWrite()
				&& ComparatorUtils.equals(getContent(), ((Formula) o).getContent());
	}

    public String toString(){
    	return getContent();
    }
    
    /**
     * Object.clone copies fields shallowly, so the clone shares the same result object.
     */
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
