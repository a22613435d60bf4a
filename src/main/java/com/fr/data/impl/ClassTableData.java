/*
 * Wraps a TableData implementation named by a class name. On first use it loads the class and
 * creates an instance with newInstance. It then forwards column, row, value, parameter and release
 * calls to that instance. If loading or instantiation fails, it logs the class name and exception
 * and falls back to TableData.EMPTY_TABLEDATA. The fallback is cached like a successful instance,
 * so no later call retries. The class name is stored in XML as the className attribute of a
 * ClassTableDataAttr element.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.report.parameter.Parameter;

import java.util.logging.Level;

public class ClassTableData extends AbstractTableData implements XMLable {
    private String className;
    /**
     * Filled once by createTableData. setClassName does not reset it, so renaming the class after
     * first use keeps the old instance.
     */
    private TableData _tableData = null;

    public ClassTableData() {
    }

    public ClassTableData(String className) {
        this.setClassName(className);
    }

    /**
     * 获取类名
     * @return 类名
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * 设置类名
     * @param className 类名
     */
    public void setClassName(String className) {
        this.className = className;
    }

    private TableData createTableData() {
        if (_tableData == null) {
            try {
                Class cls = FRCoreContext.classForName(this.getClassName());
                // newInstance needs an accessible no-argument constructor. A class that is not a
                // TableData fails the cast, and that error is caught below like a load failure.
                _tableData = (TableData) cls.newInstance();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, new StringBuffer().append("ClassName: ").append(this.getClassName()).toString());
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                // The empty fallback is cached, so later calls keep returning empty data for this
                // object instead of trying the class again.
                _tableData = TableData.EMPTY_TABLEDATA;
            }
        }
        return _tableData;
    }

    /**
     * 数据集字段数
     *
     * @return 字段数
     * @throws TableDataException
     */
    public int getColumnCount() throws TableDataException {
        return createTableData().getColumnCount();
    }

    /**
     * 字段名称
     *
     * @return 字段名称
     * @throws TableDataException
     */
    public String getColumnName(int col) throws TableDataException {
        return createTableData().getColumnName(col);
    }

    /**
     * 数据集行数
     *
     * @return 行数
     * @throws TableDataException
     */
    public int getRowCount() throws TableDataException {
        return createTableData().getRowCount();
    }

    /**
     * 某一行某一列的值
     *
     * @param row 行
     * @param col 列
     * @return 某一个值
     * @throws TableDataException
     */
    public Object getValueAt(int row, int col) throws TableDataException {
        return createTableData().getValueAt(row, col);
    }

    /**
     * Parameters come from the wrapped instance, so asking for them also triggers instantiation.
     */
    public Parameter[] getParameters() {
        return createTableData().getParameters();
    }

    /**
     * 释放数据集
     *
     * @throws Exception
     */
    public void release() throws Exception {
        // If no instance exists yet, release first creates one and then releases it.
        createTableData().release();
    }

    /**
     * toString
     * @return 结果
     */
    public String toString() {
        return new StringBuffer().append("ClassTableData[Class:").append(this.getClassName()).append("]").toString();
    }

    /**
     * 比较两个数据集
     *
     * @param obj 比较对象
     */
    public boolean equals(Object obj) {
        return obj instanceof ClassTableData
               && super.equals(obj)
               && ComparatorUtils.equals(this.className, ((ClassTableData) obj).className);
    }

    /**
     * Clone
     * @throws CloneNotSupportedException
     * @return 克隆结果
     */
    public Object clone() throws CloneNotSupportedException {
        // Only the class name is copied, so the clone starts with no cached instance and creates
        // its own on first use.
        return new ClassTableData(this.getClassName());
    }

    /**
     * 读取XML
     *
     * @param reader    xml读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Other tags are ignored, and a missing className attribute keeps the current class
            // name.
            if (tagName.equals("ClassTableDataAttr")) {
                String s = reader.getAttr("className");
                if (s != null) {
                    this.setClassName(s);
                }
            }
        }
    }

    /**
     * 输出XML
     *
     * @param writer    xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassTableDataAttr").attr("className", this.getClassName()).end();
    }
}
