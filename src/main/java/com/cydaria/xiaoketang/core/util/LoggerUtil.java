/*
 * Logs under one fixed tag; String.valueOf turns a null message into the text "null" before it
 * reaches Log.
 */
package com.cydaria.xiaoketang.core.util;

import android.util.Log;

public class LoggerUtil {

    private static final String TAG = "xiaoketang";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
