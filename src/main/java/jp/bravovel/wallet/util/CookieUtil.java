/*
 * Reads and builds cookie-style "name=value; name=value" strings. getValue looks up one name in
 * the WebView cookies for a URL, and getLocalValue does the same on the string returned by
 * CoreSupport.getVTKTLocal(0). getExpiresWithValue wraps a VTKT value with an Expires attribute
 * computed by getVTKTExpires.
 */
package jp.bravovel.wallet.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * クッキーユーティリティクラス.<br>
 */
public class CookieUtil {

    /**
     * 唯一のコンストラクタ.<br>
     * 本クラスからインスタンスを生成することはないため、プライベートで実装.
     */
    private CookieUtil() {
    }

    /**
     * クッキーから値を取得します.<br>
     *
     * @param context  コンテキスト
     * @param url      URL
     * @param findName 取得対象のKey
     * @return 取得対象の値
     */
    public static String getValue(Context context, String url, String findName) {
        if (context == null
                || StrUtil.isEmpty(url)
                || StrUtil.isEmpty(findName)) {
            return null;
        }

        CookieSyncManager.createInstance(context);
        String cookie = CookieManager.getInstance().getCookie(url);
        if (StrUtil.isEmpty(cookie)) {
            return null;
        }

        // Pairs are split on ';', trimmed, then split on the first '=' only, so a value may itself
        // contain '='. For "a=1; VTKT=x=y" with findName VTKT, the result is "x=y". Entries
        // without '=' are skipped, and the first matching name wins.
        String[] values = cookie.split(";");
        for (String value : values) {
            String[] keyValue = value.trim().split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals(findName)) {
                return keyValue[1];
            }
        }

        // 該当クッキー無
        return null;
    }

    /**
     * ローカルのVTKT情報から値を取得します.<br>
     *
     * @param name  値のKey
     * @return 取得した値
     */
    @Deprecated
    public static String getLocalValue(String name) {
        if (StrUtil.isEmpty(name)) {
            return null;
        }

        String url = CoreSupport.getVTKTLocal(0);
        if (StrUtil.isEmpty(url)) {
            return null;
        }
        // Parsed exactly as in getValue: the first pair whose name matches returns its value, and
        // null is returned otherwise.
        String[] keyValueMap = url.split(";");
        for (String keyAndVal : keyValueMap) {
            String[] keyVal = keyAndVal.trim().split("=", 2);
            if (keyVal.length == 2 && keyVal[0].equals(name)) {
                return keyVal[1];
            }
        }
        // 該当値無
        return null;
    }

    /**
     * VTKTに有効期限を付与します.<br>
     *
     * @param vtkt VTKT
     * @return 付与した結果を返却
     */
    public static String getExpiresWithValue(String vtkt) {
        if (StrUtil.isEmpty(vtkt)) {
            return null;
        }

        // Produces "VTKT=<value>; Expires=<date>", with the date in the format of getVTKTExpires.
        return String.format("VTKT=%s; Expires=%s", vtkt, getVTKTExpires());
    }

    /**
     * VTKTの有効期限を取得.<br>
     *
     * @return VTKTの有効期限
     */
    private static String getVTKTExpires() {
        // The expiry is the current time plus 20 days and 12 hours, in the device's default time
        // zone.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 20);
        cal.add(Calendar.HOUR, 12);
        Date date = cal.getTime();

        // "HH" prints hours as 0-23, so midnight shows as 00. Locale.ENGLISH keeps day and month
        // names English on every device.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "EEE MMM dd HH:mm:ss z yyyy",
                Locale.ENGLISH);
        return sdf.format(date);
    }
}
