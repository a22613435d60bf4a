/*
 * Implements a case-sensitive substring search for the formula engine. Both the text to find and
 * the text to search are converted to strings, and an optional 1-based start position becomes a
 * 0-based index. String.indexOf performs the search. Its result is shifted to a 1-based position,
 * so no error value is ever produced for missing text or an out-of-range start.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

/**
 * Finds find_text within within_text; returns the 1-based position, or 0 when not found.
 */
public class FIND extends NormalFunction {

    public Object run(Object[] args) {
        // Fewer than two arguments give ERROR_NAME. Any argument after the third is ignored.
        if (args.length < 2)
            return Primitive.ERROR_NAME;
        // Neither text argument is type-checked. Numbers, dates and null are all searched as their
        // string forms.
        Object findText = args[0];
        Object withinText = args[1];
        // start_num is 1-based and is reduced by one to give the 0-based index for String.indexOf. When it is omitted
        // or not numeric it stays 0, so the search starts at the first character.
        int startNum = 0;
        if (args.length > 2) {
            Object startNumObj = args[2];
            // A non-numeric start is ignored rather than rejected. intValue truncates, so a start
            // of 2.9 becomes index 1.
            if (startNumObj instanceof Number) {
                startNum = ((Number) startNumObj).intValue() - 1;
            }
        }

        // Appending to a StringBuffer turns any value into text, and null becomes "null". indexOf
        // treats a negative start as 0 and returns -1 for a start past the end. Example:
        // FIND("o","Information",2) searches from index 1, finds index 3 and returns 4.
        int result = new StringBuffer().append("").append(withinText).toString().indexOf(new StringBuffer().append("").append(findText).toString(), startNum);

        // Adding one maps the 0-based index to a 1-based position and maps -1 to 0. Empty find
        // text matches at the start index, so FIND("","abc") returns 1, and FIND("","abc",3)
        // returns 3.
        return new Integer(result + 1);
    }

    /**
     * Places the function in the text category.
     */
    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "FIND(find_text,within_text,start_num): \u5728\u6587\u672c\u4e32\u4e2d\u67e5\u627e\u53e6\u4e00\u6587\u672c\u4e32\uff0c\u5e76\u4e14\u4ecewithin_text\u4e2d\u7684\u7b2c\u4e00\u4e2a\u5b57\u7b26\u5f00\u59cb\u8fd4\u56de\u5230find_text\u7684\u8d77\u59cb\u4f4d\u7f6e\u7f16\u53f7\u3002\u4e5f\u53ef\u4ee5\u4f7f\u7528SEAERCH\u51fd\u6570\u5728\u6587\u672c\u4e32\u4e2d\u67e5\u627e\u53e6\u4e00\u6587\u672c\u4e32\uff0c\u6240\u4e0d\u540c\u7684\u662fFIND\u51fd\u6570\u80fd\u533a\u5206\u5927\u5c0f\u5199\uff0c\u4f46\u4e0d\u5141\u8bb8\u4f7f\u7528\u901a\u914d\u7b26\u3002\nFind_text:\u9700\u8981\u67e5\u627e\u7684\u6587\u672c\u6216\u5305\u542b\u6587\u672c\u7684\u5355\u5143\u683c\u5f15\u7528\u3002\nWithin_text:\u5305\u542b\u9700\u8981\u67e5\u627e\u6587\u672c\u7684\u6587\u672c\u6216\u5355\u5143\u683c\u5f15\u7528\u3002\nStart_num:\u6307\u5b9a\u8fdb\u884c\u67e5\u627e\u5b57\u7b26\u7684\u8d77\u59cb\u4f4d\u7f6e\u3002\u5728within_text\u4e2d\u8d77\u59cb\u4f4d\u7f6e\u5b57\u7b26\u7f16\u53f7\u4e3a1\u3002\u5982\u679c\u7701\u7565start_num\uff0c\u5219\u5047\u8bbe\u503c\u4e3a1\u3002\n\u5907\u6ce8:\n    \u5982\u679cfind_text\u4e0d\u5728within_text\u4e2d\uff0cFIND\u51fd\u6570\u8fd4\u56de\u9519\u8bef\u4fe1\u606f*VALUE!\u3002\n    \u5982\u679cstart_num\u4e0d\u5927\u4e8e0\uff0cFIND\u51fd\u6570\u8fd4\u56de\u9519\u8bef\u4fe1\u606f*VALUE!\u3002\n    \u5982\u679cstart_num\u5927\u4e8ewithin_text\u7684\u957f\u5ea6\uff0cFIND\u51fd\u6570\u8fd4\u56de\u9519\u8bef\u4fe1\u606f*VALUE!\u3002\n    \u5982\u679cfind_text\u662f\u7a7a\u767d\u6587\u672c\uff0cFIND\u51fd\u6570\u5c06\u5728\u641c\u7d22\u4e32\u4e2d\u5339\u914d\u7b2c\u4e00\u4e2a\u5b57\u7b26\uff08\u5373\u7f16\u53f7\u4e3astart_num\u62161\u7684\u5b57\u7b26\uff09\u3002\n\u793a\u4f8b:\nFIND(\"I\",\"Information\")\u7b49\u4e8e1\u3002\nFIND(\"i\",\"Information\")\u7b49\u4e8e9\u3002\nFIND(\"o\",\"Information\",2)\u7b49\u4e8e4\u3002\nFIND(\"o\",\"Information\",12)\u7b49\u4e8e*VALUE!\u3002";
    }

    public String getEN() {
        return "FIND(find_text,within_text,start_num): FIND finds one text string (find_text) within another text string (within_text), and returns the number of the starting position of find_text, from the first character of within_text. You can also use SEARCH to find one text string within another, but unlike SEARCH, FIND is case sensitive and doesn't allow wildcard characters.\nFind_text is the text you want to find.\nWithin_text is the text containing the text you want to find.\nStart_num specifies the character at which to start the search. The first character in within_text is character number 1. If you omit start_num, it is assumed to be 1.\n\nRemarks:\n1. If start_num is not greater than zero, FIND and FINDB return the #VALUE! error value. \n2. If start_num is not greater than zero, FIND and FINDB return the #VALUE! error value. \n3. If start_num is greater than the length of within_text, FIND and FINDB return the #VALUE! error value.\n4. If find_text is \"\" (empty text), FIND matches the first character in the search string (that is, the character numbered start_num or 1). \n\nExample:\n   FIND(\"I\",\"Information\") = 1\n   FIND(\"i\",\"Information\") = 9\n   FIND(\"o\",\"Information\",2) = 4\n   FIND(\"o\",\"Information\",12) = *VALUE!";
    }
}
