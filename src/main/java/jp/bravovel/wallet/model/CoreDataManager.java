/*
 * Keeps app-wide static state: a one-shot flag for direct transition to the next Activity, and two
 * last-update timestamps used to throttle refreshes. Data counts as stale when more than
 * UPDATE_INTERVAL milliseconds have passed since its timestamp was set. A timestamp of 0 therefore
 * always means "refresh now".
 */
package jp.bravovel.wallet.model;

/**
 * CoreDataManager
 */
public final class CoreDataManager {

    /**
     * 600000 ms is 10 minutes, shared by the version-info and point-info checks.
     */
    private static final long UPDATE_INTERVAL = 600000L;// 10min
    /**
     * 次のActivityへの直接遷移フラグ
     */
    private static boolean mIntentTransFlg = false;

    /**
     * バージョン情報の最終更新時刻
     */
    private static long mVersionInfoIntervalTime = 0L;

    /**
     * 利用ポイント情報の最終更新時刻
     */
    private static long mPointInfoIntervalTime = 0L;

    /**
     * Private, so the class is used only through its static members.
     */
    private CoreDataManager() {
        super();
    }

    /**
     * 次のActivityへ遷移するフラグを取得し、フラグをリセットします
     * @return 次のActivityへ遷移する場合、true
     */
    public static boolean getmIntentTransFlg() {
        // Reads and then clears the flag, so only the first caller after setIntentFlg(true) sees
        // true; getmIntentTransFlgOnly reads it without clearing.
        boolean tempFlg = mIntentTransFlg;
        mIntentTransFlg = false;
        return tempFlg;
    }

    /**
     * 次のActivityへ遷移するフラグを取得します(リセットしません)
     * @return 次のActivityへ遷移する場合、true
     */
    public static boolean getmIntentTransFlgOnly() {
        return mIntentTransFlg;
    }

    /**
     * バージョン情報 最終更新時刻をセットします
     */
    public static void setVersionInfoIntervalTime() {
        mVersionInfoIntervalTime = System.currentTimeMillis();
    }

    /**
     * 利用ポイント情報が次回更新対象となるよう最終更新時刻をセットします
     */
    public static void setCardStatusRefreshTime() {
        // Backdates the timestamp by exactly one interval. With now = 1,000,000 it stores 400,000.
        // In the same millisecond the difference is 600,000, and the strict < check is false; one
        // millisecond later it becomes true.
        mPointInfoIntervalTime = System.currentTimeMillis() - UPDATE_INTERVAL;
    }

    /**
     * バージョン情報 最終更新時刻を初期化します
     */
    public static void initVersionInfoIntervalTime() {
        mVersionInfoIntervalTime = 0L;
    }

    /**
     * 利用ポイント情報 最終更新時刻を初期化します
     */
    public static void initPointInfoIntervalTime() {
        mPointInfoIntervalTime = 0L;
    }

    /**
     * 利用ポイント情報 最終更新時刻をセットします
     */
    public static void setPointInfoIntervalTime() {
        mPointInfoIntervalTime = System.currentTimeMillis();
    }

    /**
     * バージョン情報・利用ポイント情報 最終更新時刻を初期化します
     */
    public static void initIntervalTime() {
        mVersionInfoIntervalTime = 0L;
        mPointInfoIntervalTime = 0L;
    }

    /**
     * 利用ポイント情報データ更新が必要かどうかを返却します。
     *
     * @return 更新する必要の場合、true
     */
    public static boolean isUpdatePointInfo() {
        // With the initial 0, the difference equals the current epoch time, far above 600000, so
        // this is true until setPointInfoIntervalTime runs.
        return UPDATE_INTERVAL < (System.currentTimeMillis()
                - mPointInfoIntervalTime);
    }

    /**
     * バージョン情報データ更新が必要かどうかを返却します。
     *
     * @return 更新する必要の場合、true
     */
    public static boolean isUpdateVersionInfo() {
        // Works the same way for version info: true after initVersionInfoIntervalTime, false for
        // ten minutes after setVersionInfoIntervalTime.
        return UPDATE_INTERVAL < (System.currentTimeMillis()
                - mVersionInfoIntervalTime);
    }

    /**
     * フラグをセットする
     *
     * @param flg true:有効　false:無効
     */
    public static void setIntentFlg(final boolean flg) {
        mIntentTransFlg = flg;
    }

}
