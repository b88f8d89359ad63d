package com.zalralor.helpers;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the backend's dates ("yyyy-MM-dd HH:mm:ss", or just "yyyy-MM-dd") and formats them.
 */
public class DateUtil {
    /**
     * Tried in order, longest first. parse stops when the pattern ends, so "yyyy-MM-dd" would
     * accept "2020-01-02 10:30:00" and drop the time.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The date, or null when the text is no date. */
    public static Date getDateFromDateStr(String text) {
        if (Utils.isEmpty(text)) {
            return null;
        }
        for (String format : FORMATS) {
            try {
                // A new formatter on each try, since SimpleDateFormat is not thread-safe.
                // Locale.US keeps the parsing independent of the device locale.
                return new SimpleDateFormat(format, Locale.US).parse(text.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Milliseconds since the epoch, or null. */
    public static Long getEventTime(String text) {
        Date date = getDateFromDateStr(text);
        return date == null ? null : date.getTime();
    }

    /** The date in the given pattern, or "" when the text is no date. */
    public static String getDateTimeFormatted(String text, String pattern) {
        Date date = getDateFromDateStr(text);
        // The output, unlike the parsing, uses the device locale.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** "5 minutes ago" and the like, or "" when the text is no date. */
    public static String getTimeElapsed(String text) {
        Date date = getDateFromDateStr(text);
        if (date == null) {
            return "";
        }
        // Minute resolution, so spans under a minute are not shown in seconds. Dates in the future
        // read as "in …".
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
