/*
 * Computes the factorial of the first numeric argument, cutting any fraction toward zero before
 * multiplying.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class FACT extends NormalFunction {

    public Object run(Object[] objects) {

        // An empty argument list gives ERROR_NAME.
        if (objects.length < 1)
            return Primitive.ERROR_NAME;

        Object result = null;
        // Arguments that are not a Number are skipped. The first Number found decides the result,
        // and any later arguments are ignored.
        for (int i = 0; i < objects.length; i++) {
            Object obj = objects[i];
            if (obj instanceof Number) {
                double d = ((Number) obj).doubleValue();
                // Zero returns an Integer, while other numbers return a Long, so callers can
                // receive either boxed type.
                if (d == 0)
                    return new Integer(1);

                // non-integer input is truncated
                long temp = 1;
                // The int cast truncates toward zero, so 4.7 multiplies 1*2*3*4 and gives 24.
                for (int j = 1; j <= (int) d; j++) {
                    temp = temp * j;
                }

                return new Long(temp);
            }
        }

        // This is reached only when no argument is a Number.
        return new Integer(0);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "FACT(number):\u8fd4\u56de\u6570\u7684\u9636\u4e58\uff0c\u4e00\u4e2a\u6570\u7684\u9636\u4e58\u7b49\u4e8e 1*2*3*...*\u8be5\u6570\u3002\nnumber:\u8981\u8ba1\u7b97\u5176\u9636\u4e58\u7684\u975e\u8d1f\u6570\u3002\u5982\u679c\u8f93\u5165\u7684 number \u4e0d\u662f\u6574\u6570\uff0c\u5219\u622a\u5c3e\u53d6\u6574\u3002\n\u793a\u4f8b:\nFACT(1) \u7b49\u4e8e 1\nFACT(1.9) \u7b49\u4e8e FACT(1) \u7b49\u4e8e 1\nFACT(0) \u7b49\u4e8e 1\nFACT(5) \u7b49\u4e8e 1*2*3*4*5 \u7b49\u4e8e 120\n";
    }

    public String getEN() {
        return "FACT(number): Returns the factorial of a number. The factorial of a number is equal to 1*2*3*...* number.\nNumber is the nonnegative number you want the factorial of. If number is not an integer, it is truncated.\n\nExample:\n   FACT(1) = 1\n   FACT(1.9) = FACT(1) = 1\n   FACT(0) = 1\n   FACT(5) = 1*2*3*4*5 = 120\n";
    }
}
