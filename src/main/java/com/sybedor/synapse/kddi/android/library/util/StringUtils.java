/*
 * String checks, plus parsers for expiry text and RFC 3339 times. The parsers return a default
 * supplied by the caller, instead of throwing, when the text cannot be parsed.
 */
package com.sybedor.synapse.kddi.android.library.util;

import android.os.Build;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String str) {
        // Whitespace counts as content, so " " is not empty.
        return (str == null || str.length() < 1);
    }

    public static boolean hasNullOrEmpty(String... strs) {
        // A null array counts as empty, but a call with no arguments returns false.
        if (strs == null) {
            return true;
        }

        for (String str : strs) {
            if (isNullOrEmpty(str)) {
                return true;
            }
        }

        return false;
    }

    /*
     * dateString からUNIX time (milli-seconds)に変換する。
     * dateStringの状態が不正の場合 defaultTime を返す。
     */
    public static long parseExpiresDateString(String dateString, long defaultTime) {
        // The English locale lets day and month names parse whatever the device language is. The
        // pattern expects a weekday, day, month name, year, time and zone, like an HTTP expiry
        // header.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date = null;
        try {
            // parse only needs a match at the start, so any text after the zone is ignored.
            date = dateFormat.parse(dateString);
        }
        catch (ParseException e) {
            return defaultTime;
        }

        if (date == null) {
            return defaultTime;
        }

        return date.getTime();
    }

    /*
     * timeString from RFC3339 string format to UNIX time (milli-seconds).
     * If there is error then default time will return.
     */
    public static long getTime(String timeString, long defaultTime) {
        if (StringUtils.isNullOrEmpty(timeString)) {
            return defaultTime;
        }

        // Before Froyo the string is first normalized by parse339Eclair.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return parse339Eclair(timeString, defaultTime);
        }

        Time t = new Time();
        try {
            t.parse3339(timeString);
        }
        catch (TimeFormatException e) {
            return defaultTime;
        }

        // toMillis(true) ignores the daylight-saving flag and works out the offset from the time
        // zone itself.
        return t.toMillis(true);
    }

    private static long parse339Eclair(String timeString, long defaultTime) {
        Time t = new Time();
        String timeStringCouldParsed = null;

        try {
            // Index 19 is the character right after the seconds of a yyyy-MM-ddTHH:mm:ss prefix; a
            // shorter string throws and gives the default.
            char charAt19 = timeString.charAt(19);
            String string19 = String.valueOf(charAt19);

            if (string19.equals("+") || string19.equals("-")) {
                StringBuilder builder = new StringBuilder();
                builder.append(timeString);
                // An offset with no fractional seconds gets ".000" inserted before it, so
                // HH:mm:ss+09:00 becomes HH:mm:ss.000+09:00. Any other character at index 19, such
                // as a fraction dot, returns the default.
                builder.insert(19, ".000");
                timeStringCouldParsed = builder.toString();
            }
            else if (string19.equals("Z")) {
                timeStringCouldParsed = timeString;
            }
            else {
                return defaultTime;
            }
        }
        catch (IndexOutOfBoundsException e) {
            return defaultTime;
        }

        try {
            t.parse3339(timeStringCouldParsed);
        }
        catch (TimeFormatException e) {
            return defaultTime;
        }

        return t.toMillis(true);
    }

    public static String nullToEmpty(String string) {
        return (string == null) ? "" : string;
    }
}
