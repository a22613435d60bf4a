/*
 * Implements MAX over any mix of numbers, booleans, numeric text and FArrays, which are searched
 * recursively. run folds each non-null argument through parseObject, which maps it to a double,
 * and keeps the largest; it returns 0 when nothing raised the starting sentinel.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * MAX:返回参数列表中的最大值。
 */
public class MAX extends NormalFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        // Starting at the most negative finite double lets any real value win, and the check below
        // uses the same value to detect that nothing did.
        double max = 0 - Double.MAX_VALUE;
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                max = Math.max(max, this.parseObject(args[i]));
            }
        }
        if (max == 0 - Double.MAX_VALUE) {
            max = 0;
        }
        return FunctionHelper.parsePrimitiveDouble(max);
    }

    public Type getType() {
        return Function.MATH;
    }

    /**
     * Unparsable text and nulls inside arrays map to 0, so MAX("abc", -5) gives 0, not -5, while
     * top-level nulls are skipped by run.
     */
    private double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() == true ? 1.0d : 0.0d;
        } else if (obj instanceof FArray) {
            FArray arr = (FArray) obj;
            // An empty array returns this sentinel, which cannot raise the outer maximum, so MAX
            // of only empty arrays ends up 0.
            double max = 0 - Double.MAX_VALUE;

            int size = arr.length();
            for (int i = 0; i < size; i++) {
                max = Math.max(max, this.parseObject(arr.elementAt(i)));
            }

            return max;
        } else if (obj != null) {
            try {
                // Other objects go through their text form, so "2.5" gives 2.5.
                return Double.parseDouble(obj.toString());
            } catch (NumberFormatException e) {
                // do nothing.
            }
        }

        return 0;
    }

    public String getCN() {
        return "MAX(number1,number2,…): 返回参数列表中的最大值。\nNumber1,number2,…:1到30个需要找出最大值的参数。\n备注:\n    参数可以是数字、空白单元格、逻辑值或数字的文本表达式。\n    如果数组或引用参数中包含可解析文本值，逻辑值，零值或空白单元格，这些值都将参与计算，而不可解析的文本值忽略不计。\n    如果参数中没有任何数字，MAX将返回0。\n示例:\nMAX(0.1,0,1.2)等于1.2。";
    }

    public String getEN() {
        return "MAX(number1,number2,…): Returns the largest value in a set of values.\nNumber1,number2,…  are 1 to 30 numbers for which you want to find the maximum value.\nRemarks:\n1. You can specify arguments that are numbers, empty cells, logical values, or text representations of numbers.\n2. If an argument is an array or reference, only numbers in that array or reference are used. Empty cells, logical values, or text in the array or reference are ignored.\n3. If the arguments contain no numbers, MAX returns 0 (zero).\nExample:\n   MAX(0.1,0,1.2)=1.2";
    }
}
