/*
 * Compares its first two arguments with ComparatorUtils.equals and returns the outcome as a
 * Boolean, listed among the text functions.
 */
package com.fr.report.script.function;

import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

public class EXACT extends NormalFunction {
    /**
     * Fewer than two arguments give the error marker, and any beyond the second are ignored. The
     * arguments are passed as given, with no conversion to text here, so how case or type
     * differences count is decided entirely by ComparatorUtils.equals.
     */
    public Object run(Object[] para) {

        if (para.length < 2) {
            return Primitive.ERROR_NAME;
        }

        return new Boolean(ComparatorUtils.equals(para[0], para[1]));
    }

    public Type getType() {
        return Function.TEXT;
    }

    /**
     * getCN and getEN carry the same help text and examples, in Chinese and in English.
     */
    public String getCN() {
        return "EXACT(text1,text2): 检测两组文本是否相同。如果完全相同，EXACT函数返回TRUE；否则，返回FALSE。EXACT函数可以区分大小写，但忽略格式的不同。" +
                "同时也可以利用EXACT函数来检测输入文档的文字。" + '\n' +
                "Text1:需要比较的第一组文本。" + '\n' +
                "Text2:需要比较的第二组文本。" + '\n' +
                "示例:" + '\n' +
                "EXACT(\"Spreadsheet\",\"Spreadsheet\")等于TRUE。" + '\n' +
                "EXACT(\"Spreadsheet\",\"S preadsheet\")等于FALSE。" + '\n' +
                "EXACT(\"Spreadsheet\",\"spreadsheet\")等于FALSE。";
    }

    public String getEN() {
        return "EXACT(text1,text2): Compares two text strings and returns TRUE if they are exactly the same, FALSE otherwise. EXACT is case-sensitive but ignores formatting differences. Use EXACT to test text being entered into a document.\n" +
                "Text1 is the first text string.\n" +
                "Text2 is the second text string.\n\n" +
                "Example:\n" +
                "   EXACT(\"Spreadsheet\",\"Spreadsheet\") = TRUE\n" +
                "   EXACT(\"Spreadsheet\",\"S preadsheet\") = FALSE\n" +
                "   EXACT(\"Spreadsheet\",\"spreadsheet\") = FALSE";
    }
}
