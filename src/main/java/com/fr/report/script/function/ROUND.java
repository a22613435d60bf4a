/*
 * Formula function that rounds a number to a given count of decimal places, or to tens, hundreds
 * and so on when the count is negative, and always returns a Double. It strips the sign first,
 * rounds the magnitude with Math.round and restores the sign at the end, so halves move away from
 * zero.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class ROUND extends NormalFunction {
    public Object run(Object[] vs) {
        // Fewer than two arguments, or a non-Number in either, gives ERROR_NAME. A fractional
        // digit count is truncated by intValue.
        if (vs.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Object number = vs[0];
        Object digits = vs[1];
        double scale = 1.0d;
        if ((number instanceof Number) && (digits instanceof Number)) {
            double doubleValue = ((Number) number).doubleValue();
            boolean negative = false;
            if (doubleValue < 0.0d) {
                doubleValue = Math.abs(doubleValue);
                negative = true;
            }
            // For negative digits the scale becomes 10^|digits| and the value is rounded to a
            // multiple of it. ROUND(21.5, -1): 21.5/10 = 2.15 rounds to 2, and times 10 gives 20.
            if (((Number) digits).intValue() < 0) {
                for (int i = 1; i <= (-1) * ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    double rounded = Math.round(doubleValue / scale);
                    doubleValue = rounded * scale;
                } else {
                    double rounded = Math.round(doubleValue / scale);
                    doubleValue = rounded * scale;
                }
            }
            // With zero digits the magnitude rounds to a whole number: -2.5 becomes 2.5, rounds to
            // 3, and is returned as -3.0.
            if (((Number) digits).intValue() == 0) {
                if (((Number) number).doubleValue() < 0.0d) {
                    doubleValue = Math.round(doubleValue);
                } else {
                    doubleValue = Math.round(doubleValue);
                }
            } else {
                // Negative digits also reach this branch. The loop then adds nothing and the scale
                // keeps 10^|digits|, so 20 is multiplied and divided by 10 again and stays 20. For
                // positive digits, ROUND(2.149, 1) turns 21.49 into 21, and dividing by 10 gives
                // 2.1.
                for (int i = 1; i <= ((Number) digits).intValue(); i++) {
                    scale *= 10.0d;
                }
                if (((Number) number).doubleValue() < 0.0d) {
                    double rounded = Math.round(doubleValue * scale);
                    doubleValue = rounded / scale;
                } else {
                    double rounded = Math.round(doubleValue * scale);
                    doubleValue = rounded / scale;
                }
            }
            if (negative) {
                return new Double(-doubleValue);
            }
            return new Double(doubleValue);
        }
        return Primitive.ERROR_NAME;
    }

    public String getEN() {
        return "ROUND(number,num_digits): Rounds a number to a specified number of digits.\nNumber is the number you want to round.\nNum_digits specifies the number of digits to which you want to round number.\n\nRemarks:\n1. If num_digits is greater than 0 (zero), then number is rounded to the specified number of decimal places. \n2. If num_digits is 0, then number is rounded to the nearest integer. \n3. If num_digits is less than 0, then number is rounded to the left of the decimal point. \n\nExample:\n   ROUND(2.15, 1) = 2.2\n   ROUND(2.149, 1) = 2.1\n   ROUND(-1.475, 2) = -1.48\n   ROUND(21.5, -1) = 20";
    }

    public String getCN() {
        return "ROUND(number,num_digits):返回某个数字按指定位数舍入后的数字。\nnumber:需要进行舍入的数字。\nnum_digits:指定的位数，按此位数进行舍入。\n如果 num_digits 大于 0，则舍入到指定的小数位。\n如果 num_digits 等于 0，则舍入到最接近的整数。\n如果 num_digits 小于 0，则在小数点左侧进行舍入。\n示例:\nROUND(2.15, 1) 等于 2.2\nROUND(2.149, 1) 等于 2.1\nROUND(-1.475, 2) 等于 -1.48\nROUND(21.5, -1) 等于 20";
    }

    public Function.Type getType() {
        return Function.MATH;
    }
}
