/*
 * Spells a BigDecimal argument from 1 to 99 in upper-case English words, as in TWENTY THREE for
 * 23. run picks the argument and NumberToEnglish builds the words from a tens switch and a units
 * switch; nothing is shared between calls.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;

public class ENNUMBER extends NormalFunction {
     /**
      * Needs at least one argument, else the error marker is returned. Only BigDecimal arguments
      * are converted, and each one overwrites the text, so the last one wins. Arguments of any
      * other type, other Number types included, are skipped, so with none the result is an empty
      * string. An exception during conversion becomes ERROR!.
      */
     @Override
    public Object run(Object[] para) {
        String english = "";

        if (para.length < 1) {
            return Primitive.ERROR_NAME;
        }

        for(int i=0; i<para.length; i++){

            Object obj = para[i];

            if(obj instanceof BigDecimal){
                try{
                    english = this.NumberToEnglish((BigDecimal)obj);
                }catch(Exception e){
                    english = "ERROR!";
                }
            }

        }

        return english;
    }//end run

    /**
     * intValue truncates the fraction, so 23.9 is spelled TWENTY THREE. From 20 up, integer
     * division finds the decade (47 / 10 * 10 = 40) and the rest is the unit (7); below 20 the
     * whole value goes to the units switch, which holds words for 1 to 19.
     */
    private String NumberToEnglish(BigDecimal money) throws Exception{
        String result;
        result = "";
        int decade, unit;
        int NumberToEnglish;

        NumberToEnglish = money.intValue();
        if(NumberToEnglish >= 20){
            decade = NumberToEnglish / 10 * 10;
            unit = NumberToEnglish - decade;
            switch(decade){
                case 20:
                    result = "TWENTY";
                    break;
                case 30:
                    result = "THIRTY";
                    break;
                case 40:
                    result = "FORTY";
                    break;
                case 50:
                    result = "FIFTY";
                    break;
                case 60:
                    result = "SIXTY";
                    break;
                case 70:
                    result = "SEVENTY";
                    break;
                case 80:
                    result = "EIGHTY";
                    break;
                case 90:
                    result = "NINETY";
                    break;
            }
            // The space separates the tens word from a following unit; for a round value such as
            // 40 it stays at the end, giving FORTY plus a space.
            if(result.trim().length() > 0)
                result = result + " ";
        }else{
            unit = NumberToEnglish;
        }

        // A value with no matching case, such as 0 or any negative number, adds nothing, so 0 and
        // -5 both return an empty string.
        switch(unit){
            case 1:
                result = result + "ONE";
                break;
            case 2:
                result = result + "TWO";
                break;
            case 3:
                result = result + "THREE";
                break;
            case 4:
                result = result + "FOUR";
                break;
            case 5:
                result = result + "FIVE";
                break;
            case 6:
                result = result + "SIX";
                break;
            case 7:
                result = result + "SEVEN";
                break;
            case 8:
                result = result + "EIGHT";
                break;
            case 9:
                result = result + "NINE";
                break;
            case 10:
                result = result + "TEN";
                break;
            case 11:
                result = result + "ELEVEN";
                break;
            case 12:
                result = result + "TWELVE";
                break;
            case 13:
                result = result + "THIRTEEN";
                break;
            case 14:
                result = result + "FOURTEEN";
                break;
            case 15:
                result = result + "FIFTEEN";
                break;
            case 16:
                result = result + "SIXTEEN";
                break;
            case 17:
                result = result + "SEVENTEEN";
                break;
            case 18:
                result = result + "EIGHTEEN";
                break;
            case 19:
                result = result + "NINETEEN";
                break;
        }

        return result;
    }

    public Type getType() {
        return Function.TEXT;
    }

    /**
     * Chinese help text only; getEN returns an empty string.
     */
    public String getCN() {
        return "ENNUMBER(value):" +
                "将给定的BigDecimal类型的数字转化成英文金额的字符串。";
    }

    public String getEN() {
        return "";
    }

}
