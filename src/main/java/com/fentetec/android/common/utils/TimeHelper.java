/*
 * Converts between Unix seconds and date strings: server timestamps in an ISO-8601 style with no
 * zone are parsed as UTC, and dates are rendered as dd/MM/yyyy. Parse failures are logged and
 * turned into 0 or an empty string instead of being thrown.
 */
package com.fentetec.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper {
    private static final String DD_MM_YYYY = "dd/MM/yyyy";
    private static final String FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String FORMAT_ISO8601S = "yyyy-MM-dd'T'HH:mm:ss.SSSS";

    public static long getCurrentTimestamp() {
        // Seconds, not milliseconds, matching what getTimestamp returns and what
        // getCreatedAt(long) expects.
        return System.currentTimeMillis() / 1000;
    }

    public static String getToday() {
        // No time zone is set, so this is today's date in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DD_MM_YYYY, Locale.getDefault());
        return sdf.format(new Date());
    }

    public static long getTimestamp(String datetime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_ISO8601, Locale.ENGLISH);
        // The pattern has no zone field, so without this the text would be read in the device's
        // zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        // Stays 0 when parsing fails, so callers cannot tell a bad string from the epoch itself.
        long timestamp = 0;
        try {
            date = simpleDateFormat.parse(datetime);
            if (date != null) {
                timestamp = date.getTime() / 1000;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static String getCreatedAt(String datetime) {
        if (StringHelper.isEmpty(datetime)) {
            return "";
        }

        // Needs the fractional-seconds part; a value without it fails to parse and yields "".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_ISO8601S, Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        String createdAt = "";
        try {
            date = simpleDateFormat.parse(datetime);

            SimpleDateFormat dateFormat = new SimpleDateFormat(DD_MM_YYYY, Locale.getDefault());
            // Formatting in UTC as well keeps the calendar day the server sent instead of shifting
            // it into the local zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (date != null) {
                createdAt = dateFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createdAt;
    }

    public static String getCreatedAt(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DD_MM_YYYY, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Input is in seconds; e.g. 86400 becomes 86400000 ms and formats as "02/01/1970".
        return dateFormat.format(new Date(date * 1000));
    }
}
