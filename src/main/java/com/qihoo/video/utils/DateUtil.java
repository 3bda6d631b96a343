/*
 * The static helpers share one piece of state, the server offset: setTimeDifference stores it, and
 * the server-time methods add or subtract it. Formatting and parsing build a new SimpleDateFormat
 * on each call, and calendar work uses the device's default time zone.
 */
package com.qihoo.video.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations. Timestamps are milliseconds; "server" times add the offset between the
 * server clock and this device that setTimeDifference records.
 */
public class DateUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Server time minus device time, shared by every caller; it is 0 until setTimeDifference runs,
     * so server and device times match until then.
     */
    private static long sTimeDifference = 0;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The time the given number of days from now.
     */
    public static long getFutureTime(long days) {
        // Adds fixed 24-hour days: 2 gives now plus 172,800,000.
        return getCurrentTime() + days * DAY;
    }

    /**
     * Today at the given hour, minute and second, device time.
     */
    public static long getTimeByHour(int hour, int minute, int second) {
        // Does not roll forward: an hour already past today gives an earlier time today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 of the next
        // day differ.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The day of a time as "yyyy-MM-dd", used as a section title.
     */
    public static String formaterTime(long time) {
        return formatDate(time, "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd HH:mm" to a timestamp; 0 when the text does not parse.
     */
    public static long dateToUnixTimestamp(String date) {
        // Null and unparsable text both give 0; parse stops after the pattern, so trailing text is
        // ignored.
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String unixTimestampToDate(long time) {
        return formatDate(time, DATE_PATTERN);
    }

    /**
     * Records the server's current time, as the offset from this device's clock.
     */
    public static void setTimeDifference(long serverTime) {
        // If the server is 60,000 ms ahead, the offset is 60,000: getCurrentTimestampInServer adds
        // it and getProofreadTimestamp subtracts it.
        sTimeDifference = serverTime - System.currentTimeMillis();
    }

    public static long getCurrentTimestampInServer() {
        return System.currentTimeMillis() + sTimeDifference;
    }

    public static String getCurrentDateInServer(String pattern) {
        return formatDate(getCurrentTimestampInServer(), pattern);
    }

    /**
     * A server time turned into device time, e.g. for an alarm.
     */
    public static long getProofreadTimestamp(long serverTime) {
        return serverTime - sTimeDifference;
    }

    /**
     * The weekday name of a date that starts with "yyyy-MM-dd"; the text itself if it does not.
     */
    public static String getStrDayOfWeek(String date) {
        // Null or shorter text comes back unchanged, as does text whose first ten characters fail
        // to parse; the name uses Locale.CHINA whatever the device locale.
        if (date == null || date.length() < 10) {
            return date;
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.substring(0, 10));
            return new SimpleDateFormat("EEEE", Locale.CHINA).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Milliseconds as "HH:mm:ss".
     */
    public static String formatVideoDuration(int millis) {
        // 3,725,000 ms is 3725 s and gives "01:02:05"; hours are not wrapped, so 100 hours prints
        // three digits.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String formatShortVideoDuration(int millis) {
        int seconds = millis / 1000;
        // Minutes are not wrapped: 3,725,000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Seconds as "H:mm:ss", for videos of an hour and more.
     */
    public static String formaShortVideoDuration3(Integer seconds) {
        // 3725 gives "1:02:05"; the Integer is unboxed for the arithmetic.
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
