package com.fr.report.script.function;

import java.math.BigDecimal;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

/**
 * Formula function ROUNDUP: moves the scaled value away from zero to the next whole number; a
 * value that is already whole stays as it is.
 */
public class ROUNDUP extends NormalFunction {
    public Object run(Object[] vs) {
        // Fewer than two arguments, or a non-Number argument, gives ERROR_NAME.
        if (vs.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object number = vs[0];
        Object digits = vs[1];
        double scale = 1.0d;
        if ((number instanceof Number) && (digits instanceof Number)) {
            if (((Number) digits).intValue() < 0) {
                // The scale is 10^|digits|. For 31415.92654 with digits -2, 314.159 rounds up to
                // 315, and 315*100 gives 31500.0.
                for (int i = 1; i <= (-1) * ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    return new Double(Math.floor(((Number) number).doubleValue() / scale) * scale);
                }
                return new Double(Math.ceil(((Number) number).doubleValue() / scale) * scale);
            } else if (((Number) digits).intValue() == 0) {
                if (((Number) number).doubleValue() < 0.0d) {
                    // With digits 0 the result is a Long. For example, 3.2 rounds up to 4 and
                    // -3.2 to -4.
                    return new Long((long) Math.floor(((Number) number).doubleValue()));
                }
                return new Long((long) Math.ceil(((Number) number).doubleValue()));
            } else {
                for (int i = 1; i <= ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    // For -3.14159 with digits 1, -31.4159 rounds up to -32, and -32/10 gives
                    // -3.2. The value is scaled in decimal, so 1.23 with digits 2 stays 123.
                    double truncated = BigDecimal.valueOf(((Number) number).doubleValue()).multiply(BigDecimal.valueOf(scale)).setScale(0, BigDecimal.ROUND_UP).doubleValue();
                    return new Double(truncated / scale);
                }
                double truncated = BigDecimal.valueOf(((Number) number).doubleValue()).multiply(BigDecimal.valueOf(scale)).setScale(0, BigDecimal.ROUND_UP).doubleValue();
                return new Double(truncated / scale);
            }
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    public String getEN() {
        return "ROUNDUP(number,num_digits): Rounds a number up, away from 0 (zero).\nNumber is any real number that you want rounded up.\nNum_digits is the number of digits to which you want to round number.\n\nROUNDUP behaves like ROUND, except that it always rounds a number up. \n\nExample:\n   ROUNDUP(3.2,0) = 4\n   ROUNDUP(76.9,0) = 77\n   ROUNDUP(3.14159, 3) = 3.142\n   ROUNDUP(-3.14159, 1) = -3.2\n   ROUNDUP(31415.92654, -2) = 31,500\n\n";
    }

    public String getCN() {
        return "ROUNDUP(number,num_digits):远离零值，向上（绝对值增大的方向）舍入数字。\nnumber:为需要向上舍入的任意实数。\nnum_digits:舍入后的数字的位数。\n函数 ROUNDUP 和函数 ROUND 功能相似，不同之处在于函数 ROUNDUP 总是向上舍入数字。\n示例:\nROUNDUP(3.2,0) 等于 4\nROUNDUP(76.9,0) 等于 77\nROUNDUP(3.14159, 3) 等于 3.142\nROUNDUP(-3.14159, 1) 等于 -3.2\nROUNDUP(31415.92654, -2) 等于 31,500\n\n";
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
