/*
 * Implements the report formula REPLACE, a text function with two forms chosen by argument count.
 * Three arguments pass the string forms of all three to Utils.replaceAllString. Four arguments
 * splice new text over a span given by a 1-based start and a character count. A wrong argument
 * count gives ERROR_NAME, and a bad start, count or text in the positional form gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;
import com.fr.util.Utils;

public class REPLACE extends NormalFunction {
    public Object run(Object[] vs) {
        if (vs.length >= 3 && vs.length <= 4) {
            if (vs.length == 3) {
                return Utils.replaceAllString(Utils.objectToString(vs[0]), Utils.objectToString(vs[1]), Utils.objectToString(vs[2]));
            }
            if (vs.length != 4) {
                return Primitive.ERROR_VALUE;
            }
            Object text = vs[0];
            Object startArg = vs[1];
            // A non-numeric start or count stays -1, so the check below rejects it. Numbers are
            // truncated by intValue, so 2.9 acts as 2.
            int start = -1;
            if (startArg instanceof Number) {
                start = ((Number) vs[1]).intValue();
            }
            int count = -1;
            if (vs[2] instanceof Number) {
                count = ((Number) vs[2]).intValue();
            }
            if (start >= 1 && count >= 0) {
                Object newText = vs[3];
                if (text == null) {
                    return Primitive.ERROR_VALUE;
                }
                String str = text.toString();
                // A start past the end returns an empty string, not the original text. A start
                // exactly one past the last character already lands here.
                if (start > str.length()) {
                    return "";
                }
                // Keeps the first start-1 characters, appends newText, then resumes at
                // start+count-1, capped at the length. For "0123456789", 5, 4, "*" the prefix is
                // "0123" and the suffix starts at min(8, 10) = 8, giving "89", so the result is
                // "0123*89". For "1980", 3, 2, "99" the suffix starts at min(4, 4) = 4 and is
                // empty, giving "1999".
                return new StringBuffer().append("").append(str.substring(0, start - 1)).append(newText).append(str.substring(Math.min((start + count) - 1, str.length()))).toString();
            }
            return Primitive.ERROR_VALUE;
        }
        // Fewer than three or more than four arguments land here.
        return Primitive.ERROR_NAME;
    }

    public String getEN() {
        return "REPLACE(text, texttoreplace, replacetext): According to the specified string, some characters of the text will be replaced.\ntext:you want to replace some characters in the text\nregex:Specified string or regular expression.\nreplacetext:the text that will replace some characters in text.\nExample：\nREPLACE(\"abcd\", \"a\", \"re\")=\"rebcd\"。\nREPLACE(\"a**d\", \"**d\", \"rose\")=\"arose\"。\n\nREPLACE(old_text,start_num,num_chars,new_text): REPLACE replaces part of a text string, based on the number of characters you specify, with a different text string.\nOld_text is text in which you want to replace some characters.\nStart_num is the position of the character in old_text that you want to replace with new_text.\nNum_chars is the number of characters in old_text that you want REPLACE to replace with new_text.\nNew_text is the text that will replace characters in old_text.\n\nExample:\n   REPLACE(\"0123456789\",5,4,\"*\") = \"0123*89\"\n   REPLACE(\"1980\",3,2,\"99\") = \"1999\"";
    }

    public String getCN() {
        return "REPLACE(text, texttoreplace, replacetext):根据指定字符串，用其他文本来代替原始文本中的内容。\ntext：需要被替换部分字符的文本或单元格引用。\nregex：指定的字符串或正则表达式。\nreplacetext:需要替换部分旧文本的文本。\n示例：\nREPLACE(\"abcd\", \"a\", \"re\")等于\"rebcd\"。\nREPLACE(\"a**d\", \"**d\", \"rose\")等于\"arose\"。\nREPLACE(old_text,start_num,num_chars,new_text): 根据指定的字符数，用其他文本串来替换某个文本串中的部分内容。\nOld_text:需要被替换部分字符的文本或单元格引用。\nStart_num:需要用new_text来替换old_text中字符的起始位置。\nNum_chars:需要用new_text来替换old_text中字符的个数。\nNew_text:需要替换部分旧文本的文本。\n示例:\nREPLACE(\"0123456789\",5,4,\"*\")等于“0123*89”。\nREPLACE(\"1980\",3,2,\"99\")等于“1999”。";
    }

    public Function.Type getType() {
        return Function.TEXT;
    }
}
