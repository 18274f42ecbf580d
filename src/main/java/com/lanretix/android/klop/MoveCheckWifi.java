/*
 * Decides whether the device has moved by comparing the access points in the latest Wi-Fi scan
 * with a set of BSSIDs saved earlier in preferences. moveCheck loads the saved set, reads the
 * current scan into the shared static mResults, and reports movement when too few current access
 * points were seen before. save persists the BSSIDs held in mResults, so it only has data after
 * moveCheck has read a scan. wakeUpWifi only requests a new scan, so results taken later by
 * getScanResults reflect the current surroundings.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * 移動判定のWiFiクラス
 */
class MoveCheckWifi {
    private static final String TAG = "MoveCheckWifi";

    /**
     * Last scan list read by moveCheck and shared with save; it stays null until moveCheck gets
     * past the Wi-Fi state check, and save returns false until then.
     */
    private static List<ScanResult> mResults;
    /**
     * Preference key under which the saved set of BSSID strings is stored.
     */
    static final String PREFKEY_BSSID = "oldBSSIDs";


    /**
     * WiFiが有効な場合、捕捉APを最新にするため再スキャンする
     */
    static void wakeUpWifi(Context context) {
        Log.v(TAG, "wakeUpWifi()");
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Called only for its log line, and only when the manager is available.
        if (mWifiManager != null) {
            getWifiState(context);                          //状態をログに吐く
        }

        if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
            return;
        }
        Log.d(TAG, "WiFiの捕捉APを最新に更新する為に再スキャンする");
        // Only requests a scan; moveCheck reads the resulting list later through getScanResults.
        mWifiManager.startScan();
    }


    /**
     * WiFiの状態を変更する
     * trueにするとWiFiをON,falseにするとOFF
     */
    static void enabledWifi(Context context, boolean enabled) {
        Log.v(TAG, "enabledWifi()");

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            Log.d(TAG, "wifiManager == null");
            return;
        }
        getWifiState(context);              //変更前の状態をログに吐く
        mWifiManager.setWifiEnabled(enabled);
    }


    /**
     * WiFiの状態を取得
     * @return int 状態
     */
    static int getWifiState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String wifiStatus = null;
        // Any value other than the five listed constants leaves wifiStatus null, and it is then
        // logged as "null".
        final int wifiState = wifiManager.getWifiState();
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiStatus = "WIFI_STATE_DISABLING";
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiStatus = "WIFI_STATE_DISABLED";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiStatus = "WIFI_STATE_ENABLING";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStatus = "WIFI_STATE_ENABLED";
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiStatus = "WIFI_STATE_UNKNOWN";
                break;
        }
        Log.v(TAG, "WiFi設定=" + wifiManager.isWifiEnabled() + " status=" + wifiStatus);
        return wifiState;
    }

    /**
     * 保存されたBSSIDを読み込む
     *
     * @return Set
     */
    private static Set<String> loadBssIds(Context context) {
        Log.v(TAG, "loadBssIds()");
        // A null result reaches moveCheck, which treats it as the first run.
        Set<String> oldBssIds = Preference.getStringSet(context, PREFKEY_BSSID);
        if (oldBssIds == null) {
            oldBssIds = null;
            Log.d(TAG, "WifiAPリストを読込めない");
        }
        return oldBssIds;
    }

    /**
     * 捕捉したBSSIDを保存する<br>
     * 捕捉済みのwifi情報(mResults)をSharedPreferenceに保存する。<br>
     * mResultsがnullの場合、何もしない。
     *
     * @param context コンテキスト
     * @return boolean
     */
    static boolean save(Context context) {
        Log.v(TAG, "save()");
        if (mResults == null) {
            Log.d(TAG, "mResults == null");
            return false;
        }
        // A set removes duplicate BSSIDs, so the saved count can be smaller than the number of
        // scan entries it came from.
        Set<String> setBssid = new HashSet<>();
        for (ScanResult scanResult : mResults) {
            setBssid.add(scanResult.BSSID);
        }
        // The new set replaces the earlier one, so each comparison is against the scan from the
        // last save.
        Preference.putStringSet(context, PREFKEY_BSSID, setBssid);
        return true;
    }

    /**
     * 移動判定
     *
     * @param context 　コンテキスト
     * @param reset   　BSSIDリストの再保存(リセット)をする場合、true
     * @return boolean
     */
    static boolean moveCheck(Context context, boolean reset) {
        Log.v(TAG, "moveCheck()");
        // The saved set is read before any re-save in the finally block, so the comparison always
        // uses the previous scan's BSSIDs.
        final Set<String> oldBssids = loadBssIds(context);
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Any state other than enabled, including enabling, returns false without reading a scan
        // and without saving, even when reset is true.
        if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            Log.d(TAG, "WiFi状態が有効ではない state=" + wifiManager.getWifiState());
            return false;
        }

        mResults = wifiManager.getScanResults();
        if (mResults == null) {
            Log.d(TAG, "mResults == nullなのでWiFiでは移動してると判断できない");
            return false;
        }

        // With no saved set, movement is reported; saving here when reset is true gives the next
        // call something to compare against.
        if (oldBssids == null) {
            Log.d(TAG, "初回のためWiFiで移動したと判断");
            if (reset) {
                Log.d(TAG, "BSSIDを強制保存する");
                save(context);
            }
            return true;
        }
        int oldCount = oldBssids.size();
        int newCount = mResults.size();
        Log.i(TAG, "Wifi-AP Count: " + oldCount + " → " + newCount);
        //両方ともAPが０の場合はWiFiから判定はできない
        if (newCount == 0 && oldCount == 0) {
            Log.d(TAG, "AP数が0個から変わっていないのでWiFiでは移動してると判断できない");
            return false;
        }
        // The finally block runs on every return inside this try, so a requested save happens
        // after the decision, including the zero-count case below.
        try {
            if (newCount == 0 || oldCount == 0) {
                Log.d(TAG, "AP数が0個に（または、0個から）変わっているのでWiFiで移動したと判断");
                return true;
            }

            // Counts current scan entries whose BSSID is in the saved set; the break counts each
            // entry at most once.
            int sameCount = 0;
            for (int i = 0; i < mResults.size(); i++) {
                for (String bssids : oldBssids) {
                    if (mResults.get(i).BSSID.equals(bssids)) {
                        sameCount++;
                        break;
                    }
                }
            }
            // The share of current access points that were also seen before; for example, 2 shared
            // out of 4 current gives 0.5, which is below 0.6 and matches the second rule.
            double d = sameCount;
            d /= newCount;

            //以下の条件の場合、WiFiから移動したとみなす
            final String info = "\t 同一AP率=\t" + Util.formatValue(d) + "\t 今のAP数=\t" + newCount + "\t 前のAP数=\t" + oldCount + "\t 前と同一のAP数=\t" + sameCount;
            // Zero was handled above, so this means exactly one access point; d is then 0 or 1, so
            // movement is reported only when that access point is new.
            if ((newCount < 2 && d < 0.5)) {
                Log.d(TAG, "APが変わっているのでWiFiで移動したと判断①" + info);
                return true;
            }
            if ((newCount >= 2 && newCount <= 10 && d < 0.6)) {
                Log.d(TAG, "APが変わっているのでWiFiで移動したと判断②" + info);
                return true;
            }
            // A count of 10 or 15 falls in two ranges, so the later and looser limit decides; for
            // example, 10 entries with 6 shared (0.6) are reported here.
            if ((newCount >= 10 && newCount <= 15 && d < 0.7)) {
                Log.d(TAG, "APが変わっているのでWiFiで移動したと判断③" + info);
                return true;
            }
            if ((newCount >= 15 && newCount <= 25 && d < 0.8)) {
                Log.d(TAG, "APが変わっているのでWiFiで移動したと判断④" + info);
                return true;
            }
            // Above 25 an absolute count is used instead of a ratio; for example, 30 current with
            // 19 shared is reported as movement.
            if ((newCount > 25 && sameCount < 20)) {
                Log.d(TAG, "APが変わっているのでWiFiで移動したと判断⑤" + info);
                return true;
            }
            Log.d(TAG, "WiFiでは移動してると判断できない" + info);
            return false;
        } finally {
            // 判定結果にかかわらず、指定時はBSSIDリストを保存し直す
            if (reset) {
                Log.d(TAG, "BSSIDを強制保存する");
                save(context);
            }
        }
    }
}
