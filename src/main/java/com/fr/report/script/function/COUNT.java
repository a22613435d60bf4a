package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * COUNT: the number of values in its arguments.
 */
public class COUNT extends NormalFunction {

    public Object run(Object[] args) {
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            count += count(args[i]);
        }
        return new Integer(count);
    }

    /**
     * An array counts its items; empty values (null, the empty value, "") count 0, any other
     * value 1.
     */
    private int count(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                count += count(array.elementAt(i));
            }
            return count;
        }
        if (obj == null || obj == Primitive.NULL || "".equals(obj)) {
            return 0;
        }
        return 1;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "COUNT(value1,value2,…): 计算数组或数据区域中所含项的个数。\n"
                + "Value1,value2,…:可包含任何类型数据的参数。\n"
                + "备注:\n"
                + "    空值不计算在内，数组按其中的项计算。\n"
                + "示例:\n"
                + "COUNT(1,2,3,4)等于4。\n"
                + "COUNT([1,2],\"a\")等于3。";
    }

    public String getEN() {
        return "COUNT(value1,value2,…): Counts the items in the arguments.\n"
                + "Value1, value2, … are arguments that can contain any type of data.\n"
                + "Remarks:\n"
                + "Empty values are not counted; an array counts its items.\n"
                + "Example:\n"
                + "   COUNT(1,2,3,4) = 4\n"
                + "   COUNT([1,2],\"a\") = 3";
    }
}
