/*
 * Implements MIN. run skips null arguments, parseObject turns numbers, booleans, numeric text and
 * nested FArrays into doubles, and the smallest is returned, with 0 when nothing lowered the
 * starting value.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * MIN:返回参数列表中的最小值。
 */
public class MIN extends NormalFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        // Double.MAX_VALUE acts as a sentinel: if it survives the loop, no argument supplied a
        // value below it.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                min = Math.min(min, this.parseObject(args[i]));
            }
        }
        if (min == Double.MAX_VALUE) {
            // No numbers were present, so MIN returns 0.
            min = 0;
        }
        return FunctionHelper.parsePrimitiveDouble(min);
    }

    public Type getType() {
        return Function.MATH;
    }

    /**
     * Booleans count as 1 or 0, and anything unparsable, including a null element inside an array,
     * counts as 0, so MIN(5, "abc") gives 0 and MIN(5, true) gives 1.
     */
    private double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() == true ? 1.0d : 0.0d;
        } else if (obj instanceof FArray) {
            FArray arr = (FArray) obj;
            // Elements are reduced recursively, so nested arrays flatten; an empty array returns
            // MAX_VALUE and leaves the outer minimum unchanged.
            double min = Double.MAX_VALUE;

            int size = arr.length();
            for (int i = 0; i < size; i++) {
                min = Math.min(min, this.parseObject(arr.elementAt(i)));
            }

            return min;
        } else if (obj != null) {
            try {
                // Text is parsed with Double.parseDouble, so surrounding spaces and exponent forms
                // are accepted: " 3 " gives 3 and "1e2" gives 100.
                return Double.parseDouble(obj.toString());
            } catch (NumberFormatException e) {
                // do nothing.
            }
        }

        return 0;
    }

    public String getCN() {
        return "MIN(number1,number2,…): 返回参数列表中的最小值。\nNumber1,number2,…:1到30个需要找出最小值的参数。\n备注:\n    若参数中没有数字，函数MIN将返回0。\n    参数应为数字、空白单元格、逻辑值或是表示数值的文本串。如果参数是错误值时，MIN将返回错误信息。\n    如果数组或引用参数中包含可解析文本值，逻辑值，零值或空白单元格，这些值都将参与计算，而不可解析的文本值忽略不计。\n示例:\n如果B1:B4包含3，6，9，12，则:\nMIN(B1:B4)等于3。\nMIN(B1:B4,0)等于0。";
    }

    public String getEN() {
        return "MIN(number1,number2,…): Returns the smallest number in a set of values.\nNumber1,number2,… are 1 to 30 numbers for which you want to find the minimum value.\n\nRemarks:\n1. If the arguments contain no numbers, MIN returns 0. \n2. You can specify arguments that are numbers, empty cells, logical values, or text representations of numbers. Arguments that are error values or text that cannot be translated into numbers cause errors. \n3. If an argument is an array or reference, only numbers in that array or reference are used. Empty cells, logical values, or text in the array or reference are ignored. \n\nExample:\n   If B1:B4 are 3, 6, 9, 12 then MIN(B1:B4)=3, MIN(B1:B4,0)=0.";
    }
}
