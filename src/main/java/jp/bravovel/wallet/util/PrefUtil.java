package jp.bravovel.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferencesのユーティリティ
 * <p>
 * Uses the app's default preferences file, the same one that LogoutStatusHelper and the *Cache
 * classes open with PreferenceManager.getDefaultSharedPreferences. A missing key reads as "",
 * false, -1 or 0L unless the caller gives its own default.
 */
public class PrefUtil {

    private static SharedPreferences getSp(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 文字列を保存します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param value 値
     */
    public static void putSpValStr(final Context context, final String key, final String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * 文字列を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @return 値 (未保存なら "")
     */
    public static String getSpValStr(final Context context, final String key) {
        return getSpValStr(context, key, "");
    }

    /**
     * 文字列を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param defValue 未保存時の値
     * @return 値
     */
    public static String getSpValStr(final Context context, final String key, final String defValue) {
        return getSp(context).getString(key, defValue);
    }

    /**
     * 真偽値を保存します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param value 値
     */
    public static void putSpValBoolean(final Context context, final String key, final boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 真偽値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @return 値 (未保存なら false)
     */
    public static boolean getSpValBoolean(final Context context, final String key) {
        return getSpValBoolean(context, key, false);
    }

    /**
     * 真偽値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param defValue 未保存時の値
     * @return 値
     */
    public static boolean getSpValBoolean(final Context context, final String key, final boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    /**
     * 整数値を保存します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param value 値
     */
    public static void putSpValInt(final Context context, final String key, final int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 整数値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @return 値 (未保存なら -1)
     */
    public static int getSpValInt(final Context context, final String key) {
        return getSpValInt(context, key, -1);
    }

    /**
     * 整数値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param defValue 未保存時の値
     * @return 値
     */
    public static int getSpValInt(final Context context, final String key, final int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    /**
     * long値を保存します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param value 値
     */
    public static void putSpValLong(final Context context, final String key, final long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    /**
     * long値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @return 値 (未保存なら 0L)
     */
    public static long getSpValLong(final Context context, final String key) {
        return getSpValLong(context, key, 0L);
    }

    /**
     * long値を取得します。
     *
     * @param context コンテキスト
     * @param key キー
     * @param defValue 未保存時の値
     * @return 値
     */
    public static long getSpValLong(final Context context, final String key, final long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    /**
     * キーが保存されているか否か
     *
     * @param context コンテキスト
     * @param key キー
     * @return true: 保存されている
     */
    public static boolean hasSpKey(final Context context, final String key) {
        return getSp(context).contains(key);
    }

    /**
     * キーを削除します。
     *
     * @param context コンテキスト
     * @param key キー
     */
    public static void removeSpKey(final Context context, final String key) {
        getSp(context).edit().remove(key).apply();
    }
}
