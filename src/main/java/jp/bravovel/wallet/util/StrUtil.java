/*
 * Static helpers for date strings, hashes, URL query strings and input checks; the methods are
 * independent of each other and hold no state. Most of them check for null or "" first and return
 * "", false or an empty map before any parsing. getNowStr and getLastDay use the device's default
 * locale and time zone. convertRequestDate reads its input as GMT and formats it in Asia/Tokyo.
 */
package jp.bravovel.wallet.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字列に関するユーティリティを提供するクラス。
 */
public class StrUtil {

    /**
     * Not Instance
     */
    private StrUtil() {
    }

    /**
     * 現在の日時情報を yyyy-MM-dd HH:mm:ss 形式で返す。
     *
     * @return 現在の日時情報
     */
    public static String getNowStr() {
        // The empty format makes getNowStr(String) fall back to its default pattern.
        return getNowStr("");
    }

    /**
     * 現在の日時情報を指定したフォーマットで返す。
     * 指定フォーマットにnullの場合は空文字を返す
     *
     * @param format DateFormatのフォーマット文字列
     * @return 現在の日時情報
     */
    public static String getNowStr(String format) {
        if (format == null) {
            return "";
        }

        Date date = new Date();

        String formatStr = "yyyy-MM-dd HH:mm:ss";
        if (!format.equals("")) {
            formatStr = format;
        }

        // A new formatter is created on each call; it uses the default time zone.
        SimpleDateFormat df = new SimpleDateFormat(formatStr);
        return df.format(date);
    }

