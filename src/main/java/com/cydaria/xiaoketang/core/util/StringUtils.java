/*
 * Blank tests rely on trim, which drops only characters up to the space, so "\t\n" is blank but an
 * ideographic space U+3000 is not.
 */
package com.cydaria.xiaoketang.core.util;

public class StringUtils {

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
