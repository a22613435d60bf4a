/*
 * Implements a report formula function that converts its first argument to a date and returns the
 * day of the week as an Integer, from 0 for Sunday to 6 for Saturday. run does the work using a
 * calendar in the JVM default time zone and locale. getType, getCN and getEN only supply the type
 * category and the Chinese and English help text shown to formula users.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 获取日期并返回星期数
 *
 * 返回值为介于0到6之间的某一整数，分别代表星期中的某一天（从星期日到星期六）。
 * Serial_number 必须为输入日期。
 */

public class WEEKDAY extends NormalFunction {

    @Override
    public Object run(Object[] args) {
        // With no argument the function returns the ERROR_NAME primitive instead of throwing; any
        // argument after the first is ignored.
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        // The first argument is converted by DateUtils.object2Date, and the calendar then reads
        // that instant in the default time zone.
        Date date = DateUtils.object2Date(args[0], false);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to
        // 6; for 2005/9/10, a Saturday, the calendar gives 7 and the function returns 6.
        return new Integer(cal.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * 获取返回值的类型
     * @return 函数返回值的类型
     * @see Function.Type
     */
    @Override
    public Type getType() {
        // DATETIME is the category reported for this function, the same as YEAR and YEARDELTA
        // report.
        return DATETIME;
    }

    /**
     * 函数说明（中文）
     * @return 函数说明（中文）
     */
    @Override
    public String getCN() {
        // The examples here must stay in line with the 0-based mapping in run, where 2005/9/11, a
        // Sunday, comes out as 0.
        return "WEEKDAY(Serial_number):"
                + "获取日期并返回星期数。返回值为介于0到6之间的某一整数，分别代表星期中的某一天（从星期日到星期六）。\n"
                + "Serial_number:输入的日期\n" + "备注:\n"
                + "FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n"
                + "在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n"
                + "将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n"
                + "举例:\nWEEKDAY(\"2005/9/10\")等于6（星期六）。\nWEEKDAY(\"2005/9/11\")等于0（星期日）。\nWEEKDAY(35796)等于4（星期四）。\n";
    }

    /**
     * 函数说明（英文）Returns the day of the week corresponding
     * to a date. The day is given as an integer, ranging from 0(Sunday) to 6
     * (Saturday), by default.
     *
     * @return 函数说明（英文）
     */
    @Override
    public String getEN() {
        return "WEEKDAY(Serial_number):Returns the day of the week corresponding to a date. The day is given as an integer, ranging from 0(Sunday) to 6 (Saturday), by default.\n"
                + "Serial_number is a sequential number that represents the date of the day you are trying to find.\n\n"
                + "Remarks:\n"
                + "FineReport stores dates as sequential serial numbers so they can be used in calculations.\n"
                + "FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\n"
                + "January 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\n"
                + "Example:\n" + "   WEEKDAY(\"2005/9/10\") = 6 (Saturday)\n"
                + "   WEEKDAY(\"2005/9/11\") = 0 (Sunday)\n"
                + "   WEEKDAY(35796) = 4 (Thursday)\n";
    }
}
