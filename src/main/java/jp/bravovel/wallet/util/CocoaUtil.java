/*
 * Tracks how often an access happens within a time window, with separate counters and expiry times
 * in shared preferences for the app side and the web-view side, and reports when a side is over
 * its limit. init seeds the keys, increment raises a counter, and setCounter and setExpires start
 * a new window. isLimit reads these values and restarts stale windows. checkCocoaAccess applies
 * the app-side check while logged in: it shows a toast, logs an event, restarts the window and
 * forces a logout. isHoneyError reads an error code from a URL query, and sendGa turns fixed names
 * into logged events.
 */
package jp.bravovel.wallet.util;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

import jp.bravovel.wallet.core.util.AuIdLoginHelper;
import jp.bravovel.wallet.enums.LogoutReason;
import jp.co.evvefen.smartplatform.bridge.CoreSupport;

/**
 * CocoaUtil.</br>
 * COCOAアクセス共通.
 */
public class CocoaUtil {

    /**
     * コンストラクタ.
     */
    private CocoaUtil() {

    }

    /**
     * アクセスカウント/有効期限SharedPreference初期化.<br>
     *
     * @param context コンテキスト
     */
    public static void init(Context context) {
        // Each key is written only when absent, so calling init again never clears a running count
        // or expiry.
        if (!PrefUtil.hasSpKey(context, "cocoaAccessCount")) {
            PrefUtil.putSpValInt(context, "cocoaAccessCount", -1);
        }

        if (!PrefUtil.hasSpKey(context, "cocoaAccessExpires")) {
            PrefUtil.putSpValLong(context, "cocoaAccessExpires", -1);
        }

        if (!PrefUtil.hasSpKey(context, "cocoaAccessCountOnWebView")) {
            PrefUtil.putSpValInt(context, "cocoaAccessCountOnWebView", -1);
        }

        if (!PrefUtil.hasSpKey(context, "cocoaAccessExpiresOnWebView")) {
            PrefUtil.putSpValLong(context, "cocoaAccessExpiresOnWebView", -1);
        }
    }

    /**
     * カウントインクリメント.<br>
     *
     * @param context コンテキスト
     * @param isApp APP版の場合はTrue、Web版の場合はFalse
     * @return int カウンタ
     */
    public static int increment(Context context, boolean isApp) {
        int counter = 0;
        if (isApp) {
            counter = PrefUtil.getSpValInt(context, "cocoaAccessCount");
        } else {
            counter = PrefUtil.getSpValInt(context, "cocoaAccessCountOnWebView");
        }
        // Starting from the -1 seed, the first call stores 0, and isLimit treats a counter of 0 as
        // not limited; the second call stores 1.
        counter++;

        if (isApp) {
            PrefUtil.putSpValInt(context, "cocoaAccessCount", counter);
        } else {
            PrefUtil.putSpValInt(context, "cocoaAccessCountOnWebView", counter);
        }
        return counter;
    }

    /**
     * カウンタセット.<br>
     *
     * @param context コンテキスト
     * @param isApp APP版の場合はTrue、Web版の場合はFalse
     */
    public static void setCounter(Context context, boolean isApp) {
        // -1 is the same value init seeds, so the next increment stores 0.
        if (isApp) {
            PrefUtil.putSpValInt(context, "cocoaAccessCount", -1);
        } else {
            PrefUtil.putSpValInt(context, "cocoaAccessCountOnWebView", -1);
        }
    }

    /**
     * 有効時間設定.<br>
     *
     * @param context コンテキスト
     * @param isApp APP版の場合はTrue、Web版の場合はFalse
     */
    public static void setExpires(Context context, boolean isApp) {
        // 現在時刻から60秒後を有効期限とする
        long expires = System.currentTimeMillis() + 60000L;
        // Both setters share this window length, so a restarted window ends 60 seconds after it
        // began.
        if (isApp) {
            PrefUtil.putSpValLong(context, "cocoaAccessExpires", expires);
        } else {
            PrefUtil.putSpValLong(context, "cocoaAccessExpiresOnWebView", expires);
        }
    }

    /**
     * 有効時間緩和.<br>
     *
     * @param expires 有効時間.
     * @return true 有効期限切れの場合、false 有効期限切れでない場合
     */
    private static boolean isLooseExpires(long expires) {
        // 有効期限から180秒経過していれば期限切れとみなす
        if ((expires + 180000L) < System.currentTimeMillis()) return true;
        // A window is stale only when 180 seconds have passed after its expiry. For example, an
        // expiry set at T has a 60 second window (limit open until T), but stale only after
        // T+180s; between those times isLimit neither resets nor reports a limit.
        return false;
    }

