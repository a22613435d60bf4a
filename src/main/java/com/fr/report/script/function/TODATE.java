package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * TODATE: converts its argument to a date.
 */
public class TODATE extends NormalFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        try {
            return arguments2Date(args);
        } catch (IllegalArgumentException e) {
            return Primitive.ERROR_VALUE;
        }
    }

    /**
     * Reads a date from function arguments: a Date as it is; a number as a serial day number
     * (1900-01-01 is 2, so 35796 is 1998-01-01; a fraction is the time of day); text read with
     * the pattern in the second argument (and the language code in the third), or without one
     * in the usual date formats. Anything else throws IllegalArgumentException.
     */
    public static Date arguments2Date(Object[] args) {
        if (args == null || args.length < 1 || args[0] == null || args[0] == Primitive.NULL) {
            throw new IllegalArgumentException("No date given.");
        }
        Object obj = args[0];
        if (obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof Number) {
            double serial = ((Number) obj).doubleValue();
            Calendar calendar = new GregorianCalendar(1899, Calendar.DECEMBER, 30);
            int days = (int) Math.floor(serial);
            calendar.add(Calendar.DAY_OF_MONTH, days);
            calendar.add(Calendar.MILLISECOND, (int) Math.round((serial - days) * 24 * 60 * 60 * 1000));
            return calendar.getTime();
        }

        String text = obj.toString().trim();
        Date date = null;
        if (args.length > 1 && args[1] != null && args[1] != Primitive.NULL) {
            Locale locale = args.length > 2 && args[2] != null ? new Locale(args[2].toString()) : Locale.getDefault();
            try {
                date = new SimpleDateFormat(args[1].toString(), locale).parse(text);
            } catch (ParseException e) {
                date = null;
            }
        } else {
            date = DateUtils.object2Date(text, false);
        }
        if (date == null) {
            throw new IllegalArgumentException("\"" + text + "\" is not a date.");
        }
        return date;
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "TODATE(need_date_parameter): 将参数转换为日期。\n"
                + "need_date_parameter: 日期、表示日期的文本或日期的系列数。\n"
                + "TODATE(text, format): 按格式format读取文本text中的日期。\n"
                + "示例:\n"
                + "TODATE(\"2008-01-01\")等于2008年1月1日。\n"
                + "TODATE(\"2008/1/1 12:00\", \"yyyy/M/d HH:mm\")等于2008年1月1日12时。\n"
                + "TODATE(35796)等于1998年1月1日。";
    }

    public String getEN() {
        return "TODATE(need_date_parameter): Converts the argument to a date.\n"
                + "need_date_parameter: a date, a text that stands for a date, or the serial number of a date.\n"
                + "TODATE(text, format): reads the date in text with the pattern format.\n"
                + "Example:\n"
                + "   TODATE(\"2008-01-01\") = January 1, 2008\n"
                + "   TODATE(\"2008/1/1 12:00\", \"yyyy/M/d HH:mm\") = January 1, 2008 12:00\n"
                + "   TODATE(35796) = January 1, 1998";
    }
}
