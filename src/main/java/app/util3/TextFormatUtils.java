/*
 * Provides text helpers for zero-padding, HTML-to-span conversion, parsing and displaying numbers,
 * and cycle unit labels. It also checks digits, account names and phone numbers. The padding and
 * HTML methods have aliases that simply delegate.
 */
package app.util3;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 有关文本处理的工具类
 */
public class TextFormatUtils {

    /**
     * 将一位数增加前缀"0"，
     * 否则直接转为字符串
     */
    public static String padTwoDigits(int input) {
        // Values up to 9 get a leading zero: 5 gives "05", and 12 gives "12".
        return input > 9 ? (input + "") : ("0" + input);
    }

    public static String format2Num(int input) {
        return padTwoDigits(input);
    }

    public static String padZero(int input) {
        return padTwoDigits(input);
    }

    /**
     * The text with its HTML tags rendered, such as the font colour that search results mark
     * matches with; null for empty text.
     */
    public static SpannableString fromHtml(String html) {
        return TextUtils.isEmpty(html) ? null : new SpannableString(Html.fromHtml(html));
    }

    public static SpannableString toSpannable(String html) {
        return fromHtml(html);
    }

    /**
     * 当传入参数为空时返回0
     */
    public static float parseFloatOrZero(String input) {
        float result = 0;
        if (!TextUtils.isEmpty(input)) {
            // Non-numeric text is not caught, so Float.parseFloat throws NumberFormatException.
            result = Float.parseFloat(input);
        }
        return result;
    }

    public static SpannableString highlightRedText(String rawText) {
        if (!TextUtils.isEmpty(rawText)) {
            // The text must contain the opening red font tag, or arr1[1] throws. Example: "ab<font
            // color='red'>cd</font>ef" gives start 2, end 4 and the text "abcdef" with "cd" in
            // red. With several tags, only the first segment is coloured.
            String[] arr1 = rawText.split("<font color='red'>");
            int startIndex = arr1[0].length();
            String str2 = arr1[1];
            String[] arr2 = str2.split("</font>");
            int endIndex = arr1[0].length() + arr2[0].length();
            String result = rawText.replace("<font color='red'>", "")
                    .replace("</font>", "");
            SpannableString ss = new SpannableString(result);
            ss.setSpan(new ForegroundColorSpan(Color.RED), startIndex,
                    endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return ss;
        } else {
            return null;
        }
    }

    public static String floatToText(float value) {
        // Zero shows as empty text; other values use Float's own string form.
        return value == 0 ? "" : String.valueOf(value);
    }

    public static String getCycleUnit(Integer input) {
        if (input == null) {
            return "";
        } else {
            switch (input) {
                case 0:// 天
                    return "天";
                case 1:// 周
                    return "周";
                case 2:// 月
                    return "个月";
                case 3:// 年
                    return "年";
                // Codes outside 0 to 3 fall back to the month label.
                default:
                    return "月";
            }
        }
    }

    public static boolean isDigitsOnly(String amount) {
        // The pattern must match the whole string, so an empty string counts as digits; a null
        // argument throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(amount);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static boolean isValidAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        } else {
            String regex = "^[a-zA-Z][a-zA-Z0-9_-]{5,19}$";// 首字母为字母开头，且只可带字母、数字、下划线、减号，共6-20个长度
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(account);
            return matcher.matches();
        }
    }

    /**
     * 判断传入的字符串是否为null或空
     */
    public static boolean isBlankString(String s) {
        // Whitespace-only text also counts as blank.
        return null == s || s.trim().equals("");
    }


    /**
     * Description: 是否为11位的手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Checks only the trimmed length, not that the characters are digits.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.trim().length() == 11;
    }

    /**
     * Description: 移除手机号前的国家号
     */
    public static String removeCountryCode(String phoneNumber) {
        // Both the plus sign and the whole prefix are optional, and the anchor limits removal to
        // the start. Example: "+86123" and "86123" both give "123", while "+1123" is unchanged.
        String regex = "^((\\+{0,1}86){0,1})";
        Matcher matcher = Pattern.compile(regex).matcher(phoneNumber);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, "");// 替换
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
