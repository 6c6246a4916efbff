/*
 * Returns a copy of a flat name/value header array with a User-agent pair appended. Its value is
 * the fixed SDK token followed by each extra, with a semicolon before each one.
 */
package useragent;

import java.util.Arrays;

/**
 * 用户代理
 *
 */

public final class UserAgent {

    public static String[] appendUserAgent(String[] header, String... extras) {
        // The copy is two slots longer to hold the added name and value, and header must not be
        // null.
        String[] result = Arrays.copyOf(header, header.length + 2);
        result[header.length] = "User-agent";
        if (extras != null && extras.length != 0) {
            StringBuilder builder = new StringBuilder("sls-android-sdk/2.7.0");
            String[] extraValues = extras;
            int count = extras.length;

            for (int index = 0; index < count; ++index) {
                String extra = extraValues[index];
                builder.append(";");
                builder.append(extra);
            }

            // Example: extras {"a","b"} give the token followed by ";a;b".
            result[header.length + 1] = builder.substring(0, builder.length());
        } else {
            result[header.length + 1] = "sls-android-sdk/2.7.0";
        }

        return result;
    }
}
