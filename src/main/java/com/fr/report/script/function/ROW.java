/*
 * Formula function that returns the current cell's row number by adding 1 to the row of the
 * calculator's current ColumnRow, which matches the help text's example where A5 gives 5. It
 * returns 0 when there is no calculator or no current cell, and it ignores any arguments.
 */
package com.fr.report.script.function;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;

public class ROW extends NormalFunction {
    public Object run(Object[] vs) {
        ColumnRow columnRow = null;
        Calculator calculator = getCalculator();
        if (calculator != null) {
            columnRow = calculator.getCurrentColumnRow();
        }
        if (columnRow != null) {
            return new Integer(columnRow.getRow() + 1);
        }
        return new Integer(0);
    }

    public String getEN() {
        return "";
    }

    public String getCN() {
        return "ROW()返回当前单元格的行号，必须使用于条件属性中\n示例:\n如果当前单元格为A5，在A5中写入\"=ROW()\"则返回5。\n如果当前单元格为B8，在B8中写入\"=ROW()\"则返回8。";
    }

    public Function.Type getType() {
        return Function.REPORT;
    }
}
