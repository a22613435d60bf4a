/*
 * Returns the element of a formula array at a 1-based index. It answers ERROR_NAME when the
 * argument count or array type is wrong, and ERROR_VALUE when the index cannot be parsed or is out
 * of range.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.util.logging.Level;

public class GETARRAYELEMENT extends NormalFunction {

    public Object run(Object[] objects) {
        if (objects.length != 2)
            return Primitive.ERROR_NAME;

        Object array = objects[0];
        if (!(array instanceof FArray))
            return Primitive.ERROR_NAME;

        try {

            if (!(array instanceof FArray)) {
                return null;
            }

            FArray xa = (FArray) objects[0];

            // index is 1-based
            int element = -1;
            try {
                // The index is read with Integer.parseInt from the argument's text. A Double 2.0
                // prints as "2.0" and fails, and the outer catch returns ERROR_VALUE.
                element = Integer.parseInt(objects[1].toString());
                // Index 1 maps to element 0. An index for which elementAt throws
                // ArrayIndexOutOfBoundsException is logged and gives ERROR_VALUE.
                return xa.elementAt(element - 1);
            } catch (ArrayIndexOutOfBoundsException ae) {
                FRContext.getLogger().log(Level.WARNING, ae.getMessage(), ae);
                return Primitive.ERROR_VALUE;
            }

        } catch (NumberFormatException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return Primitive.ERROR_VALUE;
        }
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {
        return "GETARRAYELEMENT(array, index):\u51fd\u6570\u8fd4\u56de\u6570\u7ec4array\u7684\u7b2cindex\u4e2a\u5143\u7d20\u3002\n\u793a\u4f8b\uff1a\nString[] array = {\"a\", \"b\", \"c\", \"d\"}\nGETARRAYELEMENT(array, 3)\u7b49\u4e8ec.\nGETARRAYELEMENT(array, 1)\u7b49\u4e8ea.";
    }

    public String getEN() {
        return "GETARRAYELEMENT(array, index):Returns the index element of the array.\nExample:\nString[] array = {\"a\", \"b\", \"c\", \"d\"}\nGETARRAYELEMENT(array, 3)equals c.\nGETARRAYELEMENT(array, 1)equals a.";
    }
}
