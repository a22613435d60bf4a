/*
 * Implements LOG10 for report formulas: a Number argument becomes its common logarithm through
 * Math.log10, while any other argument yields 0 rather than an error.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

/**
 * LOG10:返回以 10 为底的对数。
 */
public class LOG10 extends NormalFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object rtn = null;
        Object arg = args[0];

        // Only Number instances are accepted; numeric text such as "100", null, or any other type
        // falls through to the Integer 0 below without being converted.
        if (arg instanceof Number) {
            // base-10 logarithm, e.g. 1E5 gives 5 (and 1000 gives 3, which ln(x)/ln(10) misses).
            return FunctionHelper.parsePrimitiveDouble(Math.log10(((Number) arg).doubleValue()));
        }
        return new Integer(0);
    }

    public Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "LOG10(number):返回以 10 为底的对数。\nnumber: 用于常用对数计算的正实数。\n示例:\nLOG10(86) 等于 1.934498451\nLOG10(10) 等于 1\nLOG10(1E5) 等于 5\n";
    }

    public String getEN() {
        return "LOG10(number): Returns the base-10 logarithm of a number.\nNumber is the positive real number for which you want the base-10 logarithm.\n\nExample:\n   LOG10(86) = 1.934498451\n   LOG10(10) = 1\n   LOG10(1E5) = 5\n";
    }
}
