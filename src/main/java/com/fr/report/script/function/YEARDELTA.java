/*
 * Implements a report formula function that shifts a date by a whole number of years and returns
 * the resulting Date.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 *该函数返回指定日期后delta年的日期。
 */
public class YEARDELTA extends NormalFunction {

    /**
     * 返回指定日期后delta年的日期。
     * @param  args 函数执行参数
     * @return 指定日期后delta年的日期
     */
    public Object run(Object[] args) {

        // Fewer than two arguments yield ERROR_NAME, and any arguments beyond the second are
        // ignored.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object obj = args[0];
        // For a Double delta, intValue drops the fraction, so 2.9 shifts by 2 years.
        int delta = Utils.objectToNumber(args[1], false).intValue();

        // A Date argument is used as it is, and anything else goes through DateUtils.object2Date.
        Date date = (obj instanceof Date) ? (Date)obj
                                          : DateUtils.object2Date(obj, false);

        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Field 1 is Calendar.YEAR, and a negative delta moves backwards. GregorianCalendar clamps
        // the day when needed, so 2008-02-29 plus 1 gives 2009-02-28.
        cal.add(1, delta);

        return cal.getTime();
    }

    /**
     * 获取返回值的类型
     * @return 函数返回值的类型
     * @see Function.Type
     */
    public Type getType() {
        return DATETIME;
    }

    /**
     * 函数说明（中文）
     * @return 函数说明（中文）
     */
    public String getCN() {
        return  "YEARDELTA(date, delta):返回指定日期后delta年的日期。\n"
               +"示例：\nYEARDELTA(\"2008-10-10\",10)等于2018-10-10。";
    }

    /**
     * 函数说明（英文）
     *
     * @return 函数说明（英文）
     */
    public String getEN() {
        return "";
    }
}
