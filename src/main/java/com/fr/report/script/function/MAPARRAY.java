/*
 * Implements MAPARRAY, which applies a formula to each element of an array. The second argument is
 * parsed once by the calculator. For each element, a namespace binding item and index is pushed,
 * the parsed expression is evaluated against the calculator, and that namespace is removed before
 * the next element.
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
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * MAPARRAY:把一个数组中的项目转换到另一个数组中。
 */
public class MAPARRAY extends DelayedFunction {
    public Object run(Object[] args) {
        // MAPARRAY(array, fn) (Array)
        // 把一个数组中的项目转换到另一个数组中。
        // array (Array): 要转换的数组
        // fn (Function): 处理数组项目的函数
        // 例子：
        // MAPARRAY([3,4,2,3,6,8,7], item != 3)
        // 等于[false,true,true,false,true,true,true]
        if (args.length != 2) {
            return Primitive.ERROR_VALUE;
        }

        if (args[0] == null) {
            return null;
        }

        FArray arrayVal = new FArray();
        // A non-array first argument is wrapped as a one-element array holding its toString text.
        if (!(args[0] instanceof FArray)) {
            arrayVal.add(args[0].toString());
        } else {
            arrayVal = (FArray) args[0];
        }

        Calculator calculator = this.getCalculator();
        Expression e = null;
        try {
            e = calculator.parse(args[1]);
        } catch (ANTLRException ex) {
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
            // On a parse failure the warning is logged and the input array, wrapped if needed, is
            // returned unmapped.
            return arrayVal;
        }

        FArray rs = new FArray();
        Iterator iter = arrayVal.iterator();
        int index = 0;
        while (iter.hasNext()) {
            Object obj = iter.next();
            Map map = new HashMap();

            map.put("item", obj);
            // index is 1-based, so the first element sees index 1 while the loop counter is still
            // 0.
            map.put("index", new Integer(index + 1));
            ParameterMapNameSpace nm = ParameterMapNameSpace.create(map);
            calculator.pushNameSpace(nm);
            try {
                rs.add(e.eval(calculator));
            } catch (UtilEvalError ex) {
                // A failing element is logged and left out, so the result can be shorter than the
                // input and later results shift forward.
                FRContext.getLogger().log(Level.INFO, ex.getMessage(), ex);
            }
            calculator.removeNameSpace(nm);
            index++;
        }

        return rs;
    }

    public Type getType() {
        return ARRAY;
    }

    public String getCN() {
        return "MAPARRAY(array, fn):把一个数组中的项目转换到另一个数组中。\narray (Array): 要转换的数组 \nfn (Function): 处理数组项目的函数 \n示例：\nMAPARRAY([3,4,2,3,6,8,7], item != 3)等于[false,true,true,false,true,true,true].";
    }

    public String getEN(){
        return "";
    }
}
