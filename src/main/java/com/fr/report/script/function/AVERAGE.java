package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;
import com.fr.report.script.core.parser.Operators;

/**
 * AVERAGE: the mean of the numbers in its arguments.
 */
public class AVERAGE extends NormalFunction {
    private double sum;
    private int count;

    public Object run(Object[] args) {
        sum = 0;
        count = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Primitive && ((Primitive) args[i]).isError()) {
                return args[i];
            }
            add(args[i]);
        }
        if (count == 0) {
            return new Integer(0);
        }
        return FunctionHelper.parsePrimitiveDouble(sum / count);
    }

    /**
     * Numbers, numeric text and true/false (1/0) are counted, arrays item by item; empty and
     * other values are left out.
     */
    private void add(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            for (int i = 0; i < array.length(); i++) {
                add(array.elementAt(i));
            }
            return;
        }
        if (obj == null || obj instanceof Primitive || "".equals(obj)) {
            return;
        }
        Number number = Operators.toNumber(obj);
        if (number != null) {
            sum += number.doubleValue();
            count++;
        }
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "AVERAGE(number1,number2,…): 返回指定数据的平均值。\n"
                + "Number1,number2,…:用于计算平均值的参数。\n"
                + "备注:\n"
                + "    参数必须是数字，或是含有数字的名称，数组或引用。\n"
                + "    如果数组或引用参数中含有文字，逻辑值或空白单元格，这些值将被忽略；但是，单元格中的零值则参与计算。\n"
                + "示例:\n"
                + "如果A1:A6分别等于10，23，文字，29，33及25，则:\n"
                + "AVERAGE(A1:A6)等于24。";
    }

    public String getEN() {
        return "AVERAGE(number1,number2,…): Returns the average (arithmetic mean) of the arguments.\n"
                + "Number1, number2, … are 1 to 30 numeric arguments for which you want the average.\n"
                + "Remarks:\n"
                + "1. The arguments must be either numbers or names, arrays, or references that contain numbers.\n"
                + "2. If an array or reference argument contains text, logical values, or empty cells, those values are ignored; however, cells with the value zero are included.\n"
                + "Example:\n"
                + "   AVERAGE(10,23,29,33,25) = 24";
    }
}