    /**
     * nullまたは空文字の場合にはtrueを返す
     *
     * @param str
     * @return 状態
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * 年月日の最終日を返す
     *
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 月の最終日
     */
    public static int getLastDay(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. Because Calendar is lenient by default, a
        // day past the month's end rolls over: (y, 2, 31) lands in March and returns 31.
        calendar.set(year, month - 1, day);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 8文字を超える日時文字列を「yyyy.MM.dd」形式に変換して返す
     *
     * @param responseDate
     * @return
     */
    public static String getDotDate(String responseDate) {
        String str;

        if (isEmpty(responseDate)) {
            return "";
        } else {
            // Only input longer than eight characters is cut: "123456789" becomes "1234.56.78",
            // while "12345678" is returned unchanged.
            if (responseDate.length() > 8) {
                str = responseDate.substring(0, 4) + "."
                        + responseDate.substring(4, 6) + "."
                        + responseDate.substring(6, 8);
            } else {
                str = responseDate;
            }
        }
        return str;
    }

    /**
     * 1文字の場合は先頭に「0」を付けて返す
     *
     * @param date 文字列
     * @return
     */
    public static String addZero(String date) {

        String str;

        if (isEmpty(date)) {
            return "";
        } else {
            // "5" becomes "05"; longer strings such as "12" are returned unchanged.
            if (date.length() == 1) {
                str = "0" + date;
            } else {
                str = date;
            }
            return str;
        }
    }

    /**
     * 取得したレスポンス日時が「yyyyMMdd」のフォーマットの場合 n
     * の値によって年、月、日の取得を行う
     *
     * @param date レスポンス日時
     * @param n 年、月、日を意味する
     * @return
     */
    public static String getYYYYorMMorDD(String date, int n) {
        String str;

        if (isEmpty(date)) {
            return "";
        } else {
            // For "ABCD0305", n=0 gives "ABCD", n=1 gives "3" and n=2 gives "5" after the leading
            // zero is dropped. Any other n, or any length other than 8, returns the input
            // unchanged.
            if (date.length() == 8) {
                if (n == 0) {
                    // 年
                    str = date.substring(0, 4);
                } else if (n == 1) {
                    // 月
                    str = date.substring(4, 6);
                    if ("0".equals(str.substring(0, 1)))
                        str = str.substring(1, 2);
                } else if (n == 2) {
                    // 日
                    str = date.substring(6, 8);
                    if ("0".equals(str.substring(0, 1)))
                        str = str.substring(1, 2);
                } else {
                    return date;
                }
            } else {
                return date;
            }
            return str;
        }
    }

    /**
     * かざしたときに発生する日時(yyyyMMddHHmm)に変換
     *
     * @param strDate RFC822形式の日時の文字列(日本時間で処理)
     * @return String 日本時間(yyyyMMddHHmm)の文字列
     */
    public static String convertRequestDate(String strDate) {
        try {
            if (StrUtil.isEmpty(strDate)) {
                return "";
            }
            // Fixed offsets assume a "Ddd, DD Mmm YYYY HH:MM" layout: day at 5–7, year at 12–16,
            // hour at 17–19 and minute at 20–22.
            String strYear = strDate.substring(12, 16);
            String strMonth = null;
            String strDay = strDate.substring(5, 7);
            String strHour = strDate.substring(17, 19);
            String strMinute = strDate.substring(20, 22);
            // The month is found by searching the whole string, checked in January-to-December
            // order. If none matches, strMonth stays null and "null" is concatenated, so the parse
            // fails and the method returns null.
            if (strDate.contains("Jan")) {
                strMonth = "01";
            } else if (strDate.contains("Feb")) {
                strMonth = "02";
            } else if (strDate.contains("Mar")) {
                strMonth = "03";
            } else if (strDate.contains("Apr")) {
                strMonth = "04";
            } else if (strDate.contains("May")) {
                strMonth = "05";
            } else if (strDate.contains("Jun")) {
                strMonth = "06";
            } else if (strDate.contains("Jul")) {
                strMonth = "07";
            } else if (strDate.contains("Aug")) {
                strMonth = "08";
            } else if (strDate.contains("Sep")) {
                strMonth = "09";
            } else if (strDate.contains("Oct")) {
                strMonth = "10";
            } else if (strDate.contains("Nov")) {
                strMonth = "11";
            } else if (strDate.contains("Dec")) {
                strMonth = "12";
            }

            String utcDate = strYear + strMonth + strDay + strHour + strMinute;
            SimpleDateFormat sdfUtc2Local = new SimpleDateFormat(
                    "yyyyMMddHHmm");
            // The fields are parsed as GMT and formatted in Asia/Tokyo, which adds nine hours:
            // 15:30 GMT becomes 00:30 on the next day.
            sdfUtc2Local.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdfUtc2Local.parse(utcDate);

            SimpleDateFormat sdfLocal2Jst = new SimpleDateFormat(
                    "yyyyMMddHHmm");
            sdfLocal2Jst.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            return sdfLocal2Jst.format(date);
        } catch (ParseException e) {
            LogUtil.e(e);
        }
        // Only a ParseException leads here, so the caller gets null, whereas empty input returned
        // "".
        return null;
    }

    /**
     * 引数文字列の SHA256 ハッシュ値を返却します
     *
     * @param strPassword 文字列
     * @return 引数文字列の SHA256 ハッシュ値
     */
    public static String getSha256(String strPassword) {

        if (isEmpty(strPassword)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(strPassword.getBytes());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two lowercase hex digits, giving 64 characters; if SHA-256 is
                // unavailable the result is "".
                sb.append(String.format("%02x", digest[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        }

        LogUtil.d("リクエストキー＋現在時刻:" + strPassword);
        LogUtil.d("リクエストハッシュ:" + sb.toString());
        return sb.toString();
    }

    /**
     * URLをMapに変換する
     *
     * @param url
     * @return Map
     */
    public static Map<String, String> getQueryMap(String url) {
        // URL文字列をMap<String,String>に変換するメソッド
        String[] urlParts;
        String[] params;
        String[] p;

        Map<String, String> map = new HashMap<>();
        // URL文字列の空チェック
        if (isEmpty(url)) {
            return map;
        } else {
            // split() で "?" を区切りとして、[0]URL, [1]パラメータ（QUERY）
            urlParts = url.split("\\?");
            // A URL without "?" gives an empty map.
            if (urlParts.length == 1) {
                return map;
            }
        }

        // Only the text between the first "?" and any second "?" is parsed.
        params = urlParts[1].split("&");

        for (String param : params) {
            Pattern pattern = Pattern.compile("=");
            Matcher matcher = pattern.matcher(param);
            // A pair without "=" is skipped. "a=" puts a null value, because split drops the
            // trailing empty part. "a=b=c" keeps only "b", and for a repeated key the later value
            // wins.
            if (matcher.find()) {
                p = param.split("=");
                if (p.length == 1) {
                    map.put(p[0], null);
                } else {
                    map.put(p[0], p[1]);
                }
            }
        }

        return map;
    }

    /**
     * 文字列をMD5に変換する
     *
     * @param message
     * @return MD5変換後の文字列
     */
    public static String md5(String message) {

        if (isEmpty(message)) {
            return "";
        }

        byte[] source;
        try {
            source = message.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] target = digest.digest(source);
            // Signum 1 keeps the hash positive. toString(16) drops leading zero digits, so the
            // result can be shorter than 32 characters.
            BigInteger b = new BigInteger(1, target);
            return b.toString(16);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "";
    }

    /**
     * サロゲートペア文字を削除する
     *
     * @param stringData
     * @return
     */
    public static String toNoSurrogateData(String stringData) {
        if(TextUtils.isEmpty(stringData)) {
            return "";
        }

        List<String> notSurrogateList = new ArrayList<>();
        for (int i = 0; i < stringData.length(); i++) {
            char c = stringData.charAt(i);
            // Both halves of each surrogate pair are dropped, so characters outside the Basic
            // Multilingual Plane vanish while all others are kept in order.
            if (!Character.isHighSurrogate(c) && !Character.isLowSurrogate(c)) {
                notSurrogateList.add(String.valueOf(c));
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String data : notSurrogateList) {
            builder.append(data);
        }
        return builder.toString();
    }


    /**
     * 許容文字(半角英数)のチェック
     *
     * @param charStr
     * @return boolean
     */
    public static boolean alphaNumCheck(String charStr) {
        if (TextUtils.isEmpty(charStr)) {
            return false;
        } else {
            // At least one character is required, and only ASCII digits and letters match.
            return charStr.matches("[0-9a-zA-Z]+");
        }
    }

    /**
     * POSAコードの正誤判定
     *
     * @param posaCode
     * @return boolean
     */
    public static boolean isValidPosaCode(String posaCode) {
        // The code must be alphanumeric and exactly 16 characters long; null fails in
        // alphaNumCheck before length() is called.
        return alphaNumCheck(posaCode) && posaCode.length() == 16;
    }

    /**
     * URLより?以下のパラメータ文字列を除去する
     *
     * @param imageUrl
     * @return
     */
    public static String removeParamStr(String imageUrl) {
        if (imageUrl == null) {
            return null;
        }

        // Everything from the first "?" onward is removed. A URL without "?" is returned whole,
        // and "?a" gives "".
        String[] s = imageUrl.split("\\?");
        return s[0];
    }
}
