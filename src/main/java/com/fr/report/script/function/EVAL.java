/*
 * Evaluates a string as a formula through the calculator attached to this function and returns its
 * value, or Primitive.NULL when there is no result.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.Calculator;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.logging.Level;

public class EVAL extends NormalFunction {
    /**
     * Only the first argument is used, turned into text with toString, so EVAL("sum"+"(2,3,5)")
     * evaluates sum(2,3,5). A missing calculator, a UtilEvalError (logged as a warning, not
     * rethrown) and an expression that evaluates to null all lead to Primitive.NULL.
     */
    public Object run(final Object[] para) {
        if (para.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object expr = para[0];

        Object result = null;

        Calculator calculator = this.getCalculator();
        if (calculator != null) {
            try {
                result = calculator.eval(expr.toString());
            } catch (UtilEvalError utilEvalError) {
                FRContext.getLogger().log(Level.WARNING, utilEvalError.getMessage(), utilEvalError);
            }
        }
        return result == null ? Primitive.NULL : result;
    }

    @Override
    public Function.Type getType() {
        return Function.OTHER;
    }

    public String getCN() {
        return "EVAL(exp)返回表达式exp计算后的结果。\n" +
                "exp:一个表达式形式字符串。\n" +
                "备注:\n" +
                "    只要EVAL中的参数exp最终可以转化成一表达式形式的字符串，比如\"sum(2,4)\",\"2+7\"等等，那么它就可以被计算。\n" +
                "EVAL(\"2+5\")等于7。\n" +
                "EVAL(\"count(2,3)\")等于5。\n" +
                "EVAL(\"sum\"+\"(2,3,5)\")等于10。\n" +
                "EVAL(IF(true, \"sum\", \"count\") + \"(1,2,3,4)\")等于10。\n" +
                "EVAL(IF(false, \"sum\", \"count\") + \"(1,2,3,4)\")等于4。";
    }

    public String getEN() {
        return "";
    }
}
