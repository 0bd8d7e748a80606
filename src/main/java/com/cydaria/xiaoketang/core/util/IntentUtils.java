/*
 * One shared intent extra key, so the sender and the receiver use the same string.
 */
package com.cydaria.xiaoketang.core.util;

public class IntentUtils {

    /**
     * Extra of MainActivity's intent: the tab spec of the tab to show.
     */
    public static final String MAIN_FRAGEMENT = "mainFragment";
}
