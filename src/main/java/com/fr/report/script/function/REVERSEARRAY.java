/*
 * Formula function that returns a new FArray holding the elements of a single FArray argument in
 * reverse order. It reads from the last index down to 0. Any other argument type, or a count other
 * than one, gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

public class REVERSEARRAY extends NormalFunction {
    public String getCN() {
        return "REVERSEARRAY(array):返回数组array的倒序数组。\n示例：\nREVERSEARRAY([\"第一个\", \"第二个\", \"第三个\"])返回[\"第三个\", \"第二个\", \"第一个\"].";
    }

    public String getEN() {
        return "";
    }

    public Object run(Object[] vs) {
        if (vs.length != 1) {
            return Primitive.ERROR_VALUE;
        }
        Object value = vs[0];
        if (!(value instanceof FArray)) {
            return Primitive.ERROR_VALUE;
        }
        FArray array = (FArray) value;
        FArray reversed = new FArray();
        // An empty array skips the loop and returns an empty FArray.
        for (int length = array.length(); length > 0; length--) {
            reversed.add(array.elementAt(length - 1));
        }
        return reversed;
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }
}
