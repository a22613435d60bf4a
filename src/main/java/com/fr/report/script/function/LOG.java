/*
 * Implements the LOG report formula. It converts the first argument, and an optional second one,
 * to doubles and returns the logarithm of the first to the second as base, using 10 when the base
 * is omitted; it also supplies the formula's type and help text.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

/**
 * LOG:按任意底数计算对数。
 */
public class LOG extends NormalFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        double val = Utils.objectToNumber(args[0], false).doubleValue();
        // The change of base divides natural logs, so LOG(16,2) is ln 16 / ln 2 = 4. A base of 1
        // makes the divisor 0, so the quotient comes out infinite or NaN.
        double base = args.length < 2 ? 10 : Utils.objectToNumber(args[1], false).doubleValue();

        return FunctionHelper.parsePrimitiveDouble(Math.log(val) / Math.log(base));
    }

    public Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "LOG(number,base): 按指定的任意底数，返回数值的对数。\nNumber:需要求对数的正实数。\nBase:对数的底数。如果省略底数，默认值为10。\n示例:\nLOG(16,2)等于4。\nLOG(10)等于1。\nLOG(24,3)等于2.892789261。";
    }

    public String getEN() {
        return "LOG(number,base): Returns the logarithm of a number to the base you specify.\nNumber is the positive real number for which you want the logarithm.\nBase is the base of the logarithm. If base is omitted, it is assumed to be 10.\n\nExample:\n   LOG(16,2) = 4\n   LOG(10) = 1\n   LOG(24,3) = 2.892789261";
    }
}
