/*
 * Wraps a template workbook to be run as a subreport, with its own parameter pairs and a flag for
 * inheriting the owner's parameters. execute runs the workbook with a parameter map and wraps the
 * result in a ResultSubReport for painting. readXML rebuilds the workbook from the class name on
 * the packee tag, wrapping a single legacy report in a new WorkBook, and reads the parameter pairs
 * from a KVS or KTVS tag. writeXML emits the SubReportAttr, packee and KVS tags in that order.
 * clone copies the workbook and each parameter pair.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.LinkWorkBookTemplate;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.core.KV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SubReport implements XMLable {

	/**
     * xml 标签
     */
    public static final String XML_TAG = "SubReport";

    /**
     * The template workbook that execute runs; it defaults to an empty WorkBook.
     */
    private TemplateWorkBook packee;
    /**
     * 给子报表带参数
     */
    private KV[] parameterKVS;

    /**
     * 
     * 参数是否自动继承
     */
    private boolean isExtendOwnerParameters = false;

	/**
	 * 构造函数
	 */
    public SubReport() {
        this(new WorkBook());
    }

	/**
	 * 构造函数
	 * @param wb 工作簿模板
	 */
    public SubReport(TemplateWorkBook wb) {
        this.packee = wb;
    }

	/**
	 * 返回工作簿模板
	 * @return 工作簿模板
	 */
    public TemplateWorkBook getPackee() {
        return packee;
    }

	/**
	 * 设置工作簿模板
	 * @param wb 工作簿模板
	 */
    public void setPackee(TemplateWorkBook wb) {
        this.packee = wb;
    }

	/**
	 * 返回KV
	 * @return KV数组
	 */
    public KV[] getParameterKVS() {
        return parameterKVS;
    }

	/**
	 * 设置KV
	 * @param kvs KV数组
	 */
    public void setParameterKVS(KV[] kvs) {
        parameterKVS = kvs;
    }

	/**
	 * 参数是否自动继承
	 * @return 如果为true则自动继承,false,则不继承
	 */
    public boolean isExtendOwnerParameters() {
        return isExtendOwnerParameters;
    }

	/**
	 * 设置是否自动继承参数
	 * @param isExtend 继承标志
	 */
    public void setExtendOwnerParameters(boolean isExtend) {
        this.isExtendOwnerParameters = isExtend;
    }

	/**
	 * 执行模板
	 * @param parameters 参数
	 * @return resultSubreport对象
	 */
    public ResultSubReport execute(Map parameters) {
        // The parameters map goes straight to the workbook; parameterKVS and the inherit flag are
        // not used here.
        return new ResultSubReport(packee.execute(parameters));
    }

    /**
     * Reads from XML tags.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("packee")) {
                String attr;
                if ((attr = reader.getAttr("class")) != null) {
                    try {
                        Object obj = null;
                        // Class names ending in .LinkReportTemplate map to LinkWorkBookTemplate
                        // without loading the named class. Other classes are loaded without
                        // initialization and instantiated only when they are a TemplateWorkBook or
                        // TemplateReport.
                        if (attr.endsWith(".LinkReportTemplate")) {
                            obj = new LinkWorkBookTemplate();
                        } else {
                            Class clazz = Class.forName(attr, false, SubReport.class.getClassLoader());
                            if (TemplateWorkBook.class.isAssignableFrom(clazz)
                                    || TemplateReport.class.isAssignableFrom(clazz)) {
                                obj = clazz.newInstance();
                            }
                        }
                        if (obj instanceof TemplateWorkBook) {
                            TemplateWorkBook tpl = (TemplateWorkBook) obj;
                            setPackee(tpl);
                            reader.readXMLObject(tpl);
                        } else if (obj instanceof TemplateReport) {
                            // Compatible with legacy subreport in 0651
                            TemplateWorkBook book = new WorkBook();
                            // A single TemplateReport is placed in a new WorkBook under a
                            // temporary sheet name, read, then renamed to sheet1, giving a
                            // one-sheet workbook.
                            book.addReport("Compatible0651WorkSheet", (TemplateReport) obj);
                            setPackee(book);
                            reader.readXMLObject((Report)obj);
                            book.setReportName(0, "sheet1");
                        }
                    } catch (Exception e) {
                        // Any failure is logged and keeps the previous packee.
                        FRContext.getLogger().log(Level.WARNING, "Failed to read subReport");
                    }
                }
            } else if ("KVS".equals(name) || "KTVS".equals(name)) {
                // Both tag names are read the same way, and each replaces any earlier parameter
                // array.
                parameterKVS = KV.readKTVArray(reader);
            } else if ("SubReportAttr".equals(name)) {
                String attr;
                if ((attr = reader.getAttr("extendOwnerParameter")) != null) {
                    isExtendOwnerParameters = Boolean.valueOf(attr).booleanValue();
                }
            }
        }
    }

    /**
     * Writes to XML Stream.
     */
    public void writeXML(XMLPrintWriter writer) {
        //写入子报表的特殊属性
        writer.startTAG("SubReportAttr");
        // The flag is written only when true, so an absent attribute on read leaves the false
        // default.
        if (isExtendOwnerParameters) {
            writer.attr("extendOwnerParameter", isExtendOwnerParameters);
        }
        writer.end();
        //写包文件
        writer.startTAG("packee").attr("class", packee.getClass().getName());
        packee.writeXML(writer);
        writer.end();

        //写子报表参数KVS
        writer.startTAG("KVS");
        for (int i = 0, len = parameterKVS == null ? 0 : parameterKVS.length; i < len; i++) {
            // Null entries are skipped, and the KVS tag is written even when there are no
            // parameters.
            if (parameterKVS[i] != null) {
                parameterKVS[i].writeXML(writer);
            }
        }
        writer.end();
    }

	/**
	 * Clone
	 * @return 返回子报表对象
	 * @throws CloneNotSupportedException 不支持Clone异常
	 */
    public Object clone() throws CloneNotSupportedException {
        SubReport sub = (SubReport) super.clone();
        sub.setPackee((TemplateWorkBook) packee.clone());

        // 参数KVS也需要逐个克隆
        KV[] array = parameterKVS;
        if (array != null) {
            List list = new ArrayList();
            for (int i = 0; i < array.length; i++) {
                // Null slots are kept, so the copied array has the same length and positions as
                // the original.
                if (array[i] == null) {
                    list.add(null);
                } else {
                    list.add(array[i].clone());
                }
            }
            sub.setParameterKVS((KV[]) list.toArray(new KV[list.size()]));
        }
        return sub;
    }
}
