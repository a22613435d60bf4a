package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class EVEN extends NormalFunction {
    /**
     * <p/>
     * EVEN(number): Returns number rounded up to the nearest even integer. You can use this function for processing items that come in twos.
     * <p/>
     * Number is the value to round.
     * <p/>
     * Regardless of the sign of number, a value is rounded up when adjusted away from zero. If number is an even integer, no rounding occurs.
     * <p/>
     * Example:
     * EVEN(1.5) = 2
     * EVEN(3) = 4
     * EVEN(2) = 2
     * EVEN(-1) = -2
     */
    public Object run(Object[] para) {
        if (para.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object obj = null;

        for (int i = 0; i < para.length; i++) {
            obj = para[i];
            if (obj instanceof Number) {
                // An even Long is returned unchanged before any conversion to double, which could
                // lose precision above 2^53.
                if (obj instanceof Long && (((Number) obj).longValue() % 2 == 0)) {
                    return new Long(((Number) obj).longValue());
                }

                double data = ((Number) obj).doubleValue();

                // The cast binds before %, so this is the parity of the truncated integer part;
                // 2.5 gives 0 and 3.5 gives 1.
                long temp = (long) data % 2;

                // an even integer value needs no rounding
                if (temp == 0 && data == (long) data) {
                    return new Long((long) data);
                }

                if (data > 0) {
                    if (temp == 0) {
                        // For 2.5 the integer part 2 is even, so stepping away from zero to the
                        // next even number means adding 2, giving 4.
                        return new Long((long) data + 2);
                    } else {
                        return new Long((long) data + 1);
                    }
                } else {
                    // Zero reaches here only as a non-integer such as -0.5, whose truncated part 0
                    // is even, giving -2; an exact 0 was returned above.
                    if (temp == 0) {
                        return new Long((long) data - 2);
                    } else {
                        return new Long((long) data - 1);
                    }
                }
            }
        }

        // With no numeric argument at all the result is Integer 0, not an error.
        return new Integer(0);
    }


    public Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "EVEN(number):" +
                "返回沿绝对值增大方向取整后最接近的偶数。使用该函数可以处理那些成对出现的对象。" + '\n' +
                "number:所要取整的数值。" + '\n' +
                "不论正负号如何，数值都朝着远离 0 的方向舍入。如果 number 恰好是偶数，则不须进行任何舍入处理。" + '\n' +
                "示例:" +'\n' +
                "EVEN(1.5) 等于 2" +'\n' +
                "EVEN(3) 等于 4" + '\n' +
                "EVEN(2) 等于 2" + '\n' +
                "EVEN(-1) 等于 -2";
    }

    public String getEN() {
        return "EVEN(number): Returns number rounded up to the nearest even integer. You can use this function for processing items that come in twos.\n" +
                "Number is the value to round.\n" +
                "Regardless of the sign of number, a value is rounded up when adjusted away from zero. If number is an even integer, no rounding occurs. \n\n" +
                "Example:\n" +
                "   EVEN(1.5) = 2\n" +
                "   EVEN(3) = 4\n" +
                "   EVEN(2) = 2\n" +
                "   EVEN(-1) = -2";
    }
}
