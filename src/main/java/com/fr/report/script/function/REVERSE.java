/*
 * Logical NOT for formulas: a single Boolean argument is negated. A wrong argument count or any
 * non-Boolean value, null included, yields ERROR_VALUE. Only the Chinese help text is filled in,
 * and the English one is empty.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class REVERSE extends NormalFunction {
    public String getCN() {
        return "REVERSE(value):返回与value相反的逻辑值。\n示例：\nREVERSE(true)等于false。";
    }

    public String getEN() {
        return "";
    }

    public Object run(Object[] vs) {
        if (vs.length != 1) {
            return Primitive.ERROR_VALUE;
        }
        Object result = Primitive.ERROR_VALUE;
        Object value = vs[0];
        if (value instanceof Boolean) {
            if (((Boolean) value).equals(Boolean.FALSE)) {
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }
}
