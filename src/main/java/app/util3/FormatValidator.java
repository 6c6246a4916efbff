package app.util3;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of phone numbers and resident identity card numbers.
 */
public class FormatValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern LANDLINE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    /**
     * 11 digits starting 13 to 19.
     */
    public static boolean isMobilePhone(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isValidMobile(String phone) {
        return isMobilePhone(phone);
    }

    /**
     * A landline with its area code, as 020-12345678 or 02012345678.
     */
    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && LANDLINE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneOrLandline(String phone) {
        return isMobilePhone(phone) || isValidPhone(phone);
    }

    /**
     * 18 characters whose last is the check character of the first 17 digits, or the old 15
     * digits.
     */
    public static boolean isIdCard(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        String s = id.trim().toUpperCase();
        if (s.matches("\\d{15}")) {
            return true;
        }
        if (!s.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK.charAt(sum % 11) == s.charAt(17);
    }

    public static boolean isValidIdCard(String id) {
        return isIdCard(id);
    }
}
