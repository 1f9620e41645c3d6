/*
 * Static date and time helpers built on SimpleDateFormat with a Russian locale. They format and
 * parse with an optional UTC zone, turn full UTC timestamps into epoch-millisecond strings, and
 * format clock-style durations. Each call creates its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package ru.welsavia.channelone.tv1player.util;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {

    public static final Locale LOCALE_RU = new Locale("ru");

    private static final String DATEFORMAT = "HH:mm:ss";

    public static final String UTC_FULL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Nullable
    public static String dateToString(Date date, String format, boolean isUtc) {
        // Any formatting error, such as an invalid pattern, is logged and yields null.
        String result = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, LOCALE_RU);
            if (isUtc) {
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            result = simpleDateFormat.format(date);
        } catch (Exception e) {
            Loggi.e("Date to string format error: ", e);
        }

        return result;
    }

    @Nullable
    public static String fullUtcDateToMills(String fullUTCDate) {
        Date date = stringToDate(fullUTCDate, UTC_FULL_DATE_FORMAT, true);
        if (date != null) {
            // Returns epoch milliseconds as plain decimal digits; for example,
            // 1970-01-01T00:00:01.000Z gives 1000.
            return String.format(LOCALE_RU, "%d", date.getTime());
        }

        return null;
    }

    public static String getFormatedDatetimeAsString(Date date) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        return dateFormat.format(date);
    }

    public static String getFormattedTime(int milliseconds) {
        // For 3725000 ms, seconds is 5, minutes 2 and hours 1, giving 01:02:05. 65000 ms has no
        // hours and gives 01:05. Hours are not wrapped at 24.
        int seconds = (milliseconds / 1000) % 60;
        int minutes = ((milliseconds / 1000) / 60) % 60;
        int hours = ((milliseconds / 1000) / 60) / 60;

        if (hours > 0) {
            return String.format(LOCALE_RU, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(LOCALE_RU, "%02d:%02d", minutes, seconds);
        }
    }

    public static SimpleDateFormat getFullDataSimpleDateFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(UTC_FULL_DATE_FORMAT, LOCALE_RU);
        // Returns a new formatter on each call, already set to UTC, for the full timestamp
        // pattern.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Date getUTCdatetimeAsDate() {
        // Round-trips the current UTC time of day through HH:mm:ss, so the resulting Date drops
        // the calendar date and is then shifted by stringDateToDate.
        final String utcTime = getUTCdatetimeAsString();
        return stringDateToDate(utcTime);
    }

    private static String getUTCdatetimeAsString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static double msToSeconds(double ms) {
        return ms / 1000;
    }

    public static double secondsToMs(double seconds) {
        return seconds * 1000;
    }

    private static Date stringDateToDate(String stringDate) {
        Date date = null;
        SimpleDateFormat simpledateformat = new SimpleDateFormat(DATEFORMAT, LOCALE_RU);

        try {
            // Parsing HH:mm:ss in the default zone places the time on the epoch date. Three hours
            // are then added, so 10:15:00 becomes 13:15:00. On a parse error the stack trace is
            // printed and null is returned.
            date = simpledateformat.parse(stringDate);
            Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            instance.add(Calendar.HOUR, 3);
            date = instance.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return date;
    }

    @Nullable
    private static Date stringToDate(String dateString, String format, boolean useUtc) {
        try {
            final SimpleDateFormat simpledateformat = new SimpleDateFormat(format, LOCALE_RU);
            if (useUtc == true) {
                simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // Uppercasing lets a lowercase t and z match the quoted T and Z literals of
            // UTC_FULL_DATE_FORMAT. Only ParseException is caught here.
            return simpledateformat.parse(dateString.toUpperCase());
        } catch (ParseException e) {
            Loggi.e("String to date parse error: ", e);
        }

        return null;
    }
}
