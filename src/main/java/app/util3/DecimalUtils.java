/*
 * Converts and formats numeric text and floats for amounts, counts, discounts and percentages.
 * Most text inputs treat null or empty as zero and go through BigDecimal. Methods ending in 2 fix
 * two decimal places, while add, subtract and multiply keep the exact scale. The float and double
 * formatters use DecimalFormat patterns instead. calculateAmount is built on divide and multiply2,
 * and the later money and count formatters delegate to toDecimal and formatFloat.
 */
package app.util3;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {

    /**
     * toRound
     */
    public static String formatRounded(String newValue) {
        // Rounds to a whole number before formatting, so both decimals are always zero: "2.5"
        // gives "3.00" and "-2.5" gives "-2.00", because Math.round rounds halves toward positive
        // infinity. Null or non-numeric text throws from parseDouble.
        DecimalFormat df = new DecimalFormat("0.00");
        double v = Double.parseDouble(newValue);
        double v1 = Math.round(v);
        String s = df.format(v1);
        return s;
    }

    public static String multiply2(String a, String b) {
        if (a == null || "".equals(a)) {
            a = "0";
        }
        if (b == null || "".equals(b)) {
            b = "0";
        }
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        // The exact product is rounded half up to two places, so "1.005" times "1" gives "1.01".
        BigDecimal c = (bigDecimalA.multiply(bigDecimalB)).setScale(2, BigDecimal.ROUND_HALF_UP);

        return String.valueOf(c);
    }

    public static String add2(String a, String b) {
        if (a == null || "".equals(a)) {
            a = "0";
        }
        if (b == null || "".equals(b)) {
            b = "0";
        }
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        // Unlike multiply2, the sum is cut toward zero at two places: "0.005" plus "0.009" gives
        // "0.01", and "-1.239" plus "0" gives "-1.23".
        BigDecimal c = bigDecimalA.add(bigDecimalB).setScale(2, BigDecimal.ROUND_DOWN);

        return String.valueOf(c);
    }

    public static String subtract2(String a, String b) {
        if (a == null || "".equals(a)) {
            a = "0";
        }
        if (b == null || "".equals(b)) {
            b = "0";
        }
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        BigDecimal c = bigDecimalA.subtract(bigDecimalB).setScale(2, BigDecimal.ROUND_DOWN);

        return String.valueOf(c);
    }

    public static String divide(String value1, String value2) {
        if (value1 == null || "".equals(value1)) {
            value1 = "0";
        }
        // A null, empty or zero divisor returns "0" without dividing. Otherwise the quotient is a
        // double with no fixed scale, so "1" over "3" gives "0.3333333333333333".
        if (value2 == null || "".equals(value2) || Double.parseDouble(value2) == 0) {
            return "0";
        }
        double v1 = Double.parseDouble(value1);
        double v2 = Double.parseDouble(value2);
        // BigDecimal.valueOf uses the double's shortest decimal text, so 1 divided by 10 yields "0.1".
        BigDecimal result = BigDecimal.valueOf(v1 / v2);
        return String.valueOf(result);
    }

    public static String formatWhole(double value) {
        // DecimalFormat rounds half to even by default, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat("0");
        String s = df.format(value);
        return s;
    }

    public static String formatWholeString(String value) {
        // The text passes through float first, so long values lose digits before formatting.
        float f = Float.parseFloat(value);
        DecimalFormat df = new DecimalFormat("0");
        String s = df.format(f);
        return s;
    }

    public static String formatOneDecimal(float value) {
        DecimalFormat df = new DecimalFormat("0.0");
        String s = df.format(value);
        return s;
    }

    public static String formatTwoDecimals(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        String s = df.format(value);
        return s;
    }

    public static String formatTwoDecimalsFloat(float value) {
        DecimalFormat df = new DecimalFormat("0.00");
        String s = df.format(value);
        return s;
    }

    public static float maxOfBoth(float[] darray1, float[] darray2) {
        // Each array's maximum starts from its first element, so both arrays need at least one
        // element. On a tie the second array's value is returned.
        float maxNumber1 = darray1[0];
        for (int i = 1; i < darray1.length; i++) {
            if (darray1[i] > maxNumber1) {
                maxNumber1 = darray1[i];
            }
        }
        float maxNumber2 = darray2[0];
        for (int i = 1; i < darray2.length; i++) {
            if (darray2[i] > maxNumber2) {
                maxNumber2 = darray2[i];
            }
        }
        if (maxNumber1 > maxNumber2) {
            return maxNumber1;
        } else {
            return maxNumber2;
        }
    }

    /**
     * 保留两小数点
     */
    public static String formatFloat(Float f) {
        if (f == null) {
            return "0";
        }
        int a = f.intValue();
        String b = "";
        // Whole values print without decimals, so 3.0 gives "3".
        if (f - a == 0) {
            b = a + "";
        } else {
            // Rounds to two places and then parses back to float so that trailing zeros drop: 2.50
            // gives "2.5" and 1.234 gives "1.23".
            b = Float.parseFloat(new DecimalFormat("#0.00").format(f)) + "";
        }
        return b;
    }

    /**
     * 小数点保留两位，补零
     */
    public static String calculateAmount(String unitPrice, String salePrice, String targetCount) {
        if (TextUtils.isEmpty(unitPrice) || Float.parseFloat(unitPrice) == 0) {
            unitPrice = "0";
        }
        if (TextUtils.isEmpty(targetCount) || Float.parseFloat(targetCount) == 0) {
            targetCount = "1";
        }

        String amount;
        // Without a sale price the amount is unit price times count. Otherwise the sale price is
        // read as a discount out of ten: "8" with unit "50" and count "2" gives "0.8" times
        // "100.00", which is "80.00".
        if (TextUtils.isEmpty(salePrice) || Float.parseFloat(salePrice) == 0) {
            amount = multiply2(unitPrice, targetCount);
        } else {
            amount = multiply2(DecimalUtils.divide(salePrice, "10"), DecimalUtils.multiply2(unitPrice, targetCount));
        }
        if (TextUtils.isEmpty(amount) || Float.parseFloat(amount) == 0) {
            amount = "0.00";
        }
        return amount;
    }

    public static float subtractFloats(float amount1, float amount2) {
        // Works on each float's shortest decimal text, so 0.3f minus 0.1f is computed as exactly
        // 0.2 before it converts back to float.
        BigDecimal bigDecimal1 = new BigDecimal(Float.toString(amount1));
        BigDecimal bigDecimal2 = new BigDecimal(Float.toString(amount2));
        return bigDecimal1.subtract(bigDecimal2).floatValue();
    }

    /**
     * 计算百分比
     * <p>百分比=(A÷B) × 100%
     * <p>四舍五入
     *
     * @param field1 被除数
     * @param field2 除数
     */
    public static float percentage(String field1, String field2) {
        // Empty or "null" input becomes 0. The divisor is replaced by 1 for empty, "null" or any
        // text whose value is zero, such as "0" or "0.00".
        if (TextUtils.isEmpty(field1) || "null".equals(field1)) {
            field1 = "0.0";
        }
        BigDecimal b1 = new BigDecimal(field1);

        if (TextUtils.isEmpty(field2) || "null".equals(field2) || new BigDecimal(field2).signum() == 0) {
            field2 = "1";
        }
        BigDecimal b2 = new BigDecimal(field2);

        BigDecimal b3 = new BigDecimal("100");
        // Divides to two places, rounding half up, before multiplying by 100, so the result has
        // whole-percent steps: 1 over 3 gives 0.33, then 33.00, returned as 33.0, and 2 over 3
        // gives 67.0.
        return Float.parseFloat(b1.divide(b2, 2, BigDecimal.ROUND_HALF_UP).multiply(b3).toString());
    }

    /**
     * 去除末尾0
     *
     * @param s 字符串
     */
    public static String stripTrailingZeros(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Only text with a dot after its first character is changed, so "100" keeps its zeros and
        // ".50" is returned unchanged.
        if (s.indexOf(".") > 0) {
            // The lazy quantifier still removes the whole run of zeros because the pattern is
            // anchored at the end: "12.500" becomes "12.5", and "12.000" becomes "12.", whose dot
            // the next line removes.
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    private static BigDecimal toDecimal(String s) {
        // Text that is blank after trimming counts as zero; any other text must parse as a
        // BigDecimal or the constructor throws.
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    /**
     * Exact sum, difference and product, unlike add2/subtract2/multiply2 which keep two places.
     * Null or empty is 0.
     */
    public static String add(String a, String b) {
        // toPlainString avoids exponent notation, so "1E+3" plus "0" prints "1000".
        return toDecimal(a).add(toDecimal(b)).toPlainString();
    }

    public static String subtract(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b)).toPlainString();
    }

    public static String multiply(String a, String b) {
        return toDecimal(a).multiply(toDecimal(b)).toPlainString();
    }

    /**
     * Amounts print with two decimals: "12.5" gives "12.50". Null or empty gives "0.00".
     */
    public static String formatMoney(String value) {
        return toDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatPrice(float value) {
        // Float.toString turns 0.1f into "0.1", which then prints as "0.10"; exponent text such as
        // "1.0E10" is also accepted by BigDecimal.
        return formatMoney(Float.toString(value));
    }

    /**
     * Counts print like formatFloat: 3.0 gives "3", 2.50 gives "2.5".
     */
    public static String formatNum(float value) {
        return formatFloat(value);
    }

    public static String formatNumber(Float value) {
        return formatFloat(value);
    }

    /**
     * A discount out of ten, as in "8.5折".
     */
    public static String formatDiscount(float value) {
        return formatFloat(value) + "折";
    }

    /**
     * Rounds to two places through the float's decimal text, so 2.9999998f gives "3.00".
     */
    public static String roundNum(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * A number text without its trailing zeros, as in "12345.0" to "12345".
     */
    public static String format(String value) {
        return stripTrailingZeros(value);
    }

    public static String padTwoDigits(int i) {
        // Any value below 10, negatives included, gets a leading zero: 7 gives "07", 10 gives "10"
        // and -5 gives "0-5".
        if (i < 10) {
            return "0" + i;
        } else {
            return "" + i;
        }
    }
}
