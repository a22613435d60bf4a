package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;
import com.fr.report.script.core.parser.Operators;

import java.math.BigDecimal;

/**
 * SUM: the sum of its arguments.
 */
public class SUM extends NormalFunction {

    public Object run(Object[] args) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < args.length; i++) {
            Object value = sum(args[i]);
            if (value instanceof Primitive) {
                return value;
            }
            sum = sum.add((BigDecimal) value);
        }
        return FunctionHelper.parsePrimitiveDouble(sum.doubleValue());
    }

    /**
     * Numbers, numeric text and true/false (1/0) are added up, arrays item by item; empty and
     * other values are left out. An error value is the result.
     */
    private Object sum(Object obj) {
        if (obj instanceof Primitive && obj != Primitive.NULL) {
            return obj;
        }
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            BigDecimal sum = BigDecimal.ZERO;
            for (int i = 0; i < array.length(); i++) {
                Object value = sum(array.elementAt(i));
                if (value instanceof Primitive) {
                    return value;
                }
                sum = sum.add((BigDecimal) value);
            }
            return sum;
        }
        if (obj == null || obj == Primitive.NULL) {
            return BigDecimal.ZERO;
        }
        Number number = Operators.toNumber(obj);
        if (number == null || Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue())) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.valueOf(number.doubleValue());
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "SUM(number1,number2,…): 求一个指定单元格区域中所有数字之和。\n"
                + "Number1,number2,…:1到30个参数或指定单元格区域中所有数字。\n"
                + "备注:\n"
                + "    函数将直接键入的数字、逻辑值及文本表达式计算在内。\n"
                + "    若参数是数组或引用，则只有数组或单元格引用中的数字参与计算。\n"
                + "示例:\n"
                + "SUM(70,80)等于150。\n"
                + "SUM(\"70\",80,TRUE)等于151，逻辑值“TRUE”作为1来计算；“FALSE”作为0计算；文本“70”作为70来计算。";
    }

    public String getEN() {
        return "SUM(number1,number2,…): Adds all the numbers in a range of cells.\n"
                + "Number1, number2, … are 1 to 30 arguments for which you want the total value or sum.\n"
                + "Remarks:\n"
                + "1. Numbers, logical values, and text representations of numbers that you type directly are counted.\n"
                + "2. If an argument is an array or reference, only numbers in that array or reference are counted.\n"
                + "Example:\n"
                + "   SUM(70,80) = 150\n"
                + "   SUM(\"70\",80,TRUE) = 151";
    }
}
