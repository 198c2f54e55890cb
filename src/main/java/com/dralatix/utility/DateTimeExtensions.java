package com.dralatix.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dralatix.application.QMApplication;
import com.dralatix.quickstart.localization.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers. Stored event dates are "yyyy-MM-dd", stored times "HH:mm:ss" and
 * numeric times Unix seconds. Dates and times are read and written in the event time zone (the
 * "globalTimeZone" preference) when one is set, else in the device's zone.
 */
public class DateTimeExtensions {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    static final String TIME_PATTERN_12_HOUR = "h:mm a";
    static final String TIME_PATTERN_24_HOUR = "HH:mm";
    static final String PREF_GLOBAL_TIME_ZONE = "globalTimeZone";

    static final long SECONDS_PER_MINUTE = 60L;
    static final long SECONDS_PER_HOUR = 60L * SECONDS_PER_MINUTE;
    static final long SECONDS_PER_DAY = 24L * SECONDS_PER_HOUR;
    static final long RELATIVE_TIME_LIMIT_DAYS = 7L;

    /**
     * Patterns tried, in order, for dates given as text.
     */
    private static final String[] DATE_INPUT_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            DATE_PATTERN,
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss Z",
            "yyyy/MM/dd",
            "MM/dd/yyyy"
    };

    private DateTimeExtensions() {
    }

    /**
     * Formats a Unix time in seconds with pattern.
     */
    public static String formatTime(long unixSeconds, String pattern) {
        return newFormat(pattern).format(new Date(unixSeconds * 1000L));
    }

    public static String formatTime(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return newFormat(pattern).format(date);
    }

    /**
     * Turns a stored time ("HH:mm:ss" or "HH:mm") into display form, 12- or 24-hour as the device
     * is set. Text that is no time is returned unchanged; null gives "".
     */
    public static String formatTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date parsed = parse(time.trim(), TIME_PATTERN, "H:mm:ss", "H:mm");
        if (parsed == null) {
            return time;
        }
        SimpleDateFormat output = new SimpleDateFormat(getCurrentTimeFormat(QMApplication.context), Locale.getDefault());
        output.setTimeZone(TimeZone.getTimeZone("UTC"));
        return output.format(parsed);
    }

    /**
     * Re-formats a stored date ("yyyy-MM-dd", also a few other common forms) with outPattern.
     * Text that is no date is returned unchanged; null gives "".
     */
    public static String formatDateString(String date, String outPattern) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        for (String pattern : DATE_INPUT_PATTERNS) {
            SimpleDateFormat input = newFormat(pattern, pattern.startsWith("EEE") ? Locale.US : Locale.getDefault());
            input.setLenient(false);
            try {
                Date parsed = input.parse(date.trim());
                return newFormat(outPattern).format(parsed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return date;
    }

    /**
     * Re-formats value from fromPattern to toPattern; value is returned unchanged when it does
     * not match fromPattern.
     */
    public static String convertDateStringFormat(String value, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            Date parsed = newFormat(fromPattern).parse(value.trim());
            return newFormat(toPattern).format(parsed);
        } catch (ParseException e) {
            return value;
        }
    }

    /**
     * Unix seconds of a stored date ("yyyy-MM-dd") at a time read with timePattern; 0 when either
     * cannot be read.
     */
    public static long convertToUnixTimestamp(String time, String date, String timePattern) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            Date parsed = newFormat(DATE_PATTERN + " " + timePattern).parse(date.trim() + " " + time.trim());
            return parsed.getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDateString() {
        return newFormat(DATE_PATTERN).format(new Date());
    }

    /**
     * "HH:mm" when the device uses the 24-hour clock, else "h:mm a".
     */
    public static String getCurrentTimeFormat(Context context) {
        Context ctx = context != null ? context : QMApplication.context;
        boolean is24Hour = ctx != null && DateFormat.is24HourFormat(ctx);
        return is24Hour ? TIME_PATTERN_24_HOUR : TIME_PATTERN_12_HOUR;
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * A duration in seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String getTimeString(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * How long ago a Unix time was ("5 minutes ago") for the last week, else the date formatted
     * with pattern.
     */
    public static String showDelayedTimeFromDateTimeForActivityFeed(long unixSeconds, String pattern) {
        long now = System.currentTimeMillis() / 1000L;
        long delay = now - unixSeconds;
        if (unixSeconds <= 0 || delay < 0 || delay >= RELATIVE_TIME_LIMIT_DAYS * SECONDS_PER_DAY) {
            return formatTime(unixSeconds, pattern);
        }
        if (delay < SECONDS_PER_MINUTE) {
            return delay == 1
                    ? L.getString(L.LABEL_SECOND_AGO, "{0} second ago", String.valueOf(delay))
                    : L.getString(L.LABEL_SECONDS_AGO, "{0} seconds ago", String.valueOf(delay));
        }
        if (delay < SECONDS_PER_HOUR) {
            long minutes = delay / SECONDS_PER_MINUTE;
            return minutes == 1
                    ? L.getString(L.LABEL_MINUTE_AGO, "{0} minute ago", String.valueOf(minutes))
                    : L.getString(L.LABEL_MINUTES_AGO, "{0} minutes ago", String.valueOf(minutes));
        }
        if (delay < SECONDS_PER_DAY) {
            long hours = delay / SECONDS_PER_HOUR;
            return hours == 1
                    ? L.getString(L.LABEL_HOUR_AGO, "{0} hour ago", String.valueOf(hours))
                    : L.getString(L.LABEL_HOURS_AGO, "{0} hours ago", String.valueOf(hours));
        }
        long days = delay / SECONDS_PER_DAY;
        return days == 1
                ? L.getString(L.LABEL_DAY_AGO, "{0} day ago", String.valueOf(days))
                : L.getString(L.LABEL_DAYS_AGO, "{0} days ago", String.valueOf(days));
    }

    /**
     * As showDelayedTimeFromDateTimeForActivityFeed for a Unix time given as text; "" when the
     * text is no number.
     */
    public static String showDelayedTimeFromDateTime(String unixSecondsText, String pattern) {
        if (TextUtils.isEmpty(unixSecondsText)) {
            return "";
        }
        try {
            return showDelayedTimeFromDateTimeForActivityFeed(Long.parseLong(unixSecondsText.trim()), pattern);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * A date range from two "yyyy-MM-dd" dates, e.g. "Apr 1 - 3, 2015", "Apr 30 - May 2, 2015",
     * "Dec 30, 2015 - Jan 2, 2016" or "Apr 1, 2015". Throws NumberFormatException when a date
     * cannot be read.
     */
    public static String mergeDateString(String startDate, String endDate, Locale locale) {
        Calendar start = parseDateParts(startDate);
        Calendar end = TextUtils.isEmpty(endDate) ? start : parseDateParts(endDate);
        Locale outLocale = locale != null ? locale : Locale.getDefault();
        SimpleDateFormat monthDay = new SimpleDateFormat("MMM d", outLocale);
        SimpleDateFormat monthDayYear = new SimpleDateFormat("MMM d, yyyy", outLocale);
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        if (startYear != endYear) {
            return monthDayYear.format(start.getTime()) + " - " + monthDayYear.format(end.getTime());
        }
        if (start.get(Calendar.MONTH) != end.get(Calendar.MONTH)) {
            return monthDay.format(start.getTime()) + " - " + monthDayYear.format(end.getTime());
        }
        if (start.get(Calendar.DAY_OF_MONTH) != end.get(Calendar.DAY_OF_MONTH)) {
            return monthDay.format(start.getTime()) + " - " + end.get(Calendar.DAY_OF_MONTH) + ", " + endYear;
        }
        return monthDayYear.format(start.getTime());
    }

    private static Calendar parseDateParts(String date) {
        if (date == null) {
            throw new NumberFormatException("No date");
        }
        String[] parts = date.trim().split("[-/ T]");
        if (parts.length < 3) {
            throw new NumberFormatException("Not a yyyy-MM-dd date: " + date);
        }
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        return new GregorianCalendar(year, month - 1, day);
    }

    private static Date parse(String text, String... patterns) {
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static SimpleDateFormat newFormat(String pattern) {
        return newFormat(pattern, Locale.getDefault());
    }

    private static SimpleDateFormat newFormat(String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(getTimeZone());
        return format;
    }

    /**
     * The event time zone from the "globalTimeZone" preference, else the device's.
     */
    static TimeZone getTimeZone() {
        if (QMApplication.context != null) {
            try {
                String zoneId = new QMSPManagerImpl(QMApplication.context).getStringSharedPreferences(PREF_GLOBAL_TIME_ZONE, "");
                if (!TextUtils.isEmpty(zoneId)) {
                    TimeZone zone = TimeZone.getTimeZone(zoneId);
                    // Unknown ids come back as GMT.
                    if (!"GMT".equals(zone.getID()) || zoneId.startsWith("GMT") || zoneId.equals("UTC")) {
                        return zone;
                    }
                }
            } catch (Exception e) {
                // fall back to the device's zone
            }
        }
        return TimeZone.getDefault();
    }
}
