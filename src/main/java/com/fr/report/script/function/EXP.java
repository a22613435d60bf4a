/*
 * Computes e raised to a numeric argument with Math.exp and hands the double to
 * FunctionHelper.parsePrimitiveDouble, whose result is returned to the formula.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class EXP extends NormalFunction{

    /**
     * Only the first argument counts; a missing argument and a non-Number argument both return the
     * error marker. A Number is widened with doubleValue before Math.exp. By the Java library's
     * rules a NaN input gives NaN, an input above about 709.78 overflows to positive infinity, and
     * a very large negative input gives 0.0; that value then reaches parsePrimitiveDouble.
     */
    public Object run(Object[] arrayObject) {
        if (arrayObject.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object obj = arrayObject[0];
        if (obj instanceof Number) {
            return FunctionHelper.parsePrimitiveDouble(Math.exp(((Number) obj).doubleValue()));
        }

        return Primitive.ERROR_NAME;
    }

    public Type getType() {
        return Function.MATH;
    }

    /**
     * getCN and getEN give the same description and examples in Chinese and English; EXP(0) is 1
     * because Math.exp(0.0) is exactly 1.0.
     */
    public String getCN() {
        return "EXP(number): 返回e的n次幂。常数e为自然对数的底数，等于2.71828182845904。" + '\n' +
                "Number:为任意实数，作为常数e的指数。" + '\n' +
                "备注:" + '\n' +
                "    如果要返回其他常数作为底数的幂，可以使用指数运算符（^）。例如: 在4^2中，4是底数，而2是指数。" + '\n' +
                "    EXP函数与LN函数互为反函数。" +'\n' +
                "示例:" +'\n' +
                "EXP(0)等于1。" +'\n' +
                "EXP(3)等于20.08553692。" + '\n' +
                "EXP(LN(2))等于2。";
    }

    public String getEN() {
        return "EXP(number): Returns e raised to the power of number. The constant e equals 2.71828182845904, the base of the natural logarithm.\n" +
                "Number is the exponent applied to the base e.\n\n" +
                "Remarks:\n" +
                "1. To calculate powers of other bases, use the exponentiation operator (^). For example, in formula 4^2, 4 is base, 2 is exponential.\n" +
                "2. EXP is the inverse of LN, the natural logarithm of number. \n\n" +
                "Example:\n" +
                "   EXP(0)=1\n" +
                "   EXP(3)=20.08553692\n" +
                "   EXP(LN(2))=2";
    }
}
