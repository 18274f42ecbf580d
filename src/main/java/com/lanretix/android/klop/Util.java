/*
 * Static helpers used across the library, with no instances and no state besides one process-wide
 * wake lock and the shared date formats. Alarms are PendingIntent broadcasts to Receiver; a later
 * lookup matches only when action, data URI and target class all match, so cancelAlarm must
 * rebuild the exact URI that setAlarm used. Messages to other apps are query strings added to a
 * KlopService.getUriBase builder and sent by sendActionCommunicate to the Receiver class name
 * inside the target package. The rest covers location math, permission, setting and package
 * queries, and string, hex, CSV, tab-separated, serialized and key:value conversions.
 */
package com.lanretix.android.klop;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.cdma.CdmaCellLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 各クラスで使用する共通の関数をクラスにまとめたもの.
 *
 */
class Util {
    private static final String TAG = "Util";

    /** WakeLockのタグ */
    private static final String WALE_LOCK_TAG = "klop-wakelock";

    /** WakeLockのインスタンス */
    private static WakeLock sLock = null;

    /** 秒単位のスピードタイプ */
    static final int SPEED_UNIT_TYPE_METER_PER_SECOND = 1;

    /** 分単位のスピードタイプ */
    static final int SPEED_UNIT_TYPE_METER_PER_MINUTE = 2;

    /** 時間単位のスピードタイプ */
    static final int SPEED_UNIT_TYPE_KILO_PER_HOUR = 3;

    /** 端末からの問い合わせ時にパラメータとして用いるキー */
    static final String ALARM_PARAM_TRIGGER = "trigger";

    /** 必要な位置情報権限 */
    static final String[] reqPermissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    /** 必要な電話権限 */
    static final String[] reqPhonePermissions = {"android.permission.READ_PHONE_STATE"};

    // 時間関連のフォーマット
    private static final DecimalFormatSymbols sSymbols = new DecimalFormatSymbols(
            Locale.JAPAN);
    /**
     * Shared by every getTime overload. SimpleDateFormat keeps mutable state inside the instance,
     * so callers formatting from several threads at once need outside synchronization.
     */
    static final SimpleDateFormat fDate = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
    /**
     * Time-of-day pattern meant for parseCalender. Parsing a string with it sets only hour, minute
     * and second; the date fields keep the format's epoch defaults, not today's date.
     */
    static final SimpleDateFormat fTime = new SimpleDateFormat("HH:mm:ss",
            Locale.JAPAN);

    /** 緯度経度のFormat */
    static String formatLatLng(final double value) {
        // The pattern always gives at least one integer digit and exactly eight fraction digits,
        // so 35.6 becomes "35.60000000". The replace keeps a dot as the decimal separator in the
        // result even if the symbols ever supplied a comma.
        return new DecimalFormat("#0.00000000", sSymbols).format(value).replace(
                ',', '.');
    }

    /** 緯度経度以外のdouble用のFormat */
    static String formatValue(final double value) {
        // Same scheme as formatLatLng but with two fraction digits, so 3.14159 gives "3.14" and
        // 0.5 gives "0.50". getSpeed uses it only for log text.
        return new DecimalFormat("#0.00", sSymbols).format(value).replace(',',
                '.');
    }

