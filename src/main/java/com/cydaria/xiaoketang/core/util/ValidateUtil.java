/*
 * Format checks on whole strings: matches() must cover the full text, so a partial match fails.
 */
package com.cydaria.xiaoketang.core.util;

import java.util.regex.Pattern;

public class ValidateUtil {

    private static final Pattern NUMBER = Pattern.compile("[0-9]+");
    /** 11 digits starting with 1. */
    private static final Pattern PHONE_NO = Pattern.compile("1[0-9]{10}");

    /**
     * True for one or more digits only.
     */
    public static boolean isNumber(String str) {
        // "0012" passes, while "", "-1" and "1.5" fail.
        return str != null && NUMBER.matcher(str).matches();
    }

    public static boolean isPhoneNo(String mobile) {
        return mobile != null && PHONE_NO.matcher(mobile).matches();
    }

    /**
     * A password has 6 to 16 characters.
     */
    public static boolean verifyPasswdFormat(String password) {
        // Counts UTF-16 chars, so every character, spaces included, counts toward the limit of 6
        // to 16.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    public static boolean isEmpty(String str) {
        // Same rule as StringUtils.isBlank.
        return str == null || str.trim().length() == 0;
    }
}
