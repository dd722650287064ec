/*
 * Converts between epoch millis and date text to the minute, and formats durations and intervals
 * as text or whole seconds.
 */
package com.dalrino.benbenuser.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Millis to "yyyy-MM-dd HH:mm".
     */
    public static String getCurrentTimeMillisecond(long millis) {
        // A new SimpleDateFormat per call, since instances of that class must not be shared across
        // threads. The device's default time zone applies.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Seconds to "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String secToTime(int seconds) {
        int hour = seconds / 3600;
        // For example, 3725 s gives hour 1, minute 125 / 60 = 2 and second 5, so the result is
        // 01:02:05.
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        // Below one hour the hours are left out, so 125 gives 02:05.
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * Whole seconds from start to end, both in millis.
     */
    public static long getTimeSecInterval(long start, long end) {
        // Integer division truncates toward zero, so 2999 ms gives 2.
        return (end - start) / 1000;
    }

    /**
     * "yyyy-MM-dd HH:mm" to millis; 0 when the text does not parse.
     */
    public static long parseTimeMillisecond(String dateStr) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(dateStr).getTime();
        } catch (ParseException e) {
            // Only ParseException is caught. Text with extra characters after the minutes still
            // parses, because parse reads from the start of the text.
            return 0;
        }
    }
}
