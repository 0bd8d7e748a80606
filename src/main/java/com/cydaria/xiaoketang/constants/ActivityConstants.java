/*
 * Holds app-wide values for activities, including one mutable static counter.
 */
package com.cydaria.xiaoketang.constants;

public class ActivityConstants {

    /**
     * Next request code handed out to the main screen's tabs; each tab takes one and increments it.
     */
    public static int REQUEST_CODE_MAINACTIVITY = 100;
}
