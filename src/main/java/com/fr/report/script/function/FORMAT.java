/*
 * Formats a value as text with a pattern. Numbers go through DecimalFormat and dates through
 * SimpleDateFormat. Any other value is first parsed as a number and, if that parse yields null, as
 * a date. An optional third argument selects the locale used for dates.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FORMAT extends NormalFunction {

    public Object run(Object[] args) {

        if (args.length < 2)
            return Primitive.ERROR_NAME;

        Object obj = args[0];
        // The pattern is the second argument's text with its surrounding whitespace trimmed.
        String format = args[1].toString().trim();

        // try to read text as a number first, then as a date
        if (obj != null && !(obj instanceof Number) && !(obj instanceof java.util.Date)) {
            String s = obj.toString();
            obj = Utils.string2Number(s);
            if (obj == null) {
                obj = DateUtils.string2Date(s, true);
            }
        }

        if (obj instanceof Number) {
            // DecimalFormat uses the default locale's symbols. An invalid pattern makes it throw
            // IllegalArgumentException, which run does not catch.
            return new DecimalFormat(format).format(obj);
        } else if (obj instanceof java.util.Date) {
            Locale local = Locale.getDefault();
            // The locale argument only affects dates. Its text is taken as a language code, so
            // "en" gives English month and day names.
            if (args.length > 2) {
                Object loc = args[2];
                local = new Locale(loc.toString());
            }
            return new SimpleDateFormat(format, local).format(obj);
        }

        // A null value, or text that neither parse accepts, is returned unchanged.
        return obj;
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "FORMAT(object,format) : \u8fd4\u56deobject\u7684format\u683c\u5f0f\u3002\nobject \u9700\u8981\u88ab\u683c\u5f0f\u5316\u5bf9\u8c61\uff0c\u53ef\u4ee5\u662fString\uff0c\u6570\u5b57\uff0cObject(\u5e38\u7528\u7684\u6709Date, Time)\u3002\nformat \u683c\u5f0f\u5316\u7684\u6837\u5f0f\u3002\n\n\u793a\u4f8b\nFORMAT(1234.5, \"#,##0.00\") => 1234.50\nFORMAT(1234.5, \"#,##0\") => 1234\n\nFORMAT(1234.5, \"\uffe5#,##0.00\") => \uffe51234.50\n\nFORMAT(1.5, \"0%\") => 150%\nFORMAT(1.5, \"0.000%\") => 150.000%\n\nFORMAT(6789, \"##0.0E0\") => 6.789E3\nFORMAT(6789, \"0.00E00\") => 6.79E03\n\nFORMAT(date(2007,1,1), \"EEEEE, MMMMM dd, yyyy\") => \u661f\u671f\u4e00\uff0c\u4e00\u6708 01\uff0c2007\nFORMAT(date(2007,1,13), \"MM/dd/yyyy\") => 01/13/2007\nFORMAT(date(2007,1,13), \"M-d-yy\") => 1-13-07\n\nFORMAT(time(16,23,56), \"h:mm:ss a\") => 4:23:56 \u4e0b\u5348";
    }

    public String getEN() {
        return "FORMAT(object,format) : Return a formatted string of \"object\" according to \"format\".\nobject: The object to format, it could be the type of String, Number or Object.(Date and Time are usually used.)\nformat: The pattern of the format. \n\nExample\nFORMAT(1234.5, \"0.00\") => 1234.50\nFORMAT(1234.5, \"#,##0\") => 1234\n\nFORMAT(1.5, \"0%\") => 150%\nFORMAT(1.5, \"0.000%\") => 150.000%\n\nFORMAT(6789, \"##0.0E0\") => 6.789E3\nFORMAT(6789, \"0.00E00\") => 6.79E03\n\nFORMAT(date(2007,1,13), \"MM/dd/yyyy\") => 01/13/2007\nFORMAT(date(2007,1,13), \"M-d-yy\") => 1-13-07\n\nFORMAT(time(1,23,56), \"HH:mm:ss\") => 01:23:56";
    }
}