    /**
     * Returns one partial wake lock shared by the whole process. It is created lazily from the
     * first non-null context and reused for every later caller, whatever context they pass. A null
     * context returns null without creating it, and setWakeLock then treats that null as a no-op.
     */
    static WakeLock getWakeLock(Context context) {
        if (context == null) {
            Log.d(TAG, "Context\u304cNULL");
            return null;
        }
        // Only the first call creates the lock, so every caller shares its acquire and release
        // count.
        if (sLock == null) {
            // インスタンスが無いので生成
            Log.d(TAG, "\u901a\u5e38WakeLoc\u30a4\u30f3\u30b9\u30bf\u30f3\u30b9\u304c\u7121\u3044\u306e\u3067\u751f\u6210\u3059\u308b");
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen and keyboard may turn
            // off.
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WALE_LOCK_TAG);
        }
        return sLock;
    }

    /**
     * Acquires or releases the given lock; comment is used only in the log text. A release is
     * attempted only while the lock is held, so an extra release is logged instead of reaching the
     * platform. Any exception thrown by acquire or release is logged and dropped, so callers carry
     * on as if the call had succeeded.
     */
    static void setWakeLock(WakeLock lock, boolean isAcquire, String comment) {
        if (lock == null) {
            Log.d(TAG, "setWakeLock() lock == null");
            return;
        }
        try {
            if (isAcquire) {
                // No timeout is set. Wake locks are reference counted by default, so two acquires
                // need two releases before the CPU may sleep again.
                lock.acquire();
                Log.v(TAG, "WakeLock\u53d6\u5f97\u3010" + comment + "\u3011 "
                        + lock.toString());
            } else {
                // Calling release on a lock that is not held throws a RuntimeException, so this
                // guard is what makes unbalanced release calls harmless.
                if (lock.isHeld()) {
                    Log.v(TAG, "WakeLock\u89e3\u653e\u3010" + comment + "\u3011 "
                            + lock.toString());
                    lock.release();
                } else {
                    Log.v(TAG,
                            "\u53d6\u5f97\u3057\u3066\u3044\u306a\u3044WakeLock\u3092\u89e3\u653e\u3057\u3088\u3046\u3068\u3057\u305f\u3010"
                                    + comment + "\u3011 " + lock.toString());
                }
            }
        } catch (Exception e) {
            // A SecurityException, for example when the app lacks the WAKE_LOCK permission, ends
            // up here and does not propagate to the caller.
            Log.e(TAG, "\u4f8b\u5916\u63e1\u308a\u6f70\u3057 " + e.getMessage());
        }
    }

    /**
     * 今後クライアントからLPに問合せを行う場合に送信するuriのルートを組み立てる.
     */
    static Uri getAlarmUri(String trigger) {
        // Uses the "core/positioning" path and a trigger query parameter. Because alarm matching
        // includes the data URI, each distinct trigger value becomes a separate alarm, and the
        // same value always refers to the same alarm.
        Builder uriBase = KlopService.getUriBase("core/positioning");

        uriBase.appendQueryParameter(ALARM_PARAM_TRIGGER, trigger);
        return uriBase.build();
    }

    /** AuIDトークン更新アラーム設定 */
    static void setUpdateTokenAlarm(Context context) {
        Log.v(TAG, "setUpdateTokenAlarm()");
        // 新許諾を取得しているかを判断
        if (isNewKlopAgreement(context) != 0) {
            Log.d(TAG,
                    "\u65b0\u8a31\u8afe\u3092\u53d6\u5f97\u3057\u3066\u3044\u306a\u3044\u5834\u5408\u306f\u30c8\u30fc\u30af\u30f3\u66f4\u65b0\u30a2\u30e9\u30fc\u30e0\u306e\u8a2d\u5b9a\u8981\u6c42\u306f\u7121\u8996");
            return;
        }
        // auIDトークンのリフレッシュ間隔(日)を取得
        int refreshtokendDate = Preference.getInt(context,
                "refreshtokendDate");
        // A stored interval of zero or less is replaced by 20 days.
        if (refreshtokendDate <= 0) {
            // auIDトークンのリフレッシュ間隔が保存されていない場合はデフォルト値で設定しておく
            Log.d(TAG,
                    "auID\u30c8\u30fc\u30af\u30f3\u306e\u30ea\u30d5\u30ec\u30c3\u30b7\u30e5\u9593\u9694\u304c\u4fdd\u5b58\u3055\u308c\u3066\u3044\u306a\u3044\u5834\u5408\u306f\u30c7\u30d5\u30a9\u30eb\u30c8\u5024\u3067\u8a2d\u5b9a\u3057\u3066\u304a\u304f");
            refreshtokendDate = 20;
        }
        // Converts days to seconds. For example, 20 days gives 20 × 86,400 = 1,728,000 seconds.
        // Intervals above 24,855 days exceed the int range.
        int second = refreshtokendDate * 24 * 60 * 60;
        // This alarm is identified by its own path with a libVersion parameter, not by
        // getAlarmUri. cancelUpdateTokenAlarm rebuilds the same URI and action so it can find it.
        Builder uriBase = KlopService
                .getUriBase("interface_request_update_token_alarm");
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        // アラームを設定
        setAlarm(context, second,
                "com.lanretix.android.klop.ACTION_COMMUNICATE",
                uriBase.build());
    }

    /** AuIDトークン更新アラーム解除 */
    static void cancelUpdateTokenAlarm(Context context) {
        Log.v(TAG, "cancelUpdateTokenAlarm()");
        // アラーム解除
        Builder uriBase = KlopService
                .getUriBase("interface_request_update_token_alarm");
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        // Action, path and libVersion must match setUpdateTokenAlarm exactly. If either side
        // changes, FLAG_NO_CREATE finds nothing and the scheduled alarm can no longer be cancelled
        // here.
        cancelAlarm(context, "com.lanretix.android.klop.ACTION_COMMUNICATE",
                uriBase.build());
    }

    /**
     * 指定時間後のパラメータを持ったAlarmを設定する.
     *
     * @param second
     *            指定時間後秒数
     * @param action
     *            アクション
     * @param param
     *            パラメータ(これがuriに変換されて渡される)
     * @return PendingIntent AlarmManagerにセットしたPendingIntent
     */
    static PendingIntent setAlarm(Context context, int second,
            String action, String param) {
        // The param string becomes the trigger query value of the core/positioning URI, which the
        // matching cancelAlarm(Context, String, String) overload rebuilds the same way.
        Uri uri = getAlarmUri(param);
        return setAlarm(context, second, action, uri, Receiver.class);
    }

    /**
     * 指定時間後のパラメータを持ったAlarmを設定する.
     *
     * @param second
     *            指定時間後秒数
     * @param action
     *            アクション
     * @param uri
     *            想定されるUri
     * @return PendingIntent AlarmManagerにセットしたPendingIntent
     */
    static PendingIntent setAlarm(Context context, int second,
            String action,
            Uri uri) {
        return setAlarm(context, second, action, uri, Receiver.class);
    }

    /**
     * AlarmManagerにAlarmを登録する.
     *
     * @param second
     *            指定時間後秒数
     * @param action
     *            アクション
     * @param uri
     *            想定されるUri
     * @param klass
     *            送り先のクラス
     * @return PendingIntent AlarmManagerにセットしたPendingIntent
     */
    static PendingIntent setAlarm(Context context, int second,
            String action,
            Uri uri, Class<?> klass) {

        Log.i(TAG, "setAlarm() action=" + action + " delay=" + second + " uri="
                + uri);

        // This constructor already sets the component from context and klass, so the data URI,
        // action and class together form the identity that later PendingIntent lookups compare.
        Intent intent = new Intent(action, uri, context, klass);
        // 送り先のクラスが指定された場合はそのクラスを宛先にする
        if (klass != null) {
            intent.setClass(context, klass);
        }
        // The trigger time is the current wall-clock time plus second. With 0 or a negative value
        // the time is now or in the past, and AlarmManager delivers such an alarm right away.
        Calendar cal = Calendar.getInstance();

        // 時間を加算
        cal.add(Calendar.SECOND, second);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Request code 0 and no flags: an Intent that is equal to an earlier one (same action,
        // data and component; extras are ignored) returns that same PendingIntent. Setting an
        // alarm with it replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        // From API 23 setExactAndAllowWhileIdle lets the alarm fire in Doze. From API 19 plain set
        // became inexact, so setExact is used there. Older levels treat set as exact. RTC_WAKEUP
        // wakes the device at the wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API Level 19以上
            alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                    pendingIntent);
        }
        // The returned PendingIntent can be passed directly to cancelAlarm(Context, PendingIntent)
        // without rebuilding the Intent.
        return pendingIntent;
    }

    /**
     * AlarmManagerからAlarmを解除する.
     *
     * @param action
     *            アクション
     * @param param
     *            パラメータ(これがuriに変換されて渡される)
     */
    static void cancelAlarm(Context context, String action,
            String param) {
        // Maps param to a URI the same way setAlarm(Context, int, String, String) does, so the
        // same param cancels the alarm that call set.
        Uri uri = getAlarmUri(param);
        cancelAlarm(context, action, uri, Receiver.class);
    }

    /**
     * AlarmManagerからAlarmを解除する.
     *
     * @param action
     *            アクション
     * @param uri
     *            想定されるUri
     */
    static void cancelAlarm(Context context, String action,
            Uri uri) {
        cancelAlarm(context, action, uri, Receiver.class);
    }

    /**
     * AlarmManagerからAlarmを解除する.
     *
     * @param action
     *            アクション
     * @param uri
     *            想定されるUri
     * @param klass
     *            送り先のクラス
     */
    static void cancelAlarm(Context context, String action,
            Uri uri, Class<?> klass) {
        Log.d(TAG, "cancelAlarm() " + uri);

        // Rebuilds an Intent equal to the one used in setAlarm. FLAG_NO_CREATE returns null when
        // no matching PendingIntent exists, so cancelling never creates one.
        Intent intent = new Intent(action, uri, context, klass);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_NO_CREATE);
        // A null result from the lookup passes through, and the overload below returns without
        // doing anything.
        cancelAlarm(context, pIntent);
    }

    /**
     * AlarmManagerからAlarmを解除する.
     *
     * @param pIntent AlarmManagerに登録されたPendingIntent
     */
    static void cancelAlarm(Context context, PendingIntent pIntent) {
        // Null means no alarm was ever registered for that Intent, so there is nothing to cancel.
        if (pIntent == null) {
            return;
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes every alarm whose PendingIntent matches this one.
        alarm.cancel(pIntent);
    }

    /** アシストGPSサポートチェック */
    static boolean isAssistedGpsSupport() {
        // Below API 14 the result is always false. From API 14 it is true unless Build.MODEL
        // appears in the list below.
        boolean isSupport = false;
        if (Build.VERSION.SDK_INT >= 14) {
            // 12夏モデル以前のICS端末はアシストGPS非対応として扱う
            List<String> models = Arrays.asList(
                    "TBi11M",
                    "ISW12HT",
                    "ISW11F",
                    "ISW11SC",
                    "IS11LG",
                    "IS12M",
                    "IS12S",
                    "ISW13HT",
                    "KYY04",
                    "AT500",
                    "ISW16SH",
                    "IS17SH",
                    "ISW13F");
            // The model check is an exact, case-sensitive string comparison with Build.MODEL.
            isSupport = !models.contains(Build.MODEL);
            Log.v(TAG, "「" + Build.MODEL + "」は12夏モデル以前のICSか？ " + !isSupport);
        }
        Log.v(TAG, "isAssistedGpsSupport() " + "isSupport=" + isSupport + " SDK=" + Build.VERSION.SDK_INT);
        return isSupport;
    }

    /** 時刻を取得 */
    static String getTime(long time) {
        // java.sql.Date extends java.util.Date, so fDate formats it like any Date, in the device's
        // default time zone. The result is 19 characters: date parts separated by slashes, then a
        // 24-hour time.
        return fDate.format(new Date(time));
    }

    /** 時刻を取得 */
    static String getTime(Location location) {
        // Location.getTime is the fix time in milliseconds since the epoch.
        return fDate.format(new Date(location.getTime()));
    }

    /** 時刻を取得 */
    static String getTime() {
        return fDate.format(new Date(System.currentTimeMillis()));
    }

    /** 距離を求める. */
    static double getDistance(KlopLocation p1, KlopLocation p2) {
        // Compares the stored latitude and longitude fields of two KlopLocation objects. Other
        // fields are ignored.
        return getDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }

    /** 距離を求める. */
    static double getDistance(double gpsLat, double gpsLong, double saveLat, double saveLong) {
        // distanceBetween writes the distance in meters to result[0] and adds bearings only when
        // the array is longer. A one-element array therefore asks for the distance alone.
        float[] result = new float[1];
        Location.distanceBetween(gpsLat, gpsLong, saveLat, saveLong, result);
        return result[0]; // 2地点間の距離[m]
    }

    /** スピードを求める. */
    static float getSpeed(double dis, long time, int unit) {
        // Expects dis in meters and time in milliseconds. For example, 600 m over 60,000 ms gives
        // 10 in m/s, 600 in m/min and 36 in km/h. Any unknown unit code returns 0.
        float speed = 0;
        double t = 0;
        switch (unit) {
            case SPEED_UNIT_TYPE_METER_PER_SECOND:
                // m/sの場合
                t = time / 1000.0;
                speed = (float) (dis / t);
                Log.v(TAG, "getSpeed() " + formatValue(speed) + "m/sec");
                Log.v(TAG, "time=" + formatValue(t) + "sec dis=" + formatValue(dis) + "m");
                break;

            case SPEED_UNIT_TYPE_METER_PER_MINUTE:
                // m/minの場合
                t = time / 60000.0;
                speed = (float) (dis / t);
                Log.v(TAG, "getSpeed() " + formatValue(speed) + "m/min");
                Log.v(TAG, "time=" + formatValue(t) + "min dis=" + formatValue(dis) + "m");
                break;

            case SPEED_UNIT_TYPE_KILO_PER_HOUR:
                // km/hの場合
                t = time / 3600000.0;
                // Meters are converted to kilometers before dividing by hours: 0.6 km / 0.01667 h
                // ≈ 36 km/h.
                speed = (float) ((dis / 1000.0) / t);
                Log.v(TAG, "getSpeed() " + formatValue(speed) + "km/h");
                Log.v(TAG, "time=" + formatValue(t) + "h dis=" + formatValue(dis) + "km");
                break;
            // speed keeps its initial value of 0.
            default:
                break;

        }
        return speed;
    }

    /** スピードを求める. */
    static float getSpeed(Location begin, Location end, int unit) {
        float speed = 0;
        // A null begin or end returns a speed of 0 instead of throwing.
        if (begin == null || end == null) {
            Log.v(TAG, "from か to がnull");
            return speed;
        }
        double beginLat = begin.getLatitude();
        double beginLong = begin.getLongitude();
        double endLat = end.getLatitude();
        double endLong = end.getLongitude();
        double distance = getDistance(beginLat, beginLong, endLat, endLong);
        // Elapsed time is end minus begin, so passing the fixes in reverse order gives a negative
        // time and a negative speed.
        long time = end.getTime() - begin.getTime();
        speed = getSpeed(distance, time, unit);
        return speed;
    }

    /** スピードを求める. */
    static float getSpeed(Location begin, Location end) {
        // With no unit given, the speed is in meters per minute.
        return getSpeed(begin, end, Util.SPEED_UNIT_TYPE_METER_PER_MINUTE);
    }

    /** 求めた経緯度が正しい範囲か判定する */
    static boolean checkLatLng(final double lat, final double lng) {
        boolean result = false;
        Log.v(TAG, "checkLatLng()");

        // Only northern latitudes and eastern longitudes are accepted, both ends included. For
        // example, (35.0, 139.0) is true and (-33.9, 151.2) is false.
        if (lat >= 0 && lat <= 90 && lng >= 0 && lng <= 180) { // 北緯,東経で
            result = true;
        }
        return result;
    }

    /** 求めた経緯度が正しい範囲か判定する */
    static boolean checkLatLng(CdmaCellLocation location) {
        // Converts the CDMA cell position with TelephonyUtil and applies the same range test.
        return checkLatLng(
                TelephonyUtil.getCellLatitude(location),
                TelephonyUtil.getCellLongitude(location));
    }

    static void copyFile(Context context, File src, File dst)
            throws FileNotFoundException, IOException {
        Log.v(TAG, "copyFile()");
    }

    static void copyFile(Context context, InputStream input, OutputStream output)
            throws IOException {
        Log.v(TAG, "copyFile()");
        // Copies in 8 KB chunks until read returns 0 or -1. Neither stream is closed, so the
        // caller owns both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }
        // Flushing pushes any buffered bytes in output to its destination before returning.
        output.flush();
    }

    /**
     * Opens the file, logs its first three lines, and returns a reader positioned at the start of
     * the file. The caller must close it. A missing file throws FileNotFoundException before
     * anything is read.
     */
    static Reader readFile(String path) throws FileNotFoundException {
        Log.v(TAG, "readFile()");
        FileReader fr = new FileReader(path);
        BufferedReader br = new BufferedReader(fr);
        try {
            // The mark lets reset go back to the first character after the lines are logged.
            br.mark(1000);
            Log.v(TAG, br.readLine());
            Log.v(TAG, br.readLine());
            Log.v(TAG, br.readLine());
            // If three lines exceed what the mark can hold, reset throws, and the catch block
            // falls back to a new reader.
            br.reset();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                br.close();
            } catch (IOException ignored) {
            }
            // The fallback reader starts again at the beginning of the file. If the file has
            // disappeared in the meantime, FileNotFoundException propagates from here.
            br = new BufferedReader(new FileReader(path));
        }
        return br;
    }

    /**
     * 指定した時刻文字列をCalendarにparseし、そのCalenderを返す
     *
     * @param f
     *            時間をparse & formatするSimpleDateFormatのインスタンス
     * @param hms
     *            この時刻文字列fを用いてparseする。
     */
    static Calendar parseCalender(SimpleDateFormat f, String hms) {
        // Returns null when either argument is null or the text does not match the pattern.
        if (f == null || hms == null) {
            return null;
        }
        // The Calendar starts at the current time, but setTime replaces it completely with the
        // parsed instant. Fields missing from the pattern take the format's defaults, not today's
        // values.
        Calendar base = Calendar.getInstance();
        try {
            base.setTime(f.parse(hms));
        } catch (ParseException e) {
            Log.d(TAG, "parseCalender()\u3067\u30a8\u30e9\u30fc");
            return null;
        }
        return base;
    }

    /**
     * A null location gives a Calendar at the current time instead of null.
     */
    static Calendar getCalendar(Location location) {
        Calendar calendar = Calendar.getInstance();
        if (location != null) {
            calendar.setTimeInMillis(location.getTime());
        }
        return calendar;
    }

    /**
     * Changes the given Calendar in place and returns the same object, leaving the date untouched.
     * For example, (23, 59, 59, 999) moves it to the last millisecond of that day. With a lenient
     * Calendar, out-of-range values such as hour 24 roll over into the next day.
     */
    static Calendar setCal(Calendar cal, int hour, int minute, int sec,
            int millisec) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, millisec);
        return cal;
    }

    /**
     * Copies begin, so provider, time, accuracy and the other fields come from begin, then sets
     * plain averages of latitude and longitude. For example, (35, 139) and (36, 140) give (35.5,
     * 139.5). The result is not a great-circle midpoint.
     */
    static Location midPoint(Location begin, Location end) {
        Location midPoint = new Location(begin);
        midPoint.setLatitude((begin.getLatitude() + end.getLatitude()) / 2);
        midPoint.setLongitude((begin.getLongitude() + end.getLongitude()) / 2);
        Log.v(TAG, "midPoint() " + midPoint.getLatitude() + "," + midPoint.getLongitude());
        return midPoint;
    }

    /* 呼び出し側のパッケージ名を取得する */
    static String getCallerPackage(Context context) {
        // The value is a uid: the caller's uid during a binder call, and this process's own uid
        // otherwise. Uid 0 returns null.
        int pid = Binder.getCallingUid();

        if (pid == 0) {
            return null;
        }

        // Several packages can share a uid, and only the first one listed is returned.
        String[] pkgNames = context.getPackageManager().getPackagesForUid(pid);
        if (pkgNames == null || pkgNames.length == 0) {
            return null;
        }
        return pkgNames[0];
    }

    /**
     * setPackage limits delivery to receivers in packageName. When data is null, the Intent
     * carries only its action.
     */
    static void sendIntent(Context context, String packageName, String action, Uri data) {
        Intent aIntent = new Intent(action);
        aIntent.setPackage(packageName);
        if (data != null) {
            aIntent.setData(data);
        }
        sendIntent(context, aIntent);
    }

    /** 指定のIntentを送信する */
    static void sendIntent(Context context, Intent intent) {
        Log.v(TAG, "sendIntent()");
        // A null Intent is logged and skipped, so callers can pass the result of a lookup that may
        // fail.
        if (intent == null) {
            Log.d(TAG, "intent == null");
            return;
        }
        context.sendBroadcast(intent);
    }

    static void sendActionCommunicate(Context context, String pkgName, Builder uriBase) {
        Log.v(TAG, "sendActionCommunicate()");
        // The component pairs the target package with this library's own Receiver class name.
        // Delivery therefore needs the target app to contain a receiver with exactly that fully
        // qualified name.
        Intent intent = new Intent("com.lanretix.android.klop.ACTION_COMMUNICATE");
        intent.setComponent(new ComponentName(pkgName, Receiver.class.getName()));
        // Without a builder the broadcast carries only its action, and getIntentPackageName would
        // then find no fromPackage to read.
        if (uriBase != null) {
            intent.setData(uriBase.build());
        }
        context.sendBroadcast(intent);
    }

    /** 測位情報更新Actionを送信する. */
    static void broadcastLocationUpdate(Context context) {
        Log.v(TAG, "broadcastLocationUpdate()");
        // Sends one package-restricted broadcast to each authenticated client, with an action
        // built for that client by KlopService.getActionLocationUpdate. A null context is only
        // logged, and the client lookup still runs with it.
        Intent aIntent = null;
        if (context == null) {
            Log.d(TAG, "context == null");
        }
        List<Client> list = Client.gets(context, Client.Condition.AUTHENTICITY);
        for (Client client : list) {
            String target = client.mPackageName;
            Log.v(TAG, " target=" + target);
            aIntent = new Intent(KlopService.getActionLocationUpdate(target));
            aIntent.setPackage(target);
            sendIntent(context, aIntent);
        }
    }

    /** 機内モードか判定. */
    static boolean isAirplaneMode(Context context) {
        // A missing setting counts as 0, so the result is false. Any positive value means airplane
        // mode is on.
        int mode = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            // API17以上向けの機内モード状態取得方法
            mode = Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
        } else {
            // API17未満向けの機内モード状態取得方法
            mode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);
        }
        boolean result = (mode > 0);
        Log.d(TAG, "機内モード中か: " + result);
        return result;
    }

    /** permissionのチェック. */
    static List<String> checkPermission(Context context, String[] targetPermissions) {
        // Returns the entries of targetPermissions that this app declares in its manifest, in the
        // order of targetPermissions. Declared does not mean granted. It returns null when the app
        // declares no permissions or its own package info cannot be found.
        List<String> list = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            List<String> requestedPermissions = packageInfo.requestedPermissions == null ? null
                    : Arrays.asList(packageInfo.requestedPermissions);
            list = new ArrayList<String>();

            if (requestedPermissions == null) {
                Log.d(TAG, "checkPermission() permission is null." + context);
                return null;
            }

            // A permission listed twice in targetPermissions is added twice, because each entry is
            // checked on its own.
            for (String target : targetPermissions) {
                if (requestedPermissions.contains(target)) {
                    Log.d(TAG, "checkPermission() exists permission:" + target);
                    list.add(target);
                }
            }

        } catch (NameNotFoundException e) {
            Log.d(TAG, e);
            return null;
        }
        return list;
    }

    /** 位置情報権限が登録されているか判別.
     *
     * @param context
     * @return boolean [true]:全て登録,[false]:未登録の権限がある
     */
    static boolean isExistPermissionLocation(Context context) {
        // True only when the number of declared matches equals reqPermissions.length, which with
        // distinct entries means every location permission is in the manifest.
        boolean isOk = false;
        List<String> permissionList = checkPermission(context, reqPermissions);
        if (reqPermissions.length != permissionList.size()) {
            Log.d(TAG, "Permission\u304c\u7121\u3044");
            // 必要な権限がない
            isOk = false;
        } else {
            isOk = true;
        }
        Log.d(TAG, "isExistPermissionLocation() isOk=" + isOk);
        return isOk;
    }

    /** 権限の授権状態判定.
     * @param context
     * @param permission
     * @return boolean [true]:授権済み,[false]:未授権
     */
    static boolean isPermissionState(Context context, String permission) {
        boolean isOk = false;
        Log.d(TAG, "isPermissionState() : " + permission);
        // checkSelfPermission reports the runtime grant state and exists only from API 23, so
        // calling this on older releases needs a prior version check.
        int ret = context.checkSelfPermission(permission);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            isOk = false;
        } else {
            isOk = true;
        }
        Log.d(TAG, "isPermissionState() isOk=" + isOk);
        return isOk;
    }

    /** 位置情報パーミッションの判別.
     * @param context
     * @return
     */
    static boolean isLocatPermissionState(Context context) {
        // Every entry is checked and logged even after one fails, and the result is true only if
        // all location permissions are granted.
        boolean ret = true;

        for (int i = 0; i < reqPermissions.length; i++) {
            if (!isPermissionState(context, reqPermissions[i])) {
                ret = false;
            }
        }
        Log.v(TAG, "isLocatPermissionState() " + "ret=" + ret);
        return ret;
    }

    /** 必要な権限全ての授権状態判定.
     * @param context
     * @return boolean [true]:全て授権,[false]:未授権の権限がある
     */
    static boolean isPermissions(Context context) {
        boolean isOk = false;

        // Combines location and phone permissions and requires all of them to be granted at run
        // time.
        String[] targetPermissions = getCheckPermissionList(context);
        isOk = checkAllPermissions(context, targetPermissions);

        Log.d(TAG, "isPermissions()=" + isOk);
        return isOk;
    }

    /** 権限リストの作成.
     * @param context
     * @return 
     */
    static String[] getCheckPermissionList(Context context) {
        // Location permissions come first, then phone permissions: 2 + 1 = 3 entries with the
        // current arrays.
        String[] targetPermissions = new String[reqPermissions.length + reqPhonePermissions.length];
        System.arraycopy(reqPermissions, 0, targetPermissions, 0, reqPermissions.length); // 位置情報追加
        System.arraycopy(reqPhonePermissions, 0, targetPermissions, reqPermissions.length, reqPhonePermissions.length); // 電話権限追加
        Log.d(TAG, "permissionsList()=" + targetPermissions.toString());
        return targetPermissions;
    }

    /** 全権限判別.
     * @param context
     * @param permissions
     * @return
     */
    static boolean checkAllPermissions(Context context, String[] permissions) {
        // An empty array returns true. Any single permission that is not granted makes the result
        // false.
        boolean ret = true;

        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionState(context, permissions[i])) {
                ret = false;
            }
        }
        Log.v(TAG, "isLocatPermissionState() " + "ret=" + ret);

        return ret;
    }

    /** GPSの設定可否.
     * @param context
     * @return
     */
    static boolean isGpsProviderEnabled(Context context) {
        // Reports whether the user has enabled the GPS provider. It does not check whether a fix
        // is available.
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result = true;
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            result = false;
        }
        Log.d(TAG, "isGpsProviderEnabled() isEnabled=" + result);
        return result;
    }

    /** netの設定可否.
     * @param context
     * @return
     */
    static boolean isNetProviderEnabled(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result = true;
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            result = false;
        }
        Log.d(TAG, "isNetProviderEnabled() isEnabled=" + result);
        return result;
    }

    /** 位置情報のオン・オフ判別.
     * @param context
     * @return
     */
    static boolean isLocationSettingEnabled(Context context) {
        boolean result = true;
        // A missing LOCATION_MODE setting leaves the default, LOCATION_MODE_OFF, so that case
        // counts as disabled.
        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Secure.LOCATION_MODE);
        } catch (SettingNotFoundException e) {
        }
        if (Settings.Secure.LOCATION_MODE_OFF == mode) {
            result = false;
        }
        Log.d(TAG, "isLocationSettingEnabled() return=" + result);
        return result;
    }

    /** Intentの内容をデバッグ用に文字列化.
     * @param intent
     * @return
     */
    static String dumpIntent(Intent intent) {
        // The Intent's own toString, a space, then its extras. Missing extras add only the
        // trailing space.
        return intent +
                " " + dumpBundle(intent.getExtras());
    }

    /** Bundleの内容をデバッグ用に文字列化.
     * @param bundle
     * @return
     */
    static String dumpBundle(Bundle bundle) {
        // A null or empty Bundle returns an empty string, not "Bundle[]".
        if (bundle == null) {
            return "";
        }
        Set<String> keys = bundle.keySet();
        if (keys == null || keys.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each entry is prefixed with ", ". For keys a=1 and b=2 the builder holds ", a=1, b=2",
        // and the lines below trim and wrap it to "Bundle[a=1, b=2]". Order follows the Bundle's
        // key set.
        for (String key : keys) {
            sb.append(", ").append(key).append("=")
                    .append(bundle.get(key));
        }
        // Removes the separator before the first entry. Safe because an empty key set has already
        // returned.
        sb.delete(0, 2);
        return sb.insert(0, "Bundle[").append("]").toString();
    }

    /** オブジェクトからバイト配列へ変換する.
     * @param object
     * @return
     * @throws IOException
     */
    static byte[] objectToBytes(Object object) throws IOException {
        Log.v(TAG, "objectToBytes()");
        // Uses standard Java serialization, so the object and everything it references must be
        // Serializable, or writeObject throws NotSerializableException. bytesToObject reverses the
        // result.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(object);
        byte[] bytes = bos.toByteArray();
        out.close();
        bos.close();
        return bytes;
    }

    /** バイト配列からオブジェクトへ変換する.
     * @param buff
     * @return 
     * @throws OptionalDataException
     * @throws StreamCorruptedException
     * @throws ClassNotFoundException
     * @throws IOException
     */
    static Object bytesToObject(byte[] buff) throws OptionalDataException, StreamCorruptedException,
            ClassNotFoundException, IOException {
        Log.v(TAG, "bytesToObject()");
        // Reads back exactly one object written by objectToBytes. The class must be loadable here
        // or ClassNotFoundException is thrown.
        ByteArrayInputStream bi = new ByteArrayInputStream(buff);
        ObjectInputStream oi = new ObjectInputStream(bi);
        Object obj = oi.readObject();
        return obj;
    }

    /** バイト配列をHEXで表示する.
     * @param buff
     * @return
     */
    static String hexDump(byte[] buff) {
        Log.v(TAG, "hexDump()");
        final StringBuilder result = new StringBuilder();
        // Each byte becomes two lowercase hex digits. Negative bytes are formatted as unsigned, so
        // {0x0A, (byte) 0xFF} gives "0aff".
        final int length = buff.length;
        for (int i = 0; i < length; i++) {
            result.append(String.format("%02x", buff[i]));
        }
        return result.toString();
    }

    /** HEXのString型をバイト配列に変換する.
     * @param hexStr
     * @return
     */
    static byte[] hexStrToBytes(String hexStr) {
        Log.v(TAG, "hexStrToBytes()");
        // Odd-length input returns null. Otherwise each pair is parsed in base 16: "0aff" gives
        // {10, -1}, because 255 cast to byte is -1. Non-hex characters throw
        // NumberFormatException.
        if (hexStr.length() % 2 != 0) {
            return null;
        }

        int length = hexStr.length() / 2;
        byte[] buff = new byte[length];
        for (int i = 0; i < length; i++) {
            String subStr = hexStr.substring(i * 2, (i + 1) * 2);
            buff[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return buff;
    }

    /** リストをCSV String型に変換する.
     * @param list
     * @return
     */
    static String listToCsv(List<String> list) {
        Log.v(TAG, "listToCsv() list=" + list);
        // List.toString gives "[a, b]"; removing every space and both brackets gives "a,b". Spaces
        // and brackets inside elements are removed too, so "x y" becomes "xy".
        return list.toString().replaceAll(" ", "").replaceAll("\\[", "").replaceAll("\\]", "");
    }

    /** CSV String型をリストに変換する.
     * @param csv
     * @return
     */
    static List<String> csvToList(String csv) {
        Log.v(TAG, "csvToList()");
        // The list has a fixed size, so add and remove throw UnsupportedOperationException. split
        // drops trailing empty fields: "a,b," gives [a, b], and "" gives [""].
        return Arrays.asList(csv.split(","));
    }

    /**
     * 指定したAndroidアプリケーションのパッケージ名がインストールされているかをチェック.
     *
     * @param context
     *            コンテキスト
     * @param packageName
     *            AndroidアプリケーションのPackage名
     * @return インストールされていればtrue, されていなければfalse
     */
    static boolean isInstalled(Context context, String packageName) {
        boolean installed = false;
        // A null name returns false without querying the PackageManager.
        if (packageName == null) {
            Log.d(TAG, "isInstalled() packageName == null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is unknown, and that is
            // the only way this method reports false for a non-null name.
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (NameNotFoundException nnfe) {
            installed = false;
        }
        Log.v(TAG, "isInstalled() " + "return=" + installed);

        return installed;
    }

    /**
     * 指定したAndroidアプリケーションのパッケージ名が有効状態かをチェック.
     *
     * @param context
     *            コンテキスト
     * @param packageName
     *            AndroidアプリケーションのPackage名
     * @return 有効状態にあればtrue, ない場合/無効状態にあればfalse
     */
    static boolean isEnabledApp(Context context, String packageName) {
        boolean isEnable = false;
        if (packageName == null) {
            Log.d(TAG, "isEnabledApp() packageName == null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();

        try {
            // Reads the ApplicationInfo.enabled flag. A package that cannot be found counts as not
            // enabled.
            isEnable = packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (NameNotFoundException nnfe) {
            isEnable = false;
        }

        Log.v(TAG, "isEnabledApp() " + "return=" + isEnable);

        return isEnable;
    }

    /**
     * 指定したAndroidアプリケーションのクラス名のサービスが起動中かをチェック.
     *
     * @param context
     *            コンテキスト
     * @param className
     *            Androidアプリケーションのクラス名
     * @return 起動していればtrue, されていなければfalse
     */
    static boolean isRunning(Context context, String className) {
        boolean isRunning = false;
        if (className == null) {
            Log.d(TAG, "isRunning() className == null");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 26 this call returns only the caller's own services to ordinary apps, so the
        // result reflects services in this app.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            // Only the class name is compared, not the package, and the loop goes on after a
            // match. Any match makes the result true.
            if (!className.equals(serviceList.get(i).service.getClassName()))
                continue;

            isRunning = true;
        }
        Log.v(TAG, "isRunning() return=" + isRunning);

        return isRunning;
    }

    /**
     * 指定したプロバイダーが有効かチェック.
     *
     * @param context
     *            コンテキスト
     * @param provider
     *            プロバイダー名
     * @return プロバイダーが存在していればtrue, されていなければfalse
     */
    static boolean isExsistProvider(Context context, String provider) {
        PackageManager packageManager = context.getPackageManager();
        // KlopProvider maps the provider name to an authority. resolveContentProvider returns null
        // when no installed provider declares it.
        String auth = KlopProvider.getAuthority(provider);
        boolean isExsist = packageManager.resolveContentProvider(auth, 0) != null ?
                true : false;
        Log.v(TAG, "isExsistProvider() " + "return=" + isExsist);

        return isExsist;
    }

    /**
     * 指定したプロバイダーが有効かチェック.
     *
     * @param context
     *            コンテキスト
     * @param uri
     *            プロバイダーURI
     * @return プロバイダーが存在していればtrue, されていなければfalse
     */
    static boolean isExsistProvider(Context context, Uri uri) {
        PackageManager packageManager = context.getPackageManager();
        // Same check, with the authority taken straight from the URI.
        String auth = uri.getAuthority();
        boolean isExsist = packageManager.resolveContentProvider(auth, 0) != null ?
                true : false;
        Log.v(TAG, "isExsistProvider() " + "return=" + isExsist);

        return isExsist;
    }

    private static final String ENCRYPT_ALGORITHM = "DES";

    /**
     * 暗号化.
     *
     * @param key
     *            暗号化key
     * @param data
     *            暗号化対象文字列
     * @return 暗号化byte配列
     * @throws Exception
     *             例外スロー
     */
    static byte[] encrypt(String key, String data) throws Exception {
        // Cipher.getInstance with only an algorithm name uses the provider's default mode and
        // padding. The key bytes come from the platform default charset, and a DES key needs at
        // least 8 of them or init throws InvalidKeyException.
        Cipher encryptCipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), ENCRYPT_ALGORITHM);

        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] ans = encryptCipher.doFinal(data.getBytes());
        return ans;
    }

    /**
     * 復号化.
     *
     * @param key
     *            暗号化key
     * @param data
     *            暗号化対象のbyte配列
     * @return 復号化された文字列
     * @throws Exception
     *             例外スロー
     */
    static String decrypt(String key, byte[] data) throws Exception {
        // Must use the same key string and charset as encrypt. A wrong key usually throws
        // BadPaddingException from doFinal.
        Cipher decryptCipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), ENCRYPT_ALGORITHM);

        decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // Decodes the plaintext with the platform default charset, which matches the
        // data.getBytes() call in encrypt.
        String ans = new String(decryptCipher.doFinal(data));

        return ans;
    }

    /**
     * 指定したアプリがマスターかを照会する.
     *
     * @param context
     *            コンテキスト
     * @param packageName
     *            AndroidアプリケーションのPackage名
     * @return マスターであればtrue, ない場合/スレーブ動作であればfalse
     */
    static boolean isMaster(Context context, String packageName) {
        boolean result = false;
        // While a package named the same as this class's package is installed, only that package
        // counts as master.
        if (isInstalled(context, "com.lanretix.android.klop")) {
            // KLOP本体がインストールされている場合はKLOP本体がマスター
            result = "com.lanretix.android.klop".equals(packageName);
        } else {
            // Clientの管理情報の動作モードから判別
            Client client = Client.get(context, packageName);
            // Otherwise the decision needs a stored Client record with mOperatingMode equal to 1.
            // An unknown package returns false.
            result = ((client != null && client.mOperatingMode == 1));
        }
        Log.v(TAG, "isMaster() return=" + result);

        return result;
    }

    /**
     * 許諾・認証済みでKlopLiblaryを使用しているClientが存在しているか照会する.
     *
     * @param context
     *            コンテキスト
     * @return 1つ以上のクライアントが認証済みで登録されていればtrue, ない場合はfalse
     */
    static boolean isExistsAgreedApp(Context context) {
        boolean result = false;
        List<Client> clients = Client.gets(context, Client.Condition.AUTHENTICITY);
        // Any authenticated client makes the result true.
        if (clients.size() > 0) {
            // 認証済みClientが1つ以上保存されている
            result = true;
        }
        Log.v(TAG, "isExistsAgreedApp() " + "return=" + result);

        return result;
    }

    /**
     * 文字列が空または無効かチェックする.
     *
     * @param target
     *            チェック対象の文字列
     * @return 文字列が空または無効ならtrue, そうでないならfalse
     */
    static boolean isEmpty(String target) {
        // The literal text "null" also counts as empty, so "null" gives true while " " gives
        // false.
        return target == null || target.length() == 0 || target.equals("null");
    }

    /**
     * Collection<String>をタブ区切りのString型に変換
     *
     * @param list
     *            String型への変換対象
     * @return 引数の要素をタブ区切りで連結したもの
     */
    static String listToString(Collection<String> list) {
        // A null or empty collection returns null, not an empty string. stringToList turns that
        // null back into an empty list.
        if (list == null || list.size() == 0) {
            return null;
        }
        Iterator<String> iterator;
        StringBuffer target;
        target = new StringBuffer();
        iterator = list.iterator();
        String item;
        while (iterator.hasNext()) {
            item = iterator.next();
            // A tab goes before every item, and substring(1) then drops the first one: [a, b]
            // gives "a\tb".
            target.append("\t");
            target.append(item);
        }
        Log.v(TAG, "listToString() return=" + target.substring(1));
        return target.substring(1);
    }

    /**
     * タブ区切りのString型をList<String>に変換
     *
     * @param message
     * @return
     */
    static ArrayList<String> stringToList(String message) {
        ArrayList<String> slist;
        slist = new ArrayList<String>();
        // null returns an empty, modifiable list. split drops trailing empty fields, so "a\tb\t"
        // gives [a, b], and "" gives a single empty element.
        if (message == null) {
            return slist;
        }
        slist.addAll(Arrays.asList(message.split("\t")));
        return slist;
    }

    /**
     * 指定したアプリのPackageが指定されたPermissionを持っているかどうかを返す.
     *
     * @param context
     *            このメソッドが呼ばれたContext
     * @param permission
     *            Permission名
     * @param packageName
     *            Package名
     * @return 該当アプリのPackageが指定されたPermissionを持っていればtrue, 持っていないか該当アプリのPackageが存在しない場合に
     *         はfalse
     */
    static boolean hasPermission(Context context, String packageName,
            String permission) {
        // Uses isEmpty, so a package or permission given as the text "null" returns false at once.
        if (context == null || Util.isEmpty(permission)
                || Util.isEmpty(packageName)) {
            return false;
        }
        // The list holds permissions the app requests in its manifest, so a true result does not
        // mean the permission was granted.
        String[] permissionLists = getPermissionList(context, packageName);
        if (permissionLists == null) {
            return false;
        }
        for (String permissionList : permissionLists) {
            if (permissionList.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定したアプリのpackage nameが所持するPermission名の配列を返却する.
     *
     * @param context
     *            このメソッドが呼ばれたContext
     * @param packageName
     *            Package名
     * @return 指定したアプリのpackage nameが所持するPermission名の配列
     */
    static String[] getPermissionList(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int flag = PackageManager.GET_PERMISSIONS;
        PackageInfo packageInfo;
        try {
            // GET_PERMISSIONS fills requestedPermissions. The field is null when the package
            // requests none, and a missing package also returns null.
            packageInfo = packageManager.getPackageInfo(packageName, flag);
        } catch (NameNotFoundException e) {
            return null;
        }
        return packageInfo.requestedPermissions;
    }

    /**
     * KlopServiceにintentを送信する.
     *
     * @param action
     *            送信するアクションIntent名
     */
    static void sendToServiceIntent(Context context, String action) {
        Log.v(TAG, "sendToServiceIntent() action=" + action);
        // An explicit Intent for KlopService inside this app, with only the action set.
        Intent serviceIntent = new Intent(context, KlopService.class);
        serviceIntent.setAction(action);
        try {
            // From API 26, starting a service while the app is in the background throws
            // IllegalStateException. That case is logged and the request is dropped.
            context.startService(serviceIntent);
        } catch (IllegalStateException ise) {
            Log.w(TAG, "サービス起動に失敗したので何もしない");
        }
    }

    /**
     * Intentがアンインストールによるものか調べる.
     *
     * @param intent
     *            Uninstallか調べるIntent
     * @return リプレースによるUninstallならfalse
     */
    static boolean isUninstallIntent(Intent intent) {
        boolean isUninstall = false;
        // True only for ACTION_PACKAGE_REMOVED with EXTRA_DATA_REMOVED set and EXTRA_REPLACING not
        // set, which marks a full uninstall rather than an update.
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        // During an app update the system sends ACTION_PACKAGE_REMOVED with EXTRA_REPLACING true,
        // so that case is excluded first.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // リプレースによるUninstall
            Log.v(TAG, "isUninstallIntent() return=" + false
                    + " " + intent.getData());
            return false;
        }

        // EXTRA_DATA_REMOVED is false when the package is removed but its data is kept, and such
        // an event does not count.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) &&
                intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)) {
            isUninstall = true;
        }
        Log.v(TAG, "isUninstallIntent() return=" + isUninstall + " "
                + intent.getData());
        return isUninstall;
    }

    static void requestOpoDelete(Context context) {
        // The action string has no package prefix. It goes to OpoManager through notifyEvent, not
        // as a broadcast.
        Intent intent = new Intent("ACTION_TERMINATION_REQUEST");
        OpoManager.getInstance(context).notifyEvent(intent);
    }

    /** APIバージョン別の所有パーミッション確認方法 */
    public static List<PackageInfo> getPackagesHoldingPermissions(Context context,
            String permission, int flags) {
        Log.v(TAG, "getPackagesHoldingPermissions()");
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> returnLists = null;
        // From API 19 a single PackageManager query does the work. Below it, every installed
        // package is read with the same flags and kept when the permission check returns
        // PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // API19以上向けの所有パーミッション確認方法
            Log.d(TAG, "API19以上向けのpermission確認方法");
            returnLists = packageManager.getPackagesHoldingPermissions(new String[] {
                    permission
            }, flags);
        } else {

            // API19未満向けの所有パーミッション確認方法
            Log.d(TAG, "API19未満向けのpermission確認方法");
            returnLists = new ArrayList<PackageInfo>();
            List<PackageInfo> packInfoList = packageManager.getInstalledPackages(flags);
            for (PackageInfo pkgInfo : packInfoList) {
                if (packageManager.checkPermission(permission, pkgInfo.packageName)
                        == PackageManager.PERMISSION_GRANTED) {
                    returnLists.add(pkgInfo);
                }
            }
        }
        return returnLists;
    }

    static boolean isDataSaver(Context context) {
        Log.v(TAG, "isDataSaver()");
        boolean ret = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 3: データセーバー有効
        if (connectivityManager.getRestrictBackgroundStatus() == 3) {
            ret = true;
        }
        Log.v(TAG, "ret=" + ret);
        return ret;
    }

    /**
     * PACKAGE_NAMEを取得.
     */
    static String getIntentPackageName(Intent intent) {
        String pkgName = "";
        // For the communicate action the name comes from the fromPackage query parameter, which is
        // null when absent. Otherwise it is the text after the last colon of the data URI, so
        // "package:com.example.app" gives "com.example.app".
        if (intent.getAction().equals("com.lanretix.android.klop.ACTION_COMMUNICATE")) {
            pkgName = intent.getData().getQueryParameter("fromPackage");
        } else {
            Uri data = intent.getData();
            if (data == null) {
                Log.v(TAG, "getIntentPackageName() return=" + pkgName
                        + "  data == null");
                return pkgName;
            }
            // A URI without a colon returns its whole string.
            String[] split = data.toString().split(":");
            pkgName = split[split.length - 1];
        }
        Log.v(TAG, "getIntentPackageName() return=" + pkgName);
        return pkgName;
    }

    /**
     * Sends an authentication request to the Receiver in toPackage. The query carries agreement,
     * libVersion, fromPackage, poiCategory and the token, and Uri.Builder encodes each value.
     */
    static void sendRequestAuthClient(Context aContext, String toPackage, int agreement, String fmPackage,
            int poiCategory, String auIDToken) {
        Log.v(TAG, "sendRequestAuthClient()");
        Builder uriBase = KlopService
                .getUriBase("interface_request_auth_client");
        uriBase.appendQueryParameter("agreement", String.valueOf(agreement));
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        uriBase.appendQueryParameter("fromPackage", fmPackage);
        uriBase.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
        uriBase.appendQueryParameter("auIDToken", auIDToken);
        sendActionCommunicate(aContext, toPackage, uriBase);
    }

    /**
     * Same parameters as sendRequestAuthClient, sent on a separate path so the receiver can tell a
     * token update from a first authentication.
     */
    static void sendRequestUpdateToken(Context aContext, String toPackage, int agreement, String fmPackage,
            int poiCategory, String auIDToken) {
        Log.v(TAG, "sendRequestUpdateToken()");
        Builder uriBase = KlopService
                .getUriBase("interface_request_update_token");
        uriBase.appendQueryParameter("agreement", String.valueOf(agreement));
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        uriBase.appendQueryParameter("fromPackage", fmPackage);
        uriBase.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
        uriBase.appendQueryParameter("auIDToken", auIDToken);
        sendActionCommunicate(aContext, toPackage, uriBase);
    }

    /**
     * Reports an authentication result back to toPackage. The result code replaces the agreement
     * and token parameters.
     */
    static void sendCompleteAuthClient(Context aContext, int result, String toPackage, String fmPackage,
            int poiCategory) {
        Log.v(TAG, "sendCompleteAuthClient()");
        Builder uriBase = KlopService
                .getUriBase("interface_complete_auth_client");
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        uriBase.appendQueryParameter("result", String.valueOf(result));
        uriBase.appendQueryParameter("fromPackage", fmPackage);
        uriBase.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
        sendActionCommunicate(aContext, toPackage, uriBase);
    }

    /** 位置情報の取得制限をチェックする */
    public static boolean isLocationPermission(Context context, String aPackageName) {
        Log.v(TAG, "isLocationPermission()");
        boolean result = true;
        // Below API 23 there are no runtime permissions, so the result is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v(TAG, "isLocationPermission() return=" + result
                    + "  package=" + aPackageName);
            return result;
        }

        // Only an updatable state of 0 from KlopLocation counts as allowed.
        result = (KlopLocation.getLocationUpdatableState(context, aPackageName) == 0);

        Log.v(TAG, "isLocationPermission() return=" + result
                + "  package=" + aPackageName);
        return result;
    }

    static void vibrate(Context context, long milli) {}

    static void vibrate(Context context, long[] milli) {}

    static void toast(Context context, String toastString) {}

    /** Mapを「キー:値」の行形式の文字列に変換する */
    static String MapToString(Map<String, String> map) {
        Log.v(TAG, "MapToString()");
        // Each entry becomes one "key:value" line ended by BufferedWriter.newLine, in the order of
        // the map's key set. For example, {a=1} gives "a:1" followed by a line separator.
        final StringWriter writer = new StringWriter();

        MapToWriter(map, writer);
        return writer.getBuffer().toString();
    }

    static void MapToWriter(Map<String, String> map, final Writer writer) {
        Log.v(TAG, "MapToWriter()");
        // The writer is wrapped unless it is already buffered. Closing the wrapper also closes the
        // caller's writer. A StringWriter stays readable after close, which MapToString relies on.
        final BufferedWriter buffer = ((writer instanceof BufferedWriter) ?
                (BufferedWriter) writer : new BufferedWriter(writer));
        try {
            Object key;
            Object value;
            for (final Iterator<?> it = map.keySet().iterator(); it.hasNext();) {
                key = it.next();
                value = map.get(key);

                // 書き込む
                buffer.write(key + ":" + value);
                buffer.newLine();
            }
            buffer.flush();
            buffer.close();
        } catch (final IOException ex) {
            // On an IOException, lines already written stay in the writer and the rest are lost.
            Log.v(TAG, "変換失敗");
        }
    }

    /** 「キー:値」の行形式の文字列をMapに変換する */
    static Map<String, String> StringToMap(String string) {
        Log.v(TAG, "StringToMap()");
        // Parses lines written by MapToWriter. A readLine that returns null at the end means a
        // final line break does not add an empty entry. An empty string gives an empty map.
        BufferedReader br = new BufferedReader(new StringReader(string));
        String line = "";

        Map<String, String> map = new HashMap<String, String>();
        try {
            while ((line = br.readLine()) != null) {
                // 1 行読み込み
                int index = line.indexOf(":");
                // A line without a colon, such as a blank line, stops parsing. Entries read before
                // it are kept and the rest are ignored.
                if (index == -1) {
                    Log.v(TAG, "変換失敗");
                    br.close();
                    return map;
                }
                // Splits at the first colon, and a repeated key keeps its last value: "a:1\nb:2:3"
                // gives {a=1, b=2:3}.
                map.put(line.substring(0, index), line.substring(index + 1));
            }
            br.close();
        } catch (IOException e) {
            Log.v(TAG, "変換失敗");
        }

        return map;
    }

    /** 新許諾を取得しているかを判定.
     *
     * @param context
     * @return 新許諾[0] 旧許諾[1]
     */
    static int isNewKlopAgreement(Context context) {
        // Returns 0 only when the request_agreement key exists and holds false. A missing key or
        // true returns 1.
        Log.d(TAG, "isNewKlopAgreement");
        // 現状別途flagで保持しているSharedPreferenceを照会すればよい

        // 取得したことが無い(Keyがない)場合には端末を旧許諾として扱う
        if (!Preference.contains(context, "request_agreement")) {
            Log.d(TAG, "Preference Key\u304c\u306a\u3044\u306e\u3067\u65e7"
                    + "\u8a31\u8afe\u3068\u5224\u5b9a\u3059\u308b");
            return 1;
        } else if (Preference.getBoolean(context, "request_agreement")) {
            Log.d(TAG, "\u8981\u518d\u8a31\u8afe\u30d5\u30e9\u30b0\u304c\u7acb\u3063\u3066"
                    + "\u3044\u308b\u306e\u3067\u65e7\u8a31\u8afe"
                    + "\u3068\u5224\u5b9a\u3059\u308b");
            return 1;
        }
        Log.d(TAG, "\u65b0\u8a31\u8afe\u3092\u53d6\u5f97\u3057\u3066\u3044\u308b"
                + "\u3068\u5224\u65ad");
        return 0;
    }

    /** 指定パッケージの許諾状態を取得する.
     *
     * @param context
     * @return 許諾状態
     */
    static int isNewKlopAgreement(Context context, String pkgName) {
        Log.d(TAG, "isNewKlopAgreement  pkg=" + pkgName);
        // Returns the per-package state from KlopLocation unchanged.
        int ret = KlopLocation.getKlopAgreementState(context, pkgName);
        Log.d(TAG, "ret=" + ret);
        return ret;
    }

    /** auIDトークン更新要求を認証済みの各Clientに送信する.
     *
     * @param context
     */
    static void requestUpdateTokenForAuthClient(Context context) {
        Log.d(TAG, "requestUpdateTokenForAuthClient()");
        // Sends one explicit broadcast to each authenticated client, with this app as fromPackage.
        List<Client> list = Client.gets(context, Client.Condition.AUTHENTICITY);
        for (Client client : list) {
            // A new builder is made for each client so parameters do not pile up from one message
            // to the next.
            Builder uriBase = KlopService
                    .getUriBase("interface_request_update_token_for_auth_Client");
            uriBase.appendQueryParameter("fromPackage", context.getPackageName());
            uriBase.appendQueryParameter("libVersion", "02.20.20");

            Util.sendActionCommunicate(context, client.mPackageName, uriBase);
        }
    }

    /** libバージョンを数値用に変換
     * @param name
     * @return
     */
    static int getLibVersion(String name) {
        // .で区切って数値化
        String[] tmp = name.split("\\.");
        // Joins the dot-separated parts and parses the result: "02.20.20" gives "022020", then
        // 22020, because leading zeros disappear. Any non-digit part throws NumberFormatException.
        String libVer = "";
        for (int i = 0; i < tmp.length; i++) {
            libVer += tmp[i];
        }
        return Integer.valueOf(libVer);
    }

    /** 認証の強制解除を指定パッケージに通知する.
     * @param context
     * @param targetPackage
     */
    static void forciblyTurnOffAuthenticate(Context context, String targetPackage) {
        Log.d(TAG, "forciblyTurnOffAuthenticate()");
        // Sends only libVersion, using the path as spelled. The target Receiver tells this message
        // apart by its path.
        Builder uriBase = KlopService
                .getUriBase("interface/defferent_mdn");
        uriBase.appendQueryParameter("libVersion", "02.20.20");
        Util.sendActionCommunicate(context, targetPackage, uriBase);
    }

    /**
     * アプリのバージョン名を取得.
     * @param context
     * @param pkg
     * @return バージョン名
     */
    static String getApplicationVersionName(Context context, String pkg) {
        Log.d(TAG, "getApplicationVersionName()");
        // An unknown package returns an empty string. A package whose manifest sets no version
        // name yields null from versionName.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            versionName = packageInfo.versionName;

        } catch (NameNotFoundException e) {
            return "";
        }
        Log.d(TAG, "getApplicationVersionName() ret = " + versionName);
        return versionName;
    }
}
