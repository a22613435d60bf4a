/*
 * Implements a report formula function that returns the calendar year of a date as an Integer. run
 * hands the whole argument array to TODATE.arguments2Date to obtain the date, so argument checking
 * and parsing follow that method. It then reads the YEAR field from a calendar in the JVM default
 * time zone. getType, getCN and getEN supply the type category and the Chinese and English help
 * text.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 返回指定日期对应的年。该函数返回值为1900～9999之间的一个整数。
 */

public class YEAR extends NormalFunction {

    @Override
    public Object run(Object[] args) {

        // Unlike WEEKDAY, there is no argument-count check here. The whole array goes to
        // TODATE.arguments2Date, including an optional second argument such as the date pattern
        // shown in the help examples.
        Date date = TODATE.arguments2Date(args);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        // Calendar.YEAR gives the full year number, which is boxed as an Integer; for example,
        // "2006/05/05" gives 2006.
        return new Integer(cal.get(Calendar.YEAR));
    }

    /**
     * 获取返回值的类型
     * @return 函数返回值类型
     * @see Function.Type
     */
    @Override
    public Type getType() {
        // DATETIME is the category reported for this function, as for WEEKDAY and YEARDELTA.
        return DATETIME;
    }

    /**
     * 函数说明（中文）
     * @return 函数说明（中文）
     */
    @Override
    public String getCN() {
        // Help text for formula users; the examples list both single-argument calls and calls with
        // a date pattern as second argument, which run passes on unchanged to
        // TODATE.arguments2Date.
        return "YEAR:(serial_number)返回日期中的年。Year是介于1900和9999之间的一个数。\n"
                + "Serial_number:含有所求的年的日期.\n" + "备注:\n"
                + "FineReport将日期保存为系列数，一个系列数代表一个与之匹配的日期，以方便用户对日期进行数值式计算。\n"
                + "在1900年日期系统中，FineReport电子表格将1900年1月1日保存为系列数2，将1900年1月2日保存为系列数3，\n"
                + "将1900年1月3日保存为系列数4……依此类推。如在1900年日期系统，1998年1月1日存为系列数35796。\n"
                + "示例:\n" + "YEAR(\"2000/1/1\")等于2000。\n"
                + "YEAR(\"2006/05/05\")等于2006。\n"
                + "YEAR(\"1997/04/20\")等于1997。\n"
                + "YEAR(\"2000-1-1\", \"yyyy-MM-dd\")等于2000。\n"
                + "YEAR(\"2006-05-05\", \"yyyy-MM-dd\")等于2006。\n"
                + "YEAR(\"1997-04-20\", \"yyyy-MM-dd\")等于1997。\n"
                + "YEAR(35796)等于1998。";
    }

    /**
     * 函数说明（英文）Returns the year corresponding
     * to a date. The year is returned as an integer in the range 1900-9999.
     *
     * @return 函数说明（英文）
     */
    @Override
    public String getEN() {
        // English counterpart of getCN with the same examples, so both texts need changing
        // together when behavior changes.
        return "YEAR:(serial_number): Returns the year corresponding to a date. The year is returned as an integer in the range 1900-9999.\n"
                + "Serial_number is the date of the year you want to find.\n\n"
                + "Remarks:\n"
                + "FineReport stores dates as sequential serial numbers so they can be used in calculations.\n"
                + "FineReport stores January 1, 1900 as serial number 2，January 2, 1900 as 3，\n"
                + "January 3, 1900 as 4, and so on, so January 1, 1998 as serial number 35796.\n\n"
                + "Example:\n" + "   YEAR(\"2000/1/1\") = 2000\n"
                + "   YEAR(\"2006/05/05\") = 2006\n"
                + "   YEAR(\"1997/04/20\") = 1997\n"
                + "   YEAR(\"2000-1-1\", \"yyyy-MM-dd\") = 2000\n"
                + "   YEAR(\"2006-05-05\", \"yyyy-MM-dd\") = 2006\n"
                + "   YEAR(\"1997-04-20\", \"yyyy-MM-dd\") = 1997\n"
                + "   YEAR(35796) = 1998";
    }
}
