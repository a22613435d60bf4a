/*
 * Filters a formula array with an expression evaluated once per element. The second argument is
 * parsed by the function's Calculator. For each element, a namespace binding item and index is
 * pushed, the expression is evaluated and the namespace is removed. The elements that pass are
 * gathered in order into a new FArray.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.core.antlr.ANTLRException;
import com.fr.report.script.Calculator;
import com.fr.report.script.DelayedFunction;
import com.fr.report.script.Function;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class GREPARRAY extends DelayedFunction {

    public Object run(Object[] objects) {

        // A wrong argument count or a non-array first argument gives ERROR_VALUE here, not
        // ERROR_NAME.
        if (objects.length != 2) {
            return Primitive.ERROR_VALUE;
        }

        Object obj = objects[0];
        if (!(obj instanceof FArray)) {
            return Primitive.ERROR_VALUE;
        }

        Calculator cal = this.getCalculator();
        FArray oData = (FArray) obj;

        Expression expression = null;
        try {
            // If the expression fails to parse, the error is logged and the original array is
            // returned unfiltered.
            expression = cal.parse(objects[1]);
        } catch (ANTLRException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return oData;
        }

        FArray values = new FArray();
        for (int i = 0; i < oData.length(); i++) {

            // expose "item" and 1-based "index" to the filter expression
            Map map = new HashMap();
            map.put("item", oData.elementAt(i));
            map.put("index", new Integer(i + 1));

            ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(map);

            // Pushing before evaluation and removing afterwards makes item and index visible only
            // while this element's expression is evaluated.
            cal.pushNameSpace(nameSpace);

            try {
                Object obj1 = expression.eval(cal);
                // An element is kept only when the result is the Boolean.TRUE instance. False,
                // null and non-boolean results drop it.
                if (obj1 instanceof Boolean && (Boolean) obj1 == Boolean.TRUE) {
                    values.add(oData.elementAt(i));
                }
            } catch (UtilEvalError e) {
                // An evaluation error is logged at INFO level and drops only that element, and the
                // loop goes on.
                FRContext.getLogger().log(Level.INFO, e.getMessage(), e);
            }

            cal.removeNameSpace(nameSpace);
        }

        return values;
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {

        return "GREPARRAY(array\uff0cfn):\u51fd\u6570(\u8fd4\u56detrue\u6216\u8005false)\u662f\u6761\u4ef6\uff0c\u8fc7\u6ee4\u6b64\u6570\u7ec4\uff0c\u6700\u540e\u5f62\u6210\u4e00\u4e2a\u65b0\u6570\u7ec4\u3002\n\u793a\u4f8b\uff1a\nGREPARRAY([3,4,2,3,6,8,7], item != 3)\u7b49\u4e8e[4,2,6,8,7].\n";
    }

    public String getEN() {

        // No English description is supplied.
        return "";
    }
}
