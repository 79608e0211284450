package com.dorvolio.live.client.impl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and parses dates with the server's patterns, in the default time zone.
 */
public final class DateTimeUtils {

    /** The server's date and time pattern. */
    public static final String DEFAULT_PATTERN = "yyyy.MM.dd HH:mm:ss";

    private DateTimeUtils() {
    }

    /**
     * @return the date in {@link #DEFAULT_PATTERN}, or null for null
     */
    public static String fromDateTime(Date date) {
        return fromDateTime(date, DEFAULT_PATTERN);
    }

    /**
     * @return the date in the given pattern, or null for null
     */
    public static String fromDateTime(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : null;
    }

    public static Date toDateTime(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }
}
