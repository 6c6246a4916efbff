package org.java.tools.string;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * Null or of length 0.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
