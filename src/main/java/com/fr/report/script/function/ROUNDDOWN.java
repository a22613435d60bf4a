/*
 * Formula function that truncates a number toward zero at a given digit position. Each branch
 * casts the scaled value to long, which drops the fraction toward zero for both signs, so negative
 * values need no separate handling. Zero digits return a Long, and any other digit count returns a
 * Double.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class ROUNDDOWN extends NormalFunction {
    public String getCN() {
        return "ROUNDDOWN(number,num_digits):靠近零值，向下（绝对值减小的方向）舍入数字。\nnumber:为需要向下舍入的任意实数。\nnum_digits:舍入后的数字的位数。\n函数 ROUNDDOWN 和函数 ROUND 功能相似，不同之处在于函数 ROUNDDOWN 总是向下舍入数字。\n示例:\nROUNDDOWN(3.2, 0) 等于 3\nROUNDDOWN(76.9,0) 等于 76\nROUNDDOWN(3.14159, 3) 等于 3.141\nROUNDDOWN(-3.14159, 1) 等于 -3.1\nROUNDDOWN(31415.92654, -2) 等于 31,400\n";
    }

    public String getEN() {
        return "ROUNDDOWN(number,num_digits): Rounds a number down, toward zero.\nNumber is any real number that you want rounded down.\nNum_digits is the number of digits to which you want to round number.\n\nROUNDDOWN behaves like ROUND, except that it always rounds a number down. \n\nExample:\n   ROUNDDOWN(3.2, 0) =  3\n   ROUNDDOWN(76.9,0) = 76\n   ROUNDDOWN(3.14159, 3) = 3.141\n   ROUNDDOWN(-3.14159, 1) = -3.1\n   ROUNDDOWN(31415.92654, -2) = 31,400\n";
    }

    public Object run(Object[] vs) {
        // Fewer than two arguments, or a non-Number in either, gives ERROR_NAME.
        if (vs.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object number = vs[0];
        Object digits = vs[1];
        double scale = 1.0d;
        if ((number instanceof Number) && (digits instanceof Number)) {
            // ROUNDDOWN(31415.92654, -2): the scale is 100, 314.1592654 truncates to 314, and
            // times 100 gives 31400.0.
            if (((Number) digits).intValue() < 0) {
                for (int i = 1; i <= (-1) * ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    return new Double(((long) (((Number) number).doubleValue() / scale)) * scale);
                }
                return new Double(((long) (((Number) number).doubleValue() / scale)) * scale);
            } else if (((Number) digits).intValue() == 0) {
                if (((Number) number).doubleValue() < 0.0d) {
                    // 76.9 gives 76 and -3.2 gives -3. Values beyond the long range are clamped by
                    // the cast.
                    return new Long((long) ((Number) number).doubleValue());
                }
                return new Long((long) ((Number) number).doubleValue());
            } else {
                for (int i = 1; i <= ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    // ROUNDDOWN(-3.14159, 1): -31.4159 truncates to -31, and -31/10 gives -3.1.
                    // The product is formed in double arithmetic, unlike ROUNDUP, which scales
                    // through BigDecimal.
                    double truncated = (long) (((Number) number).doubleValue() * scale);
                    return new Double(truncated / scale);
                }
                double truncated = (long) (((Number) number).doubleValue() * scale);
                return new Double(truncated / scale);
            }
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
