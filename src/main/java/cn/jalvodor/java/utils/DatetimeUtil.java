package cn.jalvodor.java.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date/time display helpers.
 */
public class DatetimeUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Formats a Unix timestamp in seconds, e.g. 1400000000 gives "2014-05-14 00:53" (UTC+8).
     */
    public static String convertDateTime(int seconds) {
        return convertDateTime(seconds * 1000L);
    }

    /**
     * Formats a time in milliseconds as "yyyy-MM-dd HH:mm" in the default time zone.
     */
    public static String convertDateTime(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
