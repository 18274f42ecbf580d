package jp.bravovel.wallet.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateUtil.</br>
 * 日付変換クラス.
 */
public class DateUtil {

    /**
     * コンストラクタ.
     */
    private DateUtil() {

    }

    /**
     * 共通日付変換(UNIX時間をstring型に変換).<br>
     *
     * @param unixTime unixタイム
     * @return string string
     */
    public static String convertLongToString(long unixTime) {
        // Input is in seconds; the overload scales it to milliseconds and formats in the device's
        // default time zone.
        return convertLongToString(unixTime, "yyyy/MM/dd HH:mm", true);
    }

    /**
     * 共通日付変換(OPO用).<br>
     *
     * @param unixTime unixタイム
     * @return string string
     */
    public static String convertLongToStringForOpo(long unixTime) {
        // A 14-digit timestamp with no separators, the same layout getNow produces.
        return convertLongToString(unixTime, "yyyyMMddHHmmss", true);
    }

    /**
     * 共通日付変換.<br>
     *
     * @param unixTime unixタイム
     * @param format format
     * @param convUnixFlg convUnixFlg
     * @return string string
     */
    public static String convertLongToString(long unixTime, String format, boolean convUnixFlg) {
        long time = unixTime;

        // UNIX時間の場合は、1000で乗算する。
        if (convUnixFlg) {
            // Seconds to milliseconds, e.g. 60 becomes 60000. With the flag false, the value is
            // taken as milliseconds already.
            time = unixTime * 1000;
        }
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
        return sdf.format(date);
    }

    /**
     * 共通日付変換.<br>
     *
     * @param date date
     * @param inputFormat inputFormat
     * @param outputFormat outputFormat
     * @return string string
     */
    public static String convertDateFormatString(String date, String inputFormat, String outputFormat) {

        SimpleDateFormat dfIn = new SimpleDateFormat(inputFormat, Locale.JAPAN);
        SimpleDateFormat dfOut = new SimpleDateFormat(outputFormat, Locale.JAPAN);
        String formatDate;

        try {
            Date convertDate = dfIn.parse(date);
            formatDate = dfOut.format(convertDate);
        } catch (ParseException e) {
            // A parse failure yields an empty string rather than null.
            formatDate = "";
        }
        return formatDate;
    }

    /**
     * 共通日付変換.<br>
     *
     * @param date date
     * @param format format
     * @return date date
     */
    public static Date convertStringToDate(String date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.JAPAN);
        Date formatDate;

        try {
            formatDate = df.parse(date);
        } catch (ParseException e) {
            // A parse failure returns null, so callers must check the result.
            formatDate = null;
        }
        return formatDate;

    }

    /**
     * 現在秒取得.<br>
     * パラメータで渡された時間が未設定の場合に現在時間を返す
     * パラメータで渡された時間が設定済みの場合に渡された時間を返す
     *
     * @return long UNIXタイム(秒)
     */
    public static long getNowSecond() {
        return getNowSecond(-1);
    }

    /**
     * 現在秒取得.<br>
     * パラメータで渡された時間が未設定の場合に現在時間を返す
     * パラメータで渡された時間が設定済みの場合に渡された時間を返す
     *
     * @param prodExpTime prodExpTime
     * @return long UNIXタイム(秒)
     */
    public static long getNowSecond(long prodExpTime) {
        long nowTime;
        // -1 means "use the clock". Any other value, including 0, is returned unchanged and is
        // expected in seconds.
        if (prodExpTime != -1) {
            nowTime = prodExpTime;
        } else {
            // Integer division truncates, e.g. 1500 ms gives 1 s.
            nowTime = System.currentTimeMillis() / 1000;
        }
        return nowTime;
    }

    /**
     * 現在時刻取得.<br>
     *
     * @return str 現在時刻
     */
    public static String getNow() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 時刻取得.<br>
     *
     * @return Date
     */
    public static Date getDate() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 時刻切り捨て取得.<br>
     *
     * @return Date
     */
    public static Date getTimeTruncationDate() {
        Calendar calendar = Calendar.getInstance();
        // Midnight at the start of today in the device's default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 変換後Date取得.<br>
     *
     * @param str str
     * @param pattern pattern
     * @param format format
     * @return Date date
     */
    public static Date getDate(String str, String pattern, String format) {
        if (str == null) {
            return null;
        }
        // A failed parse here comes back as "", which fails the parse below and returns null.
        final String chgFormat = convertDateFormatString(str, pattern, format);
        if (chgFormat == null) {
            return null;
        }

        // The format argument must render exactly this layout. The text is then read as GMT,
        // whatever zone dfIn used.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return formatter.parse(chgFormat);
        } catch (ParseException e) {
            return null;
        }
    }
}
