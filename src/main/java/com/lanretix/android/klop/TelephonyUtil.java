/*
 * Reads telephony state for the location logic: CDMA cell position, network type and operator
 * checks, the phone number with change detection, and device capability tests keyed on Build.MODEL
 * and the SDK level. getTelephonyLocation fetches the cell through getCdmaCellLocation and
 * validates it with enabledCellLocation and Util.checkLatLng. The getCellLatitude and
 * getCellLongitude converters then turn it into degrees for logging and distance. The two shared
 * NumberFormat fields are configured once by the static initializer and used for formatted log
 * values. The saved number lives under the preference key mdn; getCorrectMdn writes it and
 * isSimChanged compares against it.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

/**
 * テレフォニー関連のユーティリティクラス
 */
class TelephonyUtil {
    private final static String TAG = "TelephonyUtil";

    /**
     * f always shows 3 fraction digits and is used for distances and accuracy; lf shows 8 and is
     * used for coordinates, so 35.75 becomes 35.75000000.
     */
    static NumberFormat f = NumberFormat.getInstance();
    static NumberFormat lf = NumberFormat.getInstance();

    static {
        // Running the constructor once here gives f and lf their fraction digits before any static
        // method formats with them; any further construction re-applies the same settings.
        new TelephonyUtil();
    }

    TelephonyUtil() {
        f.setMaximumFractionDigits(3);
        f.setMinimumFractionDigits(3);
        lf.setMaximumFractionDigits(8);
        lf.setMinimumFractionDigits(8);
    }

    static boolean isLTENetwork(Context context) {
        Log.v(TAG, "checkLTENetwork()");
        // A null context yields false instead of a lookup failure.
        if (context == null) {
            return false;
        }
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LTE回線におるかのチェック
        int type = telephonyManager.getNetworkType();
        if (type == TelephonyManager.NETWORK_TYPE_LTE) {
            return true;
        }
        return false;
    }

    /**
     * 基地局の位置情報をログに出力する
     */
    static void loggingLocationCell(Context context) {
        CdmaCellLocation telephonyLocation = TelephonyUtil.getTelephonyLocation(context);
        if (telephonyLocation != null) {
            // 基地局
            String telSt = TelephonyUtil.lf.format(TelephonyUtil.getCellLatitude(telephonyLocation));
            String telNt = TelephonyUtil.lf.format(TelephonyUtil.getCellLongitude(telephonyLocation));
            StringBuilder tempSb = new StringBuilder();
            tempSb.append("GPSVisualizer\t");
            tempSb.append(Util.getTime() + "\t");
            tempSb.append(telSt + "\t");
            tempSb.append(telNt + "\t");
            tempSb.append(LocationUtil.getColor("cell"));
            tempSb.append("\t type=tel");
            // Accuracy, distance and speed are fixed values, not measured ones; in an English
            // locale f renders them as 1,000.000, 0.000 and 0.000.
            tempSb.append(" acc=" + f.format(1000.0));
            tempSb.append(" distance=" + f.format(0.0) + "m");
            tempSb.append(" speed=" + f.format(0.0) + "m/min");
            Log.i(TAG, tempSb.toString());
        }
    }

    static CdmaCellLocation getCdmaCellLocation(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getCellLocation can return null or a non-CDMA subtype such as GsmCellLocation; only the
        // CDMA subtype is returned, and other types are logged with the network type name.
        CellLocation cel = telManager.getCellLocation();
        if (cel == null) {
            Log.d(TAG, "celがNULL");
            return null;
        }
        if (!(cel instanceof CdmaCellLocation)) {
            int ntype = telManager.getNetworkType();
            Log.d(TAG, "cellがCdmaCellLocationでない class=" + cel.getClass().getCanonicalName() + " networkType=" + networkType(ntype));
            return null;
        }
        return ((CdmaCellLocation) cel);
    }

    static boolean enabledCellLocation(Context context) {
        CdmaCellLocation cellLocation = getCdmaCellLocation(context);
        if (cellLocation == null) {
            Log.d(TAG, "cdmaLocation == null");
            return false;
        }
        int id = cellLocation.getBaseStationId();
        Log.v(TAG, "enabledCellLocation() station_id=" + id);
        // A base-station id of 0 or -1 counts as no usable cell; CdmaCellLocation reports -1 when
        // the id is unknown.
        if (id == 0 || id == -1) {
            return false;
        }
        return true;
    }

    /**
     * テレフォニーの緯度経度
     * 有効な緯度経度を返す
     *
     * @param context コンテキスト
     * @return 緯度経度
     */
    static CdmaCellLocation getTelephonyLocation(Context context) {
        if (!enabledCellLocation(context)) {
            return null;
        }
        // The location is fetched again rather than reused from enabledCellLocation, so it is
        // null-checked a second time.
        CdmaCellLocation cellLocation = getCdmaCellLocation(context);
        if (cellLocation == null) {
            return null;
        }
        if (!Util.checkLatLng(cellLocation)) {
            Log.d(TAG, "緯度経度の値がおかしい tel=" + lf.format(getCellLatitude(cellLocation)) + "," + lf.format(getCellLongitude(cellLocation)));
            return null;
        }
        return cellLocation;
    }

