/*
 * Date text helpers that use fixed patterns in Locale.US, so digits are always ASCII; times are in
 * the device's default time zone.
 */
package com.cydaria.xiaoketang.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatToString() {
        // SimpleDateFormat is not thread-safe, so each call builds its own instead of sharing a
        // static one.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text; null when it is neither.
     */
    public static Date formatDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Parsing is lenient and reads from the start, so text after the seconds is ignored
            // and a month of 13 rolls into the next year; text with only a date fails here and
            // falls through to the second pattern.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * Milliseconds from earlier to later.
     */
    public static long getDiffMillis(Date earlier, Date later) {
        // Negative when later is before earlier; a null argument throws NullPointerException.
        return later.getTime() - earlier.getTime();
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
