/*
 * Classifies Android Location fixes by source, turns that source into numeric codes and map colour
 * names, builds tab-separated log lines with distance and speed from the previous fix, and rejects
 * suspicious fixes. getLocType is the hub: getProviderCode, getColor and getLocationLog all derive
 * their output from the string it returns. isLongJump rejects a fix that is too far from the
 * serving cell or implies too high a speed, and isEffectiveRange rejects fixes outside a fixed
 * latitude/longitude box. createExtraData builds the map that getExtraData then partly fills with
 * display and LTE cell readings.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置情報ユーティリティ.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";

    /** 基地局からの距離上限(m)（これを超えると離れすぎとみなす） */
    static final int CELL_DISTANCE = 3000;
    /** 移動速度上限(m/min)（これ以上は移動速度がオーバーしたとみなす） */
    static final int SPEED_LIMIT = 5000;
    /** 経過時間(msec) */
    static final int ELAPSED_TIME = 60 * 1000;
    /** 滞在検知アラーム間隔 */
    static final int STAYPOINT_ALARM_INTERVAL = 420;

    /** LocationProviderから受け取った情報の場合に指定するLocType */
    static final String LOCTYPE_FUSED = "fused";
    /**
     * getProviderCode and the colour methods compare getLocType's result against these strings;
     * "gps" equals LocationManager.GPS_PROVIDER, while "wifi" and "cell" normally arrive through
     * the network provider's extras.
     */
    static final String LOCTYPE_GPS = "gps";
    static final String LOCTYPE_WIFI = "wifi";
    static final String LOCTYPE_CELL = "cell";
    static final String LOCTYPE_TEL = "tel";
    /** GTP（CELL)から受け取った情報の場合に指定するLocType */
    static final String LOCTYPE_GTP_CELL = "GTP-CELL";
    /** GTP（Wi-Fi）から受け取った情報の場合に指定するLocType */
    static final String LOCTYPE_GTP_WIFI = "GTP-AP-WIFI";

    /**
     * @param provider プロバイダ名
     * @return ロケーションタイプ
     */
    static String getLocType(String provider) {
        // Wraps the name in a fresh Location so the same rules apply, but that Location has no
        // extras, so "network" yields "none" here rather than "wifi" or "cell".
        return getLocType(new Location(provider));
    }

    /**
     * @param location 位置情報
     * @return ロケーションタイプ
     */
    static String getLocType(Location location) {
        String result;

        //由来判定
        String provider = location.getProvider();

        // The provider must be non-null, since equals is called on it directly.
        if ( provider.equals(LocationManager.GPS_PROVIDER) ) {
            //GPS位置測位成功
            result = LOCTYPE_GPS;
        }else if ( provider.equals(LocationManager.NETWORK_PROVIDER )) {
            //ネットワーク位置測位成功
            Bundle extras = location.getExtras();
            // The source technology is only available from extras; without a bundle the result is
            // "none".
            if (extras != null) {
                //extrasに格納された由来種別を取得する（無い場合はnull）
                String type = extras.getString("networkLocationType");
                // Tries a second, vendor-specific extras key when the standard one is absent.
                if (type == null) {
                    type = extras.getString("com.qualcomm.location.nlp:source-technology");
                }
                // Can be null when neither key is present; callers compare with
                // constant.equals(locType), so null falls through to their default branches.
                result = type;
            } else {
                result = "none";
            }
        } else if ( provider.equals(LOCTYPE_FUSED) ) {
            //FusedLocationProvider
            result = LOCTYPE_FUSED;
        } else {
            //その他の取得元はプロバイダ名をそのまま返す
            result = provider;
        }

        return result;
    }

    /**
     * 測位種別コードの取得
     * @param loc Location
     * @return 測位種別コード
     */
    static int getProviderCode(Location loc) {
        // The two-digit strings are parsed to ints, so the returned codes are 1 to 4.
        final String KLOP_PROVIDER_TYPE_IDO = "01";  //GPS
        final String KLOP_PROVIDER_TYPE_AP = "02";   //Wi-Fi
        final String KLOP_PROVIDER_TYPE_BTS = "03";  //Cell
        final String KLOP_PROVIDER_TYPE_OTHER = "04"; //Other

        String locType = LocationUtil.getLocType(loc);
        int code;
        // Example: a network fix whose extras say "wifi" gives 2; "fused", "tel", null or any
        // unknown type gives 4.
        if ( LOCTYPE_GPS.equals(locType) ) {
            code = Integer.parseInt(KLOP_PROVIDER_TYPE_IDO);
        } else if ( LOCTYPE_WIFI.equals(locType) ) {
            code = Integer.parseInt(KLOP_PROVIDER_TYPE_AP);
        } else if ( LOCTYPE_CELL.equals(locType) ) {
            code = Integer.parseInt(KLOP_PROVIDER_TYPE_BTS);
        } else {
            code = Integer.parseInt(KLOP_PROVIDER_TYPE_OTHER);
        }

        return code;
    }

    /**
     * @param loc 位置情報
     * @return 測位種別毎の色種別
     */
    static String getColor(Location loc) {
        String locType = getLocType(loc);

        return getColor(locType);
    }

    /**
     * @param locType ロケーション種別
     * @return 測位種別毎の色種別
     */
    static String getColor(String locType) {
        final String COLOR_NONE = "gray";
        final String COLOR_GPS = "red";
        final String COLOR_FUSED = "blue";
        final String COLOR_WIFI = "orange";
        final String COLOR_CGI = "yellow";

        String result;
        // GTP variants share the colour of their underlying cell or Wi-Fi type.
        if ( "cell".equals(locType) || LOCTYPE_GTP_CELL.equals(locType) ) {
            //Cell, Gtp-cell
            result = COLOR_CGI;
        }  else if ( "wifi".equals(locType) || LOCTYPE_GTP_WIFI.equals(locType) ) {
            //Wi-Fi, Gtp-Wi-Fi
            result = COLOR_WIFI;
        } else if ( "gps".equals(locType) ) {
            //Gps
            result = COLOR_GPS;
        }  else if ( "fused".equals(locType) ) {
            //Fused
            result = COLOR_FUSED;
        } else {
            // Covers null, "none", "tel" and any unrecognised provider name.
            result = COLOR_NONE;
        }

        return result;
    }

    /**
     * Uses a separate palette from getColor so searched points are told apart from raw fixes; GTP
     * types are not matched here and fall to gray.
     */
    static String getSearchdPointColor(String locType) {
        final String COLOR_NONE = "gray";
        final String COLOR_GPS = "Cyan";
        final String COLOR_FUSED = "green";
        final String COLOR_WIFI = "Magenta";
        final String COLOR_CGI = "Violet";

        String result;
        if ( "cell".equals(locType) ) {
            //Cell
            result = COLOR_CGI;
        }  else if ( "wifi".equals(locType) ) {
            //Wi-Fi
            result = COLOR_WIFI;
        } else if ( "gps".equals(locType) ) {
            //Gps
            result = COLOR_GPS;
        }  else if ( "fused".equals(locType) ) {
            //Fused
            result = COLOR_FUSED;
        } else {
            result = COLOR_NONE;
        }

        return result;
    }

    /**
     * 測位種別毎の受信時刻を把握する為のログ情報.
     *
     * @param prev 前回位置
     * @param current 現在位置
     * @param filter ログ末尾に付加する文字列
     */
    static void loggingLocation(Location prev, Location current, String filter) {
        //生位置測位種別毎の受信測位時刻ログ
        Log.d(TAG, "LocationLog\t" + getLocationLog(prev, current, filter));
    }

    /**
     * Converts both KlopLocation values and delegates; a missing previous point gives zero
     * distance and speed.
     */
    static String getLocationLog(KlopLocation prev, KlopLocation current, String filter) {
        if (current == null) return "";
        if (prev != null) {
            return getLocationLog(prev.toLocation(), current.toLocation(), filter);
        }
        return getLocationLog(null, current.toLocation(), filter);
    }

    static String getLocationLog(Location prev, Location current, String filter) {
        if (current == null) return "";

        String result;
        String locType = LocationUtil.getLocType(current);

        // Distance and speed stay zero for the first fix, when there is no previous point.
        double dis = 0;
        if (prev != null) {
            dis = Util.getDistance(prev.getLatitude(), prev.getLongitude(), current.getLatitude(), current.getLongitude());
        }
        float sp = 0.0f;
        if (prev != null) {
            // The time difference is current minus previous fix time; the result is reported in
            // m/min.
            sp = Util.getSpeed(dis, current.getTime() - prev.getTime(), Util.SPEED_UNIT_TYPE_METER_PER_MINUTE);
        }

        // A non-null filter is appended after a space so the reason reads as a trailing tag.
        String reason = "";
        if (filter != null) {
            reason = " " + filter;
        }

        String color = getColor(locType);

        // Tab-separated: time, latitude, longitude, colour, then a space-separated "type= acc=
        // distance= speed=" block and the optional reason.
        result =
                Util.getTime(current)
                        + "\t" + Util.formatLatLng(current.getLatitude())
                        + "\t" + Util.formatLatLng(current.getLongitude())
                        + "\t" + color
                        + "\t type=" + locType
                        + " acc=" + Util.formatValue(current.getAccuracy())
                        + " distance=" + Util.formatValue(dis) + "m"
                        + " speed=" + Util.formatValue(sp) + "m/min"
                        + reason;
        return result;
    }

    /**
     * 基地局とWi-Fiの距離比較、1回前のWi-Fi と現在のWi-Fiの距離比較
     *
     */
    static boolean isLongJump(Context context, KlopLocation prev, KlopLocation current, String locType) {
        // Without both points there is nothing to compare, so the fix is accepted.
        if ((prev == null) || (current == null)) {
            return false;
        }
        boolean cellCheck;
        // locType must be non-null; only the passive provider skips the cell-distance check.
        if (locType.equals(LocationManager.PASSIVE_PROVIDER)) {
            //Passive Provider の時には基地局との距離はチェックしない
            Log.d(TAG, "Passive Provider の時には基地局との距離はチェックしない ");
            cellCheck = false;
        } else {
            cellCheck = true;
        }
        return isLongJump(context, prev.toLocation(), current.toLocation(), locType, cellCheck);
    }

    /**
     * The cell check runs first and returns early, so a fix far from the cell is rejected before
     * speed is considered.
     */
    static boolean isLongJump(Context context, Location prev, Location current, String locType, boolean cellCheck) {
        Log.v(TAG, "isLongJump() provider=" + locType);

        //基地局との距離チェック
        if (cellCheck && TelephonyUtil.enabledCellLocation(context)) {
            //ロケーション取得
            double dis = TelephonyUtil.getDistanceFromCell(context, current);

            // Example: a fix 3500 m from the serving cell exceeds CELL_DISTANCE (3000) and is
            // rejected.
            if (dis > CELL_DISTANCE) {
                //基地局から離れすぎ
                Log.d(TAG, "CELLから離れすぎ " + Util.formatValue(dis) +  "m"
                        + " wifi=" + Util.formatLatLng(current.getLatitude()) + "," + Util.formatLatLng(current.getLongitude()));
                return true;
            }
        }
        //線形距離チェック
        if (prev != null) {
            // Speed is compared with SPEED_LIMIT in m/min, matching the unit in the log message.
            double sp = Util.getSpeed(prev, current);

            if (sp < 0.0) {
                //移動速度がマイナス値の時には測位結果が怪しいのではじく
                Log.d(TAG, "移動速度がマイナス値の時には測位結果が怪しいのではじく");
                return true;
            } else if (sp >= SPEED_LIMIT) {
                //移動が速すぎ
                Log.d(TAG, "前回位置から移動が速すぎ " + Util.formatValue(sp) + "m/min"
                        + " wifi=" + Util.formatLatLng(current.getLatitude()) + "," + Util.formatLatLng(current.getLongitude()));
                return true;
            }
        }

        return false;
    }

    static void notifyLocationUpdated(Context context, KlopLocation location) {

        //測位に成功したことを知らせる
        Util.toast(context, "測位成功 locType=" + location.mLocType);
        // Alternating timing values in milliseconds handed to Util.vibrate.
        long[] pattern = new long[] { 0, 100, 300, 1000 };
        Util.vibrate(context, pattern);

    }

    /**
     * Rejects fixes outside a latitude/longitude box the log labels as within Japan; the bounds
     * are exclusive, so a latitude of exactly 45.3326 passes.
     */
    static boolean isEffectiveRange(KlopLocation location) {
        boolean valid = true;  //初期値はtrue
        Log.d(TAG, "取得した位置情報の国内外チェック");
        // Checks run north, south, east, west, so only the first failed bound is logged.
        if (location.latitude >  45.3326 ) {
            Log.d(TAG, "最北端より北の位置のため弾く  lat=" + location.latitude + "\t lon=" + location.longitude);
            valid = false;
        } else if (location.latitude < 20.2531) {
            Log.d(TAG, "最南端より南の位置のため弾く  lat=" + location.latitude + "\t lon=" + location.longitude);
            valid = false;
        } else if (location.longitude > 153.5911) {
            Log.d(TAG, "最東端より東の位置のため弾く  lat=" + location.latitude + "\t lon=" + location.longitude);
            valid = false;
        } else if (location.longitude < 122.5601) {
            Log.d(TAG, "最西端より西の位置のため弾く  lat=" + location.latitude + "\t lon=" + location.longitude);
            valid = false;
        } else {
            Log.d(TAG, "日本国内の位置情報と判定");
            valid = true;
        }
        return valid;
    }

    /**
     * コマ送りデータ保存時に使用する拡張用マップを作成する
     * @return 全項目を空値で初期化したMap
     */
    static Map<String, String> createExtraData() {
        // Every key starts as an empty string so a saved record always has all ten fields, even
        // when getExtraData fills none of them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("speed", "");
        map.put("bearing", "");
        map.put("meas_mode", "");
        map.put("rsrp", "");
        map.put("rsrq", "");
        map.put("sinr", "");
        map.put("enbid", "");
        map.put("sectorid", "");
        map.put("pci", "");
        map.put("backlight", "");
        return map;
    }

    /**
     * コマ送りデータ保存時に拡張データを生成する
     * @param context アプリケーションのコンテキスト
     * @param args 取得した因子を追加するMap
     */
    static void getExtraData(Context context, Map<String, String> args) {
        // Any non-zero result means the agreement is not in place; args keeps its empty values.
        if (Util.isNewKlopAgreement(context) != 0) {
            Log.d(TAG, "新許諾を取得していない場合は拡張データは取得しない（空データを保存する）");
            return;
        }
        Log.d(TAG, "getExtraData");
        //DISPLAY ON/OFF情報取得
        if (Build.VERSION.SDK_INT >= 21) {
            DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            // Only the first display is checked; if there are none, backlight stays empty.
            if (dm != null && dm.getDisplays() != null) {
                Display[] displays = dm.getDisplays();
                if (displays.length > 0) {
                    Log.d(TAG, "最初に見つかったディスプレイを見てON/OFFを判断する");
                    Display display = displays[0];
                    boolean display_on = false;
                    if (display.getState() == Display.STATE_ON) {
                        display_on = true;
                    }
                    // Stored as "1" when the display is on and "0" for every other state.
                    args.put("backlight", String.valueOf(display_on ? 1 : 0));
                }
            }
        }
        //Serving Cell情報取得
        if (Build.VERSION.SDK_INT < 17) {
            //API LV 16 以下の場合はLTE網の情報が取得できないのでスキップ
            Log.d(TAG, "API LV 16 以下の場合はLTE網の情報が取得できないのでスキップ");
            // Backlight has already been stored at this point, so only the cell fields remain
            // empty.
            return;
        }
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cell = tm.getAllCellInfo();
        if (cell == null) {
            Log.d(TAG, "LTE網情報が取得できないのでスキップ");
            return;
        }

        boolean lteFound = false;
        CellInfoLte cellLte = null;
        // Stops at the first LTE entry; other network types in the list are ignored.
        for (CellInfo c : cell) {
            if (c instanceof CellInfoLte) {
                //最初に見つかったLTE網の情報を取得する
                Log.d(TAG, "最初に見つかったLTE網の情報を取得する");
                lteFound = true;
                cellLte = (CellInfoLte)c;
                break; //for
            }
        }
        if (lteFound == false) {
            Log.d(TAG, "LTE網が掴めていない場合は情報が取得できないのでスキップ");
            return;
        }
        // Signal values are read only from API 26; below that rsrp, rsrq and sinr stay empty.
        if (Build.VERSION.SDK_INT >= 26) { //API LV 26 以上の場合は一部のデータが取得できる
            CellSignalStrengthLte strengthLte = cellLte.getCellSignalStrength();
            //RSRP(リファレンス・シンボル受信電力)
            final int NOT_MEASURABLE = 2147483647; //int最大値
            int rsrp = strengthLte.getRsrp();
            // Keeps values of up to three digits, e.g. -140 is stored while -1000 is dropped.
            if (rsrp != NOT_MEASURABLE && String.valueOf(Math.abs(rsrp)).length() <= 3) {
                args.put("rsrp", String.valueOf(rsrp));
            }
            //RSRQ(リファレンス・シンボル受信品質)
            int rsrq = strengthLte.getRsrq();
            // RSRQ and RSSNR allow only two digits, e.g. -20 is kept and -120 is dropped.
            if (rsrq != NOT_MEASURABLE && String.valueOf(Math.abs(rsrq)).length() <=  2) {
                args.put("rsrq", String.valueOf(rsrq));
            }
            //RSSNR（SINRとして保存）
            int rssnr = strengthLte.getRssnr();
            if (rssnr != NOT_MEASURABLE && String.valueOf(Math.abs(rssnr)).length() <=  2) {
                args.put("sinr", String.valueOf(rssnr));
            }
        }

        CellIdentityLte identityLte = cellLte.getCellIdentity();
        //ENBID SectorID
        final int MC_MNC_INVALID_VALUE = 2147483647; //int最大値
        int eci = identityLte.getCi();
        // Example: eci 0x01234567 gives enbid 0x012345 (74565) and sectorid 0x67 (103); the mask
        // also clears the sign bit.
        if (eci != MC_MNC_INVALID_VALUE) {
            //下位8ビットをSector ID、その上位のビットをeNB IDとする
            args.put("enbid", String.valueOf((eci & 0x7FFFFF00) >>> 0x08));
            args.put("sectorid", String.valueOf(eci & 0x000000FF));
        }
        //physicalCellId
        if (identityLte.getPci() != MC_MNC_INVALID_VALUE) {
            // Identity fields are stored from API 17 on, independent of the signal-strength
            // branch.
            args.put("pci", String.valueOf(identityLte.getPci()));
        }
        // Logged through Log.d, so it appears only where that method writes output.
        Log.d(TAG, "return:" + args.toString());
    }
}