    static double getCellLatitude(CdmaCellLocation cdmaLocation) {
        double la = (double) cdmaLocation.getBaseStationLatitude();
        // Converts quarter arc-seconds to degrees: 90/(360*3600) equals 1/14400, so a raw value of
        // 514800 gives 35.75 degrees.
        return la * 90.0 / (360 * 3600.0);
    }

    static double getCellLongitude(CdmaCellLocation cdmaLocation) {
        double la = (double) cdmaLocation.getBaseStationLongitude();
        // Same quarter-arc-second scaling as the latitude, so a raw value of 1990800 gives 138.25
        // degrees.
        return la * 90.0 / (360 * 3600.0);
    }

    /**
     * LOなどのロケーションからの距離を返します.
     */
    static double getDistanceFromCell(Context distctx, Location lo) {
        CdmaCellLocation tel = getTelephonyLocation(distctx);
        double distance = -1; // 何もできない場合は-1とする.距離を測れないということなので省く方針
        if (tel != null) {
            // 基地局の場所が取れた場合
            distance = Util.getDistance(TelephonyUtil.getCellLatitude(tel), TelephonyUtil.getCellLongitude(tel), lo.getLatitude(), lo.getLongitude());
            Log.v(TAG, "getDistanceFromCell() distance=" + TelephonyUtil.f.format(distance) + " tel=" + TelephonyUtil.lf.format(getCellLatitude(tel)) + "," + TelephonyUtil.lf.format(getCellLongitude(tel)));
        }
        return distance;
    }

    static boolean isKddiSim(Context context) {
        // If the master package is installed and the caller is not the master, the result is true
        // with no SIM check. If the caller is the master or the master is absent, the SIM operator
        // is compared against the list.
        if (Util.isInstalled(context, KLoPLibLatest.getMasterPackageName())) {
            if (!context.getPackageName().equals(KLoPLibLatest.getMasterPackageName())) {
                Log.v(TAG, "isKddiSim()");
                Log.d(TAG, "KLOPアプリが居る時はサービスアプリからの呼び出し契機ではSIMのチェックはしない");
                return true;
            }
        } else {
            Log.d(TAG, "KLOPアプリが居ない時はサービスアプリからの呼び出し契機でSIMチェックをする");
        }
        final List<String> simOperatorList = Arrays.asList("44050", "44051", "44053", "44054", "44070", "44071", "44072", "44073", "44074", "44075", "44076", "44078");
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String simOperator = telephonyManager.getSimOperator();
        // This is an exact string match, so an empty or null operator, as when no SIM is present,
        // gives false.
        boolean isKddi = simOperatorList.contains(simOperator);
        Log.v(TAG, "isKddiSim() KDDIのSIMか: " + isKddi + " SimOperator=" + simOperator);
        return isKddi;
    }


    /**
     * KDDIのネットワークに在圏しているかのチェックをする.
     */
    static boolean isInKddiNetwork(Context context) {
        CdmaCellLocation cdmaCellLocationn = getCdmaCellLocation(context);
        if (cdmaCellLocationn == null) {
            return false;
        }
        int systemId = cdmaCellLocationn.getSystemId();
        // Any system id from 12288 through 13311 inclusive counts as in network; a missing CDMA
        // location counts as outside.
        boolean b = systemId == 12304
                || systemId == 12305
                || (12288 <= systemId && systemId <= 13311);
        Log.v(TAG, "isInKddiNetwork() KDDIの網か: " + b + " systemId=" + systemId);
        return b;
    }

