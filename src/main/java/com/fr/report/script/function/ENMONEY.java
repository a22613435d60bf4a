/*
 * Spells a numeric argument as an upper-case English money phrase; for 1234567.89 it gives ONE
 * MILLION TWO HUNDRED THIRTY FOUR THOUSAND FIVE HUNDRED SIXTY SEVEN AND CENTS EIGHTY NINE. run
 * picks the argument and hands it to MoneyToEnglish. MoneyToEnglish rounds the amount to cents and
 * peels off hundred-millions, millions, hundred-thousands, thousands, hundreds and units in turn.
 * NumberToEnglish turns each group, always between 1 and 99, into words. Amounts of one billion or
 * more come back as asterisks, and no state is kept between calls.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;
import com.fr.report.script.NormalFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;

public class ENMONEY extends NormalFunction{

    /**
     * Needs at least one argument, else the error marker is returned. Every argument is visited
     * and each BigDecimal or other Number overwrites the text, so the last numeric argument
     * decides the result; with no numeric argument the result is an empty string. Any exception
     * during conversion becomes the text ERROR!.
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
                    english = this.MoneyToEnglish((BigDecimal)obj);
                }catch(Exception e){
                    english = "ERROR!";
                }
            }

            // A BigDecimal is also a Number, so it is excluded here and keeps the exact
            // result from the branch above; other numbers go through doubleValue.
            else if(obj instanceof Number){
                try{
                    // new BigDecimal(double) keeps the full binary value, so 0.1 arrives as a long
                    // fraction just above 0.1; the rounding to two places in MoneyToEnglish brings
                    // it back, giving ZERO AND CENTS TEN.
                    english = this.MoneyToEnglish(new BigDecimal(((Number)obj).doubleValue()));
                }catch(Exception e){
                    english = "ERROR!";
                }
            }

        }

        return english;
    }//end run


    /**
     * Returns null for null. Each block below divides by a power of ten rounding down, spells the
     * quotient, then subtracts what it spelled, so leftoff always holds the part not yet written.
     */
    private String MoneyToEnglish(BigDecimal money) throws Exception{

        int i;
        String moneystr, result;
        int integerCount = 0, pointIdx = 0, decimalCount = 0;
        int million = 0, thousands = 0, hundreds = 0, units = 0;
        result = "";

        if(money == null){
            return null;
        }
        // A negative amount is spelled as its size after MINUS.
        if(money.signum() < 0){
            return "MINUS " + MoneyToEnglish(money.negate());
        }

        // integerCount and decimalCount count the characters before and after the point in the
        // unrounded text; they are used only to size the asterisk output.
        moneystr = money.toString().trim();
        integerCount = moneystr.length();

        pointIdx = moneystr.indexOf(".");
        if(pointIdx > 0){
            decimalCount= integerCount - pointIdx - 1;
            integerCount = integerCount - decimalCount - 1;
        }else decimalCount = 0;

        BigDecimal leftoff;
        BigDecimal a = new BigDecimal(100000000);
        // All splitting works on this rounded copy, so 12.345 is handled as 12.35 and 0.995 as
        // 1.00, which is spelled ONE with no cents.
        BigDecimal temp = money.setScale(2, BigDecimal.ROUND_HALF_UP);

        //十亿以上的金额，一律用星号表示
        million = temp.divide(a, 0,  BigDecimal.ROUND_DOWN).intValue();
        // For 1234567890.5 the text has ten characters before the point and one after, giving
        // **********.*; when there is no point, the asterisks are still followed by a dot.
        if(million >9){
            for(i=1;i<=integerCount;i++){
                result = result + "*";
            }
            result = result + ".";
            for(i=1;i<=decimalCount;i++){
                result = result + "*";
            }
            return result;
        }


        //英文单位：HUNDRED(百)　MILLION(百万)　THOUSAND(千)　HUNDRED(百)
        boolean hundredtemp = false;
        if(million > 0){
            result = result + NumberToEnglish(new BigDecimal(million)) + " HUNDRED ";
            hundredtemp = true;
        }
        // million is at most 9 here, so million*100000000 is at most 900000000 and the int product
        // stays in range.
        leftoff = temp.add(new BigDecimal(million*100000000).negate());

        a = new BigDecimal(1000000);

        // The variable is reused for the millions, 0 to 99; MILLION is written if either this part
        // or the hundred-millions digit is non-zero, so 200000000 reads TWO HUNDRED MILLION.
        million = leftoff.divide(a, 0, BigDecimal.ROUND_DOWN).intValue();
        boolean milliontemp = false;
        if(million > 0){
            result = result + NumberToEnglish(new BigDecimal(million)) + " ";
            milliontemp = true;
        }
        if(hundredtemp == true || milliontemp == true){
            result = result + "MILLION ";
        }

        leftoff = leftoff.add(new BigDecimal(million*1000000).negate());

        a = new BigDecimal(100000);
        boolean hundtemp = false;
        // Hundreds of thousands, 0 to 9; THOUSAND follows the 0 to 99 thousands part if either is
        // non-zero, mirroring the millions step.
        hundreds = leftoff.divide(a, 0, BigDecimal.ROUND_DOWN).intValue();
        if(hundreds > 0){
            result = result + NumberToEnglish(new BigDecimal(hundreds)) + " HUNDRED ";
            hundtemp = true;
        }
        leftoff = leftoff.add(new BigDecimal(hundreds*100000).negate());

        a = new BigDecimal(1000);
        thousands = leftoff.divide(a, 0, BigDecimal.ROUND_DOWN).intValue();
        boolean thoutmp = false;
        if(thousands >0){
            result = result + NumberToEnglish(new BigDecimal(thousands)) + " ";
            thoutmp = true;
        }
        if(hundtemp == true || thoutmp== true){
            result = result + "THOUSAND ";
        }

        leftoff = leftoff.add(new BigDecimal(thousands*1000).negate());

        a = new BigDecimal(100);
        hundreds = leftoff.divide(a, 0,  BigDecimal.ROUND_DOWN).intValue();
        if(hundreds > 0){
            result = result + NumberToEnglish(new BigDecimal(hundreds)) + " HUNDRED ";
        }
        leftoff = leftoff.add(new BigDecimal(hundreds*100).negate());

        a = new BigDecimal(1);
        // The last two digits form one group of 0 to 99, so 67 becomes SIXTY SEVEN rather than two
        // separate words.
        units = leftoff.divide(a, 0,  BigDecimal.ROUND_DOWN).intValue();
        if(units > 0){
            result = result + NumberToEnglish(new BigDecimal(units));
        }

        // An integer part of zero is written as ZERO, so 0.5 starts with ZERO before the cents.
        if(result.trim().length() == 0){
            result = "ZERO";
        }

        // Since temp has two decimal places, leftoff now holds only the fraction, 0.00 to 0.99.
        leftoff = leftoff.add(new BigDecimal(units).negate());
        // Only a positive remainder is spelled.
        if(leftoff.compareTo(new BigDecimal(0)) > 0){
            result = result + " AND CENTS ";
            a = new BigDecimal(100);
            // Multiplying the two-place fraction by 100 gives a whole number of cents from 1 to
            // 99, which NumberToEnglish can spell.
            leftoff = leftoff.multiply(a);

            a = new BigDecimal(1);
            // Cents are rounded half up to whole numbers, so 0.495 gives 50 cents; the amount
            // was already rounded to cents above, so a full hundred carries into the units.
            leftoff = leftoff.divide(a, 0, BigDecimal.ROUND_HALF_UP);
            result = result + NumberToEnglish(leftoff);
        }

        return result;
    }

    /**
     * intValue drops any fraction. From 20 up, integer division finds the decade (67 / 10 * 10 =
     * 60) and the rest is the unit (7); below 20 the whole value goes to the units switch, which
     * has words for 1 to 19. Zero yields an empty string, and a round tens value such as 30 keeps
     * a trailing space.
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
            if(result.trim().length() > 0)
                result = result + " ";
        }else{
            unit = NumberToEnglish;
        }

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

    @Override
    public Function.Type getType() {
        return Function.TEXT;
    }

    /**
     * Chinese help text for the function; getEN below returns an empty string.
     */
    public String getCN() {
        return "ENMONEY(value):" +
                "将给定的BigDemical类型的数字转换成英文金额字符串。" + '\n' +
                "示例：" + '\n' +
                "ENMONEY(23.49)等于TWENTY。";
    }

    public String getEN() {
        return "";
    }

}
