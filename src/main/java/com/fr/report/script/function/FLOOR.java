/*
 * Rounds a number toward zero to a multiple of a significance. A lone argument is simply floored.
 * With two arguments, the sign and zero cases are settled first. Then a countdown over integer
 * multipliers k checks significance*k in BigDecimal until it reaches the first multiple not
 * farther from zero than the number. Arguments that are not numbers give ERROR_NAME.
 */
package com.fr.report.script.function;

import java.math.BigDecimal;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public class FLOOR extends NormalFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else if (args.length == 1) {
            Object number = args[0];
            if (number instanceof Number) {
                // The one-argument form ignores significance and floors toward negative infinity,
                // so -2.5 gives -3 here.
                return FunctionHelper.parsePrimitiveDouble(Math.floor(((Number) number).doubleValue()));
            }

        } else {
            Object number = args[0];
            Object significance = args[1];
            if (number instanceof Number && significance instanceof Number) {
                double dnumber = ((Number) number).doubleValue();
                double dsignificance = ((Number) significance).doubleValue();
                // Arguments with opposite signs give ERROR_VALUE. A zero in either argument makes
                // the product 0, so it passes this check.
                if (dnumber * dsignificance < 0) {
                    return Primitive.ERROR_VALUE;
                }
                ;
                if (dnumber >= 0) {
                    // A zero number gives 0 before significance is examined.
                    if (dnumber == 0) {
                        return new Integer(0);
                    }
                    if (dsignificance == 0) {
                        return Primitive.ERROR_VALUE;
                    }
                    ;
                    // No positive multiple fits below the number in this case. For example,
                    // FLOOR(1,3) gives 0.
                    if (dsignificance > dnumber) {
                        return new Integer(0);
                    }
                    ;
                    // search downward for the largest multiple not above the number
                    double result = 1;
                    // The countdown starts three above the rounded quotient so that it begins
                    // above the number and walks down. For FLOOR(0.143,0.03), round(4.77)+3 is 8,
                    // and k runs 8,7,6,5,4. The candidates 0.24, 0.21, 0.18 and 0.15 are too
                    // large, so 0.12 is returned.
                    long k = Math.round(dnumber / dsignificance) + 3;
                    while (k >= 0) {
                        // BigDecimal.valueOf builds from the double's shortest decimal string.
                        // This makes 0.03 times 4 exactly 0.12, where double arithmetic would give
                        // 0.12000000000000001.
                        BigDecimal multiple = BigDecimal.valueOf(dsignificance).multiply(BigDecimal.valueOf(k));
                        if (multiple.compareTo(BigDecimal.valueOf(dnumber)) <= 0) {
                            result = multiple.doubleValue();
                            break;
                        }
                        k--;
                    }
                    return FunctionHelper.parsePrimitiveDouble(result);

                } else {
                    // For a negative number, a zero significance gives 0, whereas the positive
                    // branch gives ERROR_VALUE for it.
                    if (dsignificance == 0 || dnumber == 0) {
                        return new Integer(0);
                    }
                    if (dsignificance == 0) {
                        return Primitive.ERROR_VALUE;
                    }
                    ;
                    // Both values are negative here, so a significance farther from zero than the
                    // number leaves no fitting multiple. For example, FLOOR(-2.5,-3) gives 0.
                    if (dsignificance < dnumber) {
                        return new Integer(0);
                    }
                    ;
                    double result = 1;
                    // For FLOOR(-2.5,-1), k starts at round(2.5)+3, which is 6. The candidates -6,
                    // -5, -4 and -3 are below -2.5, and -2 is returned.
                    long k = Math.round(dnumber / dsignificance) + 3;
                    while (k >= 0) {
                        BigDecimal multiple = BigDecimal.valueOf(dsignificance).multiply(BigDecimal.valueOf(k));
                        // For negative values, moving toward zero means taking the first multiple
                        // at or above the number, so the comparison is reversed.
                        if (multiple.compareTo(BigDecimal.valueOf(dnumber)) >= 0) {
                            result = multiple.doubleValue();
                            break;
                        }
                        k--;
                    }
                    return FunctionHelper.parsePrimitiveDouble(result);
                }
            }

        }
        return Primitive.ERROR_NAME;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "FLOOR(number,significance): \u5c06\u53c2\u6570number\u6cbf\u7edd\u5bf9\u503c\u51cf\u5c0f\u7684\u65b9\u5411\u53bb\u5c3e\u820d\u5165\uff0c\u4f7f\u5176\u7b49\u4e8e\u6700\u63a5\u8fd1\u7684\u57fa\u6570\u7684\u500d\u6570\u3002\nNumber:\u5f85\u820d\u5165\u7684\u6570\u503c\u3002\nSignificance:\u57fa\u6570\u3002\n\u5907\u6ce8:\n    \u5f53number\u548csignificance\u4efb\u610f\u4e00\u4e2a\u4e3a\u975e\u6570\u503c\u578b\u7684\u53c2\u6570\u65f6\uff0c\u51fd\u6570FLOOR\u8fd4\u56de\u9519\u8bef\u4fe1\u606f*NAME?\u3002\n    \u5f53number\u548csignificance\u7684\u7b26\u53f7\u4e0d\u540c\u65f6\uff0c\u51fd\u6570FLOOR\u8fd4\u56de\u9519\u8bef\u4fe1\u606f*NUM!\u3002\n    \u65e0\u8bbanumber\u7684\u7b26\u53f7\u5982\u4f55\uff0c\u820d\u5165\u65f6\u53c2\u6570\u7684\u7edd\u5bf9\u503c\u90fd\u5c06\u7f29\u5c0f\u3002\u5982\u679cnumber\u6070\u597d\u662f\u6307\u5b9a\u500d\u6570\uff0c\u5219\u65e0\u9700\u8fdb\u884c\u4efb\u4f55\u820d\u5165\u5904\u7406\u3002\n\u793a\u4f8b:\nFLOOR(2.5,-1)\u7b49\u4e8e*NUM!\u3002\nFLOOR(-2.5,-1)\u7b49\u4e8e-2\u3002\nFLOOR(2.5,2)\u7b49\u4e8e2\u3002\nFLOOR(0.143,0.03)\u7b49\u4e8e0.12\u3002";
    }

    public String getEN() {
        return "FLOOR(number,significance): Rounds number down, toward zero, to the nearest multiple of significance.\nNumber is the numeric value you want to round.\nSignificance is the multiple to which you want to round.\n\nRemarks:\n1. If either argument is nonnumeric, FLOOR returns the #VALUE! error value. \n2. If number and significance have different signs, FLOOR returns the #NUM! error value. \n3. Regardless of the sign of number, a value is rounded down when adjusted away from zero. If number is an exact multiple of significance, no rounding occurs. \n\nRemarks:\n   FLOOR(2.5,-1) = *NUM!\n   FLOOR(-2.5,-1) = -2\n   FLOOR(2.5,2) = 2\n   FLOOR(0.143,0.03) = 0.12";
    }
}