    // 圏内か判別する
    static boolean checkNetworkType(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tel.getNetworkType();
        // Only NETWORK_TYPE_UNKNOWN means out of service; every other type, including non-LTE
        // ones, counts as in service.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                Log.v(TAG, "LTE網");
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                Log.v(TAG, "圏外");
                return false;
            default:
                Log.v(TAG, "LTE網以外 type=" + networkType);
                return true;
        }
    }

    static String getMdn(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mdn = "";
        try {
            // Without the phone permission, getLine1Number throws SecurityException and mdn stays
            // empty; a null result is also turned into an empty string, so callers never get null.
            mdn = telephonyManager.getLine1Number();
        } catch (SecurityException e) {//許諾OFFの場合
            Log.v(TAG, "「電話」のPermissionがOFFの時は空文字を返す");
        } finally {
            Log.v(TAG, "getMdn() mdn=" + mdn);
        }
        if (mdn == null) {
            Log.v(TAG, "MDNがnullの時は空文字を返す");
            mdn = "";
        }
        return mdn;
    }

    // MDNを取得する
    static String getCorrectMdn(Context context) {
        Log.v(TAG, "getCorrectMdn()");
        String mdn = getMdn(context);

        // An empty number leaves the saved value untouched, so a temporarily missing number does
        // not overwrite it.
        if (mdn == null || mdn.length() == 0) {
            // 例えばSIM無しの時とか
            Log.d(TAG, "SIM無しの時はPreferenceを更新せずに空文字を返す");
            return "";
        }

        // 保存
        Log.d(TAG, "MDNを保存する");
        Preference.putString(context, "mdn", mdn);
        Log.v(TAG, "getCorrectMdn() return=" + mdn);
        return mdn;
    }

    static boolean isSimChanged(Context context) {
        Log.v(TAG, "isSimChanged()");

        // 保存している値取得
        String saveMdn = Preference.getString(context, "mdn");
        Log.d(TAG, "saveMdn=" + saveMdn);

        // 現在の値取得
        String nowMdn = getCorrectMdn(context);
        Log.d(TAG, "nowMdn=" + nowMdn);

        // どちらかがnullか空文字の場合は、MDN変更有りとみなさない
        if (TextUtils.isEmpty(saveMdn) || TextUtils.isEmpty(nowMdn)) {
            Log.d(TAG, "前回のMDNと今回のMDN、どちらかが空だった場合はMDN変更なしとして扱う");
            return false;
        }
        if (nowMdn.equals(saveMdn)) {
            Log.d(TAG, "前回から変更なし");
            return false;
        }
        Log.d(TAG, "MDNが変更された");
        return true;
    }

    /**
     * LTE系PCIのサポートがあるかを調べる
     */
    static boolean isSupportLtePci(Context context) {
        Log.v(TAG, "isSupportLtePci()");
        String model = Build.MODEL;
        final int apiLevel = Build.VERSION.SDK_INT;
        // Only the SDK level decides this; the model is read just for the log line.
        boolean support = (apiLevel >= 17);
        Log.v(TAG, "「" + model + "」はLTE基地局のPCIを取得できるか：" + support + " SDK=" + apiLevel);
        return support;
    }

    static boolean isSupportCdmaOnly(Context context) {
        Log.v(TAG, "isSupportCdmaOnly()");
        final List<String> cdmaOnlyList = Arrays.asList(
                "ISW13F", "IS17SH", "IS15SH", "ISW16SH", "KYY04",
                "ISW13HT", "IS12S", "IS12M", "ISW11SC", "IS11LG"
        );
        String model = Build.MODEL;
        int apiLevel = Build.VERSION.SDK_INT;
        // True on any model below API 14, or for a listed model at any API level.
        boolean support = apiLevel < 14 || cdmaOnlyList.contains(model);
        Log.v(TAG, "「" + model + "」は3G機種か：" + support + " SDK=" + apiLevel);
        return support;
    }

    /*
     * CELL変化通知で測位する機種か
     */
    static boolean isSupportCellChange(Context context) {
        Log.v(TAG, "isSupportCellChange()");
        final List<String> cellChangeList = Arrays.asList(
                "IS03", "IS12S", "IS12SH", "ISW11F", "ISW13F",
                "IS14SH", "IS15SH", "ISW16SH", "IS17SH", "URBANO PROGRESSO");

        String model = Build.MODEL;
        // The model must match a list entry exactly, including case and spaces.
        boolean support = cellChangeList.contains(model);
        Log.v(TAG, "「" + model + "」はCELL変化通知で測位する機種か：" + support);
        return support;
    }

    /**
     * 画面OFFの状態でCell情報を更新する機種か
     */
    static boolean isUpdateCellInfoInCaseOfLcdOff() {
        Log.v(TAG, "isUpdateCellInfoInCaseOfLcdOff()");
        final List<String> powerSavingModeList = Arrays.asList(
                "IS04", "IS06", "EIS01PT", "ISW11K", "IS11LG", "IS11N", "IS11PT", "IS11S", "ISW11SC", "IS11T",
                "IS12F", "ISW12HT", "IS12M", "INFOBAR C01", "ISW13HT",
                "LGL21", "SCL21", "HTX21", "HTL21", "FJT21", "FJL22", "FJL21", "CAL21", "PTL21", "SOL21",
                "LGL23", "SOL23", "SOL24", "HTL22", "LGL22", "SCL22"
        );
        String model = Build.MODEL;
        // False only when the model is listed and the SDK is below 19; from API 19 on, every model
        // counts as updating.
        boolean support = !powerSavingModeList.contains(model) || Build.VERSION.SDK_INT >= 19;
        Log.v(TAG, "「" + model + "」はLCD-OFFでもCell情報が更新される機種か：" + support);
        return support;
    }

    /**
     * Maps network type constants to their names for log output; values not listed fall through to
     * NETWORK_TYPE_UNKNOWN.
     */
    static String networkType(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "NETWORK_TYPE_GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "NETWORK_TYPE_EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "NETWORK_TYPE_UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "NETWORK_TYPE_HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "NETWORK_TYPE_HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "NETWORK_TYPE_HSPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "NETWORK_TYPE_CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "NETWORK_TYPE_EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "NETWORK_TYPE_EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "NETWORK_TYPE_1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "NETWORK_TYPE_IDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "NETWORK_TYPE_LTE";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "NETWORK_TYPE_EVDO_B";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "NETWORK_TYPE_EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "NETWORK_TYPE_HSPAP";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "NETWORK_TYPE_UNKNOWN";
        }
    }

}