    /**
     * COCOA制限状態チェック.<br>
     *
     * 制限状態の場合はTrue、未制限状態の場合はFalseが戻る
     *
     * @param context コンテキスト
     * @param isApp APP版の場合はTrue、Web版の場合はFalse
     * @return true 制限状態チェックの場合、false 未制限状態の場合
     */
    public static boolean isLimit(Context context, boolean isApp) {

        // A key that is missing leaves its value at 0, which makes the check below return false at
        // once.
        int counter = 0;
        int threshold = 0;
        long expires = 0;
        if (isApp) {
            if (PrefUtil.hasSpKey(context, "cocoaAccessCount")) {
                counter = PrefUtil.getSpValInt(context, "cocoaAccessCount");
            }
            // The app side allows 10 accesses per window and the web-view side 20; a count must be
            // above these to trip.
            threshold = 10;
            if (PrefUtil.hasSpKey(context, "cocoaAccessExpires")) {
                expires = PrefUtil.getSpValLong(context, "cocoaAccessExpires");
            }
        } else {
            if (PrefUtil.hasSpKey(context, "cocoaAccessCountOnWebView")) {
                counter = PrefUtil.getSpValInt(context, "cocoaAccessCountOnWebView");
            }
            threshold = 20;
            if (PrefUtil.hasSpKey(context, "cocoaAccessExpiresOnWebView")) {
                expires = PrefUtil.getSpValLong(context, "cocoaAccessExpiresOnWebView");
            }
        }

        if (expires == 0 || counter == 0) return false;

        // The reset writes new preference values, but the local counter and expires keep what was
        // read above, so the comparison below still uses the old window. After init, expires is
        // -1, so it is reset here and the method returns false.
        if (isLooseExpires(expires)) {
            setCounter(context, isApp);
            setExpires(context, isApp);
        }
        // Example on the app side: counter 11 with an expiry 30 seconds ahead gives true; counter
        // 10 gives false because the test is strictly greater.
        if (expires > System.currentTimeMillis() && counter > threshold) {
            return true;
        }
        return false;
    }

    /**
     * HNYエラーチェック.<br>
     * 対象URLでHNYエラーコードが返却されている場合はエラーとする.
     *
     * @param url URL
     * @return true HNYエラーの場合、false それ以外の場合
     */
    public static boolean isHoneyError(String url) {
        Map<String, String> uriData = StrUtil.getQueryMap(url);
        String targetUrl = uriData.get("targeturl");
        String errorCode = uriData.get("openid.errorCode");

        if (StrUtil.isEmpty(targetUrl)) return false;
        if (StrUtil.isEmpty(errorCode)) return false;

        boolean result = false;

        // targetUrl is compared in its percent-encoded form, so the query value must arrive still
        // encoded to match.
        if (targetUrl.equals("https%3A%2F%2Fpoint.example%2F")) {
            // Either of these two codes counts as an error, but only for this one target; any
            // other target gives false.
            result = errorCode.equals("HNY14013");

            if (errorCode.equals("HNY31004")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * ErrorMessageTost.
     *
     * @param context context
     * @param isLoggedIn isLoggedIn
     */
    public static void showErrorMessage(final Context context, boolean isLoggedIn) {
        // The logged-in and logged-out cases show different long toasts, and the logged-in branch
        // returns early so only one toast appears.
        if (isLoggedIn) {
            Toast.makeText(context, "\u4e88\u60f3\u5916\u306e\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\n\u518d\u5ea6\u3001\u30ed\u30b0\u30a4\u30f3\u304a\u9858\u3044\u3057\u307e\u3059", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "\u4e88\u60f3\u5916\u306e\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\n\u3082\u3046\u4e00\u5ea6\u5b9f\u884c\u3057\u3066\u4e0b\u3055\u3044", Toast.LENGTH_LONG).show();
    }

    /**
     * sendGa.
     * @param sendType sendType
     */
    public static void sendGa(String sendType) {

        // sendType must not be null, because a switch on a String throws NullPointerException for
        // null; names not listed are ignored.
        switch (sendType) {
            case "CocoaAccessLogout":
                WalletLogger.sendGaCxaCategoryActionLog("Action", "CocoaAccessLogout", null);
                break;
            case "CocoaAccessHNYError":
                WalletLogger.sendGaCxaCategoryActionLog("Action", "CocoaAccessHNYError", null);
                break;
            case "CocoaAccessWebViewFinished":
                WalletLogger.sendGaCxaCategoryActionLog("Action", "CocoaAccessWebViewFinished", null);
                break;
            default:
                break;
        }
    }

    /**
     * checkCocoaAccess.
     * @param context context
     */
    public static void checkCocoaAccess(Context context) {
        // The limit is checked only for the app side and only while logged in.
        if (CoreSupport.isLoggedStatus() && CocoaUtil.isLimit(context, true)) {
            //COCOA強制ログアウトとし、エラーメッセージ表示
            showErrorMessage(context, true);
            sendGa("CocoaAccessLogout");
            // The window restarts before logout, so the next check begins from a fresh count
            // rather than tripping again at once.
            CocoaUtil.setCounter(context, true);
            CocoaUtil.setExpires(context, true);
            // The reason is recorded before forceLogout runs.
            WalletLogger.setLogoutReason(LogoutReason.COCOA_EXCESSIVE_ACCESS.getValue());
            AuIdLoginHelper.INSTANCE.forceLogout(context);
        }
    }

}
