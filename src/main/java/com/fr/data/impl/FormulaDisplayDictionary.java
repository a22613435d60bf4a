/*
 * Builds key/display pairs (Dictionary.MV), one per table row. The key comes from keyColumnIndex,
 * and the display value comes from valueColumnIndex or from a formula evaluated with the key bound
 * to "$$$". createMVList resolves the table's parameters through the caller's Calculator and
 * previews the table through the current environment. It then calls createMV for each row and
 * finally releases the table. Indexes, formula and condition come from setters or readXML and are
 * written back by writeXML.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * 在通过某个键值从词典里获取显示值时，还需要根据公式进行计算，此时的计算不是简单的
 * 从另外一列取数，而是针对整列取数
 */
public abstract class FormulaDisplayDictionary implements Dictionary {
    protected Condition condition; // 条件
    protected int keyColumnIndex; // 主键列号
    protected int valueColumnIndex; // 显示列号
    protected String formula; // 计算公式

    /**
     * Key列索引
     * @return 整型
     */
    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    /**
     * 设置列索引
     * @param keyColumnIndex 列索引
     */
    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    /**
     * Value列索引
     * @return 整型
     */
    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    /**
     * 设置Value列索引
     * @param valueColumnIndex Value列索引
     */
    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    /**
     * 返回计算公式
     * @return 公式字符串
     */
    public String getFormula() {
        return formula;
    }

    /**
     * 设置计算公式
     * @param formula 公式字符串
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * 返回该表数据字典配置的条件
     * @return 条件
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 设置条件
     * @param condition 条件
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 返回计算所依赖的同环境的其他单元格的值。
     * @return 依赖的单元格的值
     */
    public String[] getDependence() {
        // With no condition the result is an empty array, never null.
        if (condition != null) {
            return condition.getDependence();
        } else {
            return new String[0];
        }
    }

    public List createMVList(TableData tableData, Calculator calculator) {
        List list = new ArrayList();
        final Object NULL = null;

        Map parameterMap = new HashMap();
        // Without a calculator, no parameter values are gathered and the table is previewed with
        // an empty map.
        if (calculator != null) {
            Parameter[] ps = tableData.getParameters();
            for (int i = 0; i < ps.length; i++) {
                Parameter temp = ps[i];
                try {
                    // Each parameter is looked up by evaluating "$" plus its name; a parameter
                    // named area is read as "$area".
                    Object p = calculator.eval("$" + temp.getName());
                    parameterMap.put(temp.getName(), p);
                } catch (UtilEvalError e) {
                    // A parameter that fails to evaluate is left out of the map instead of
                    // stopping the preview.
                    ; // do nothing
                }
            }
        }
        try {
            // The previewed table replaces the argument, so row reading and release below both act
            // on it.
            tableData = FRContext.getCurrentEnv().previewTableData(tableData, parameterMap, -1);
        } catch (Exception ex) {
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            // A preview failure is logged and the empty table is used, so the method returns an
            // empty list rather than throwing.
            tableData = TableData.EMPTY_TABLEDATA;
        }

        try {
            int row_count = tableData.getRowCount();
            for (int i = 0; i < row_count; i++) {
                // The same calculator is passed for every row.
                list.add(createMV(tableData, i, calculator));
            }
        } catch (TableDataException ex) {
            // A failure on a row stops the loop; pairs already built for earlier rows are still
            // returned.
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }

        try {
            // Release still runs after a TableDataException, and its own errors are only logged.
            tableData.release();
        } catch (Exception ex) {
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }

        return list;
    }
/**
     * 创建MV
     * @param td TableData
     * @param rowIndex int
     * @param ca Calculator
     * @throws TableDataException 异常
     * @return MV
     */
    protected Dictionary.MV createMV(TableData td, int rowIndex, Calculator ca) throws TableDataException {
        // Both columns are read for every row, even when a formula will replace the value.
        Object key = td.getValueAt(rowIndex, keyColumnIndex);

        Object value = td.getValueAt(rowIndex, valueColumnIndex);

        if (getFormula() != null) {
            if (ca == null) {
                // When no calculator is given, a new one is made on each call.
                ca = Calculator.createCalculator();
            }
            // On a caller's calculator this binding stays set after return until the next row
            // overwrites it.
            ca.set("$$$", key);
            try {
                value = ca.eval(getFormula());
            } catch (UtilEvalError e) {
                // On an evaluation error, the value read from valueColumnIndex is kept.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }

        return new Dictionary.MV(key, value);
    }

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("FormulaDictAttr".equals(reader.getTagName())) {
                String t = null;

                // "ki" and "vi" hold 0-based indexes and are used as they are.
                if ((t = reader.getAttr("ki")) != null) {
                    setKeyColumnIndex(Integer.parseInt(t));
                }

                if ((t = reader.getAttr("vi")) != null) {
                    setValueColumnIndex(Integer.parseInt(t));
                }

                if ((t = reader.getAttr("formula")) != null) {
                    setFormula(t);
                }

                // These hold 1-based numbers, so keyColumnIndex="3" becomes index 2; they are read
                // after "ki"/"vi" and win when both are present.
                if ((t = reader.getAttr("keyColumnIndex")) != null) {
                    setKeyColumnIndex(Integer.parseInt(t)-1);//减去行号对列号的影响
                }

                if ((t = reader.getAttr("valueColumnIndex")) != null) {
                    setValueColumnIndex(Integer.parseInt(t)-1);//减去行号对列号的影响
                }


                // The condition is read from a nested Condition element inside FormulaDictAttr.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("Condition".equals(reader.getTagName())) {
                                condition = DataXMLUtils.readCondition(reader);
                            }
                        }
                    }
                });
            }
        }
    }

/**
     * 输出XML文件
     */
    public void writeXML(XMLPrintWriter writer) {
        // Indexes are always written in the 0-based "ki"/"vi" form.
        writer.startTAG("FormulaDictAttr").attr("ki", getKeyColumnIndex());

        // Either the formula or "vi" is written, not both; with a formula set, reading back leaves
        // valueColumnIndex at the reader's current value.
        if (formula != null) {
            writer.attr("formula", getFormula());
        } else {
            writer.attr("vi", getValueColumnIndex());
        }

        if (condition != null) {
            // Written before end(), so the condition nests inside FormulaDictAttr as readXML
            // expects.
            DataXMLUtils.writeXMLCondition(writer, condition);
        }

        writer.end();
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof FormulaDisplayDictionary))
            return false;

        // The condition is not compared, so dictionaries that differ only in condition are equal.
        return this.getKeyColumnIndex() == ((FormulaDisplayDictionary) obj).getKeyColumnIndex()
                && this.getValueColumnIndex() == ((FormulaDisplayDictionary) obj).getValueColumnIndex()
                && ComparatorUtils.equals(formula, ((FormulaDisplayDictionary) obj).getFormula());
    }

    public String toString() {
        return this.getClass().getName();
    }

    /**
     * 克隆
     * @return 返回克隆的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary dict = (FormulaDisplayDictionary)super.clone();

        // 内部对象也需要克隆下
        if (this.condition != null) {
            // The condition is cloned so that the copy and the original do not hold the same
            // condition object.
            dict.condition = (Condition)this.condition.clone();
        }

        return dict;
    }
}
